/*
 * Reads facts about this app from the PackageManager through the application context: manifest
 * meta-data, the app label and the version.
 */
package com.dravetix.position.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dravetix.position.base.BaseApplication;

public class PublicUtil {

    /**
     * A manifest &lt;meta-data&gt; value of the application as a String, or null when absent.
     * Numeric values are stored as numbers in the Bundle, so they are converted too.
     */
    public static String metadata(String key) {
        try {
            Context context = BaseApplication.getAppContext();
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            if (bundle == null) {
                return null;
            }
            // Bundle.get returns whatever type the manifest value was parsed into. For example,
            // android:value="123" is stored as the Integer 123 and returned as "123".
            Object value = bundle.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getAppName() {
        Context context = BaseApplication.getAppContext();
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        return label == null ? "" : label.toString();
    }

    public static PackageInfo getAppInfo() {
        Context context = BaseApplication.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Turned into an unchecked exception, so getVersionName and other callers need no
            // checked handling and never get null.
            throw new IllegalStateException(e);
        }
    }

    public static String getVersionName() {
        String versionName = getAppInfo().versionName;
        // An app without a versionName gives "" rather than null.
        return versionName == null ? "" : versionName;
    }
}
