/*
 * Request body for CommonApiService.addLocation. Each setter returns this, so a caller can fill
 * all five values in one chained expression before the call.
 */
package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;

public class AddLocationDto extends BaseDto {
    private double latituide;
    private double logituide;
    private String address;
    private String netName;
    /**
     * Stored as a long with no unit fixed here; it stays 0 if setLocationTime is never called.
     */
    private long locationTime;

    public String getAddress() {
        return address;
    }

    public double getLatituide() {
        return latituide;
    }

    public long getLocationTime() {
        return locationTime;
    }


    public double getLogituide() {
        return logituide;
    }

    public String getNetName() {
        return netName;
    }

    public AddLocationDto setAddress(String address) {
        this.address = address;
        return this;
    }

    public AddLocationDto setLatituide(double latituide) {
        this.latituide = latituide;
        return this;
    }

    public AddLocationDto setLocationTime(long locationTime) {
        this.locationTime = locationTime;
        return this;
    }

    public AddLocationDto setLogituide(double logituide) {
        this.logituide = logituide;
        return this;
    }

    public AddLocationDto setNetName(String netName) {
        this.netName = netName;
        return this;
    }
}
