package com.elnorex.phonelocation.bean;

/**
 * Answer of the map geocoder: status "OK" and the point of the address; the phone number is
 * added by the app.
 */
public class PhoneAddressBean {

    private String status;
    private ResultBean result;

    /**
     * Only "OK" means result holds a location; otherwise result may be null.
     */
    public String getStatus() {
        return status;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {

        private LocationBean location;
        /**
         * Not in the geocoder answer; filled in through setPhoneNumber after parsing.
         */
        private String phoneNumber;

        public LocationBean getLocation() {
            return location;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        public static class LocationBean {

            /**
             * Degrees; 0 when the JSON has no value.
             */
            private double lat;
            private double lng;

            public double getLat() {
                return lat;
            }

            public double getLng() {
                return lng;
            }
        }
    }
}
