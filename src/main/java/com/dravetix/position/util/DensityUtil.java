package com.dravetix.position.util;

import android.content.res.Resources;

public class DensityUtil {

    /**
     * Uses the system density, since no Context is passed.
     */
    public static int dp2px(float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
