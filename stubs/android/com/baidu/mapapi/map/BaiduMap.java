// Stand-in for com.baidu.mapapi.map.BaiduMap of the Baidu map SDK (not served by any registry).
// Renders nothing: it keeps the last map status applied and the overlays it is given.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    private final List<Overlay> overlays = new ArrayList<>();
    private MapStatus mapStatus;

    BaiduMap() {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setIndoorEnable(boolean enabled) {
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
    }

    /** There is nothing to load, so the callback is told on the main thread that loading is done. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(callback::onMapLoaded);
        }
    }

    public void animateMapStatus(MapStatusUpdate update) {
        mapStatus = update.status;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlays.add(overlay);
        return overlay;
    }

    public void clear() {
        overlays.clear();
    }

    /** The last status applied through animateMapStatus, null before any. */
    public MapStatus getMapStatus() {
        return mapStatus;
    }

    /** The overlays on the map, in the order they were added. */
    public List<Overlay> getOverlays() {
        return new ArrayList<>(overlays);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }
}
