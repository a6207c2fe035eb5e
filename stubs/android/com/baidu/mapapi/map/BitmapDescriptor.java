// Stand-in for com.baidu.mapapi.map.BitmapDescriptor of the Baidu map SDK (not served by any registry).
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    /** The decoded image; null when the resource could not be decoded. */
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
