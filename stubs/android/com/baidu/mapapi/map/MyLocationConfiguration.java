// Stand-in for com.baidu.mapapi.map.MyLocationConfiguration of the Baidu map SDK (not served by any
// registry).
package com.baidu.mapapi.map;

public final class MyLocationConfiguration {

    public enum LocationMode {
        NORMAL
    }

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
    }
}
