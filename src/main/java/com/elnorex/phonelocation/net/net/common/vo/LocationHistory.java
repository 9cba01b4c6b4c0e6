package com.elnorex.phonelocation.net.net.common.vo;

import java.sql.Timestamp;

/**
 * Result item for CommonApiService.history and lastLocation: one stored record with its id,
 * address, network name, owner userName and friend remark. Setters return this so values can be
 * chained, and getters return the fields as stored.
 */
public class LocationHistory {

    /**
     * A primitive long, so an absent id reads as 0 rather than null.
     */
    private long id;

    private String address;

    private double latituide;

    /**
     * AddLocationDto sends locationTime as a long, but this side holds a java.sql.Timestamp, which
     * is a java.util.Date subclass, so readers get a date object rather than a number, or null
     * when the value is absent.
     */
    private Timestamp locationTime;

    private double logituide;

    private String netName;

    private String userName;

    private String friendRemark;

    public String getAddress() {
        return address;
    }

    public String getFriendRemark() {
        return friendRemark;
    }

    public long getId() {
        return id;
    }

    public double getLatituide() {
        return latituide;
    }

    public Timestamp getLocationTime() {
        return locationTime;
    }

    public double getLogituide() {
        return logituide;
    }

    public String getNetName() {
        return netName;
    }

    public String getUserName() {
        return userName;
    }

    public LocationHistory setAddress(String address) {
        this.address = address;
        return this;
    }

    public LocationHistory setFriendRemark(String friendRemark) {
        this.friendRemark = friendRemark;
        return this;
    }

    public LocationHistory setId(long id) {
        this.id = id;
        return this;
    }

    public LocationHistory setLatituide(double latituide) {
        this.latituide = latituide;
        return this;
    }

    public LocationHistory setLocationTime(Timestamp locationTime) {
        this.locationTime = locationTime;
        return this;
    }

    public LocationHistory setLogituide(double logituide) {
        this.logituide = logituide;
        return this;
    }

    public LocationHistory setNetName(String netName) {
        this.netName = netName;
        return this;
    }

    public LocationHistory setUserName(String userName) {
        this.userName = userName;
        return this;
    }
}
