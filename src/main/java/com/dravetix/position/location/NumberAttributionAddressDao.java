/*
 * Builds an SQLite prefix table from a bundled text asset once, then answers single lookups
 * against it. prepare forces creation early by opening and closing the database. getLocation opens
 * a fresh helper for each call, queries by the first seven digits and closes the helper again.
 * Helper.onCreate does the load, and onUpgrade rebuilds the table when DB_VERSION rises.
 */
package com.dravetix.position.location;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dravetix.position.base.BaseApplication;
import com.dravetix.position.info.NumberAttributionAddressInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Offline lookup of a number's home region by its first 7 digits. The asset number_prefix.txt
 * (prefix,province,city,area,carrier per line) is loaded into databases/number_attribution.db
 * when the database is first created.
 */
public class NumberAttributionAddressDao {

    private static final String DB_NAME = "number_attribution.db";
    /**
     * Raising this makes onUpgrade drop the table and reload the asset on the next open.
     */
    private static final int DB_VERSION = 1;
    private static final String ASSET = "number_prefix.txt";

    /**
     * Creates and fills the database if it does not exist yet.
     */
    public static void prepare(Context context) {
        Helper helper = new Helper(context);
        // Opening runs onCreate only when the database file does not exist yet, so later calls
        // just open and close it.
        helper.getReadableDatabase();
        helper.close();
    }

    /**
     * Never null: an unknown prefix gives empty strings. packageName names the app whose
     * databases directory holds the table, i.e. this app.
     */
    public static NumberAttributionAddressInfo getLocation(String phone, String packageName) {
        // Default result, returned for a null, short or unknown number.
        NumberAttributionAddressInfo info = new NumberAttributionAddressInfo("", "", "", "");
        // The first seven characters are the key: "13800138000" looks up "1380013". A
        // six-character string returns the empty info without touching the database.
        if (phone == null || phone.length() < 7) {
            return info;
        }
        // Each call opens its own helper, and the finally below closes it even if the query
        // throws.
        Helper helper = new Helper(BaseApplication.getAppContext());
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT province, city, area, carrier FROM number_prefix WHERE prefix = ?",
                    new String[]{phone.substring(0, 7)});
            try {
                // prefix is the primary key, so at most one row matches.
                if (cursor.moveToFirst()) {
                    info = new NumberAttributionAddressInfo(cursor.getString(0), cursor.getString(1),
                            cursor.getString(2), cursor.getString(3));
                }
            } finally {
                cursor.close();
            }
        } finally {
            helper.close();
        }
        return info;
    }

    private static class Helper extends SQLiteOpenHelper {

        private final Context context;

        Helper(Context context) {
            // The application Context is kept, so the helper holds no Activity.
            super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
            this.context = context.getApplicationContext();
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE number_prefix(prefix TEXT PRIMARY KEY, province TEXT, city TEXT, area TEXT, carrier TEXT)");
            // SQLiteOpenHelper runs onCreate inside a transaction, so all the inserts commit
            // together, or none do if this throws.
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(context.getAssets().open(ASSET), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Limit -1 keeps trailing empty fields, so a line whose last field is empty
                    // still has five fields. Lines with fewer than five fields or an empty prefix
                    // are skipped.
                    String[] fields = line.trim().split(",", -1);
                    if (fields.length < 5 || fields[0].isEmpty()) {
                        continue;
                    }
                    ContentValues values = new ContentValues();
                    values.put("prefix", fields[0].trim());
                    values.put("province", fields[1].trim());
                    values.put("city", fields[2].trim());
                    values.put("area", fields[3].trim());
                    values.put("carrier", fields[4].trim());
                    // CONFLICT_REPLACE lets a later line with the same prefix overwrite an earlier
                    // one instead of failing the load.
                    db.insertWithOnConflict("number_prefix", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
            } catch (IOException e) {
                // Creation fails and is rolled back, so the next use tries again.
                throw new IllegalStateException("cannot read asset " + ASSET, e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drops and reloads instead of migrating, because the table is built entirely from the
            // asset.
            db.execSQL("DROP TABLE IF EXISTS number_prefix");
            onCreate(db);
        }
    }
}
