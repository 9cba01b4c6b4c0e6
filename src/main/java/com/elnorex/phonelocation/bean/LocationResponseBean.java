/*
 * Holds the response for one phone's reported location. The outer class binds the generic response
 * base to LocationInfo. LocationInfo holds the address, the coordinates as strings, the network,
 * the phone and an update time. Each setter returns the same instance, so fields can be chained
 * when one is built by hand.
 */
package com.elnorex.phonelocation.bean;

import com.elnorex.phonelocation.net.ResponseBaseBean;

import java.io.Serializable;

public class LocationResponseBean extends ResponseBaseBean<LocationResponseBean.LocationInfo> implements Serializable {

    public static class LocationInfo implements Serializable {
        private String address;
        /**
         * Latitude and longitude are kept as text, so callers must parse them before doing any
         * arithmetic with them.
         */
        private String latitude;
        private String longitude;
        private String net;
        private String phone;
        /**
         * Stays 0 until it is set or filled in, because it is a primitive long with no null state.
         */
        private long updateTime;

        public String getAddress() {
            return address;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getNet() {
            return net;
        }

        public String getPhone() {
            return phone;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        /**
         * Returns this rather than void, so calls chain, e.g. new
         * LocationInfo().setPhone(p).setAddress(a).
         */
        public LocationInfo setAddress(String address) {
            this.address = address;
            return this;
        }

        public LocationInfo setLatitude(String latitude) {
            this.latitude = latitude;
            return this;
        }

        public LocationInfo setLongitude(String longitude) {
            this.longitude = longitude;
            return this;
        }

        public LocationInfo setNet(String net) {
            this.net = net;
            return this;
        }

        public LocationInfo setPhone(String phone) {
            this.phone = phone;
            return this;
        }

        public LocationInfo setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
            return this;
        }
    }

}
