// Stand-in for com.baidu.location.BDLocation of the Baidu location SDK (not served by any registry).
package com.baidu.location;

public final class BDLocation {

    private final double latitude;
    private final double longitude;
    private final String province;
    private final String city;
    private final String addrStr;

    /**
     * Values are fixed at construction, and this package-private constructor is filled only by
     * LocationClient; the Baidu SDK's BDLocation also has a public no-argument constructor.
     */
    BDLocation(double latitude, double longitude, String province, String city, String addrStr) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.province = province;
        this.city = city;
        this.addrStr = addrStr;
    }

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
