package com.dravetix.position.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.dravetix.position.location.NumberAttributionAddressDao;

import java.util.ArrayList;
import java.util.List;

/**
 * The manifest's application class. It holds the global Context used by the static helpers and
 * the list of live screens.
 */
public class BaseApplication extends Application {

    private static Context appContext;
    private static final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here, not in initData: StartActivity reads preferences and the app name before
        // consent.
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every live screen; the process keeps running so callers can open the login screen.
     */
    public static void exitApp() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    /**
     * App data that waits for the privacy consent: the local number-prefix table.
     */
    public static void initData(Context context) {
        NumberAttributionAddressDao.prepare(context);
    }
}
