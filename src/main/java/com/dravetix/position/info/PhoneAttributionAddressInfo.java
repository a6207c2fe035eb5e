package com.dravetix.position.info;

/**
 * Gson bean of the geocoder answer:
 * {"status":"OK","result":{"location":{"lng":..,"lat":..}}}.
 */
public class PhoneAttributionAddressInfo {

    private String status;
    private ResultBean result;

    public String getStatus() {
        return status;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {

        private LocationBean location;
        /**
         * Not in the JSON: the number that was looked up, set by the caller.
         */
        private String phoneNumber;

        public LocationBean getLocation() {
            return location;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        public static class LocationBean {
            private double lng;
            private double lat;

            public double getLng() {
                return lng;
            }

            public double getLat() {
                return lat;
            }
        }
    }
}
