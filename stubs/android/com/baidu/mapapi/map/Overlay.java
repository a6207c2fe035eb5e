// Stand-in for com.baidu.mapapi.map.Overlay of the Baidu map SDK (not served by any registry).
package com.baidu.mapapi.map;

public abstract class Overlay {

    int zIndex;

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }
}
