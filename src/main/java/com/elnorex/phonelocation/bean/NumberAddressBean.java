/*
 * Holds the region a phone number belongs to: area, city, province and a type string. Each setter
 * returns this, so a value can be filled in one chained expression.
 */
package com.elnorex.phonelocation.bean;

public class NumberAddressBean {

    private String area;
    private String city;
    private String province;
    private String type;

    public String getArea() {
        return area;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public String getType() {
        return type;
    }

    /**
     * Returning this lets calls chain, e.g. new NumberAddressBean().setProvince(p).setCity(c).
     */
    public NumberAddressBean setArea(String area) {
        this.area = area;
        return this;
    }

    public NumberAddressBean setCity(String city) {
        this.city = city;
        return this;
    }

    public NumberAddressBean setProvince(String province) {
        this.province = province;
        return this;
    }

    public NumberAddressBean setType(String type) {
        this.type = type;
        return this;
    }
}
