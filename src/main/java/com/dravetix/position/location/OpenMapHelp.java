/*
 * Checks whether each of three map apps is installed and starts its navigation through a deep-link
 * URI aimed at that app's package. The Tencent and Amap links get the point converted by
 * bd09ToGcj02. The Baidu link passes it unchanged with coord_type=bd09ll. Check the matching
 * isInstalled-based method first, since start fires the intent with no handling for an absent app.
 */
package com.dravetix.position.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;

/**
 * Navigation to a point in the installed map apps. The point is Baidu's (BD-09); Tencent and
 * Amap expect GCJ-02, so it is converted for them.
 */
public class OpenMapHelp {

    private static final String PACKAGE_TENCENT = "com.tencent.map";
    private static final String PACKAGE_AMAP = "com.autonavi.minimap";
    private static final String PACKAGE_BAIDU = "com.baidu.BaiduMap";

    public static boolean isTencentAvilible(Context context) {
        return isInstalled(context, PACKAGE_TENCENT);
    }

    public static boolean isAmapAvilible(Context context) {
        return isInstalled(context, PACKAGE_AMAP);
    }

    public static boolean isBaiduAvilible(Context context) {
        return isInstalled(context, PACKAGE_BAIDU);
    }

    /**
     * name is the destination's label; an empty one shows as the map's default.
     */
    public static void openTencentMap(Context context, LatLng latLng, String name) {
        // Converted because latLng is BD-09 and this link takes GCJ-02.
        double[] gcj = bd09ToGcj02(latLng.latitude, latLng.longitude);
        // The route starts at the current location. A null name becomes "", and encoding stops
        // characters such as & in the name from breaking the query.
        String uri = "qqmap://map/routeplan?type=drive&from=" + Uri.encode("我的位置") + "&fromcoord=CurrentLocation"
                + "&to=" + Uri.encode(name == null ? "" : name)
                + "&tocoord=" + gcj[0] + "," + gcj[1]
                + "&referer=" + Uri.encode(context.getPackageName());
        start(context, uri, PACKAGE_TENCENT);
    }

    public static void openAmapMap(Context context, LatLng latLng) {
        double[] gcj = bd09ToGcj02(latLng.latitude, latLng.longitude);
        String uri = "androidamap://navi?sourceApplication=" + Uri.encode(context.getPackageName())
                + "&lat=" + gcj[0] + "&lon=" + gcj[1] + "&dev=0&style=2";
        start(context, uri, PACKAGE_AMAP);
    }

    public static void openBaiduMap(Context context, LatLng latLng) {
        // No conversion here: coord_type tells the Baidu app the point is already BD-09.
        String uri = "baidumap://map/navi?location=" + latLng.latitude + "," + latLng.longitude
                + "&coord_type=bd09ll&src=" + Uri.encode(context.getPackageName());
        start(context, uri, PACKAGE_BAIDU);
    }

    /**
     * BD-09 to GCJ-02; returns {latitude, longitude}.
     */
    static double[] bd09ToGcj02(double bdLat, double bdLng) {
        // Undoes the BD-09 offset: it removes the fixed shift (0.0065, 0.006), then in polar form
        // removes the small radius and angle changes that depend on the point. For bdLat 39.915
        // and bdLng 116.404 this gives x=116.3975 and y=39.909, and the result stays close to
        // (39.909, 116.3975).
        double xPi = Math.PI * 3000.0 / 180.0;
        double x = bdLng - 0.0065;
        double y = bdLat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * xPi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * xPi);
        // Index 0 is latitude (z·sinθ, the y axis) and index 1 is longitude, the order both
        // callers read.
        return new double[]{z * Math.sin(theta), z * Math.cos(theta)};
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent; flags 0 asks
            // for no extra detail.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static void start(Context context, String uri, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(packageName);
        // A non-Activity Context, such as the application's, has to start activities in a new
        // task, otherwise Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
