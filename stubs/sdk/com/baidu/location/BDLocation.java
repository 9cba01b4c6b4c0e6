// Stand-in for the Baidu location SDK's BDLocation (not served by any registry): one fix with its
// address.
package com.baidu.location;

public class BDLocation {
    /**
     * Without a fix both coordinates are Double.MIN_VALUE (4.9E-324), as in the SDK.
     */
    double latitude = Double.MIN_VALUE;
    double longitude = Double.MIN_VALUE;
    String province;
    String city;
    String addrStr;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
