/*
 * Stores and reads the device's last latitude and longitude in a private preferences file, with
 * one getter and setter per coordinate.
 */
package com.dravetix.position.location;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The device's own last position, kept in preferences; 0 when none is cached.
 */
public class CacheInteractor {

    private static final String FILE_NAME = "location_cache";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";

    private final SharedPreferences prefs;

    public CacheInteractor(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public double getLatitude() {
        return read(KEY_LATITUDE);
    }

    public void setLatitude(double latitude) {
        write(KEY_LATITUDE, latitude);
    }

    public double getLongitude() {
        return read(KEY_LONGITUDE);
    }

    public void setLongitude(double longitude) {
        write(KEY_LONGITUDE, longitude);
    }

    /**
     * SharedPreferences has no double type, so each value is kept as its raw long bits. The
     * default is the bits of 0, so a missing key reads as 0.0, the same as a real 0.0 coordinate.
     */
    private double read(String key) {
        return Double.longBitsToDouble(prefs.getLong(key, Double.doubleToLongBits(0)));
    }

    /**
     * apply updates the in-memory values at once and writes them to disk in the background.
     */
    private void write(String key, double value) {
        prefs.edit().putLong(key, Double.doubleToLongBits(value)).apply();
    }
}
