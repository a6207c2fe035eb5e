// Stand-in for com.baidu.mapapi.map.MapView of the Baidu map SDK (not served by any registry).
// A plain container that draws no map; it holds one BaiduMap that keeps the map state.
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Like the SDK's initializer: marker icons are decoded from the app's resources.
        BitmapDescriptorFactory.context = context.getApplicationContext();
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void showZoomControls(boolean show) {
    }
}
