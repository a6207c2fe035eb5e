// Stand-in for com.baidu.mapapi.map.BitmapDescriptorFactory of the Baidu map SDK (not served by any
// registry).
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.BitmapFactory;

public final class BitmapDescriptorFactory {

    /** The application context, recorded by the first MapView (as the SDK's initializer would). */
    static Context context;

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(context == null ? null
                : BitmapFactory.decodeResource(context.getResources(), resourceId));
    }
}
