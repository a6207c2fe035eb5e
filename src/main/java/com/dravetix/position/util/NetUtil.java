/*
 * Reads the active network from ConnectivityManager. Both public checks treat a missing manager,
 * no active network or an unconnected one as offline.
 */
package com.dravetix.position.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

    public static boolean isNetWorkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * The name of the active network type, e.g. "WIFI", "MOBILE" or "MOBILE-LTE"; "" when offline.
     */
    public static String GetNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "";
        }
        String type = info.getTypeName();
        String subtype = info.getSubtypeName();
        if (subtype != null && !subtype.isEmpty()) {
            // A mobile network with subtype LTE yields "MOBILE-LTE"; an empty subtype leaves just
            // the type name.
            type = type + "-" + subtype;
        }
        return type == null ? "" : type;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the connectivity service is unavailable, and callers treat that like having no
        // network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
