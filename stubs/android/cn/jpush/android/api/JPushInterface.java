/*
 * Stand-in for the JPush Android client's cn.jpush.android.api.JPushInterface (the JPush SDK is
 * not served). Instead of a push connection it polls the backend stand-in: every few seconds, on a
 * background thread, POST {JPUSH_STANDIN_URL}poll with {"alias":"<alias>"}; the answer is a JSON
 * array of {type, payload}, each handed on the main thread to the registered listener as a
 * CustomMessage (contentType = type, message = payload JSON). The manifest meta-data
 * JPUSH_STANDIN_URL gives the base URL. setAlias with a null or empty alias, or stopPush, stops
 * the polling.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class JPushInterface {

    public interface CustomMessageListener {
        void onMessage(Context context, CustomMessage message);
    }

    private static final long POLL_INTERVAL_MS = 3000;

    private static Context appContext;
    private static String pushUrl;
    private static volatile CustomMessageListener listener;
    private static ScheduledExecutorService poller;

    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        try {
            pushUrl = appContext.getPackageManager()
                    .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("JPUSH_STANDIN_URL");
        } catch (Exception e) {
            pushUrl = null;
        }
    }

    public static void setCustomMessageListener(CustomMessageListener messageListener) {
        listener = messageListener;
    }

    /**
     * Receives the messages queued for alias from now on; replaces any earlier alias.
     */
    public static synchronized void setAlias(Context context, int sequence, String alias) {
        stopPolling();
        if (alias == null || alias.isEmpty() || pushUrl == null) {
            return;
        }
        poller = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "jpush-standin");
            t.setDaemon(true);
            return t;
        });
        poller.scheduleWithFixedDelay(() -> poll(alias), 0, POLL_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    public static synchronized void stopPush(Context context) {
        stopPolling();
    }

    private static void stopPolling() {
        if (poller != null) {
            poller.shutdownNow();
            poller = null;
        }
    }

    private static void poll(String alias) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(pushUrl + "poll").openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream os = conn.getOutputStream()) {
                os.write(new JSONObject().put("alias", alias).toString().getBytes(StandardCharsets.UTF_8));
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            try (InputStream is = conn.getInputStream()) {
                byte[] b = new byte[4096];
                int n;
                while ((n = is.read(b)) != -1) {
                    buffer.write(b, 0, n);
                }
            }
            JSONArray array = new JSONArray(new String(buffer.toByteArray(), StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                CustomMessage message = new CustomMessage();
                message.contentType = item.getString("type");
                message.message = item.getJSONObject("payload").toString();
                deliver(message);
            }
        } catch (Exception e) {
            // The server may be down; the next poll tries again.
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void deliver(CustomMessage message) {
        new Handler(Looper.getMainLooper()).post(() -> {
            CustomMessageListener l = listener;
            if (l != null) {
                l.onMessage(appContext, message);
            }
        });
    }
}
