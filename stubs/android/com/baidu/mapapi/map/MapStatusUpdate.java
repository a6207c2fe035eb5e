// Stand-in for com.baidu.mapapi.map.MapStatusUpdate of the Baidu map SDK (not served by any registry).
package com.baidu.mapapi.map;

public final class MapStatusUpdate {

    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
