package com.dravetix.position.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.dravetix.position.AppTestBase;
import com.dravetix.position.net.net.CacheUtils;
import com.dravetix.position.net.requestInterface.LoginInterface;
import com.dravetix.position.service.LocationLooperService;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/** Home-area helpers: the looper service really bound, server settings, push queue, a paid order. */
public abstract class MainTestBase extends AppTestBase {

    protected LocationLooperService service;
    private final Map<String, String> changed = new HashMap<>();

    @Before
    public void bindLooperService() {
        service = Robolectric.buildService(LocationLooperService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LocationLooperService.class), service.onBind(null));
    }

    @After
    public void restoreSettings() throws Exception {
        for (Map.Entry<String, String> e : changed.entrySet()) {
            if (e.getValue() == null) {
                settings().remove(e.getKey());
            } else {
                settings().setProperty(e.getKey(), e.getValue());
            }
        }
    }

    /** Changes a value of the server's settings file for this test. */
    protected void setting(String key, String value) throws Exception {
        changed.putIfAbsent(key, settings().getProperty(key));
        settings().setProperty(key, value);
    }

    private static Properties settings() throws Exception {
        Field f = server.getClass().getDeclaredField("settings");
        f.setAccessible(true);
        return (Properties) f.get(server);
    }

    /** Logs the app in again (new token, new features) through its own LoginInterface. */
    protected static void relogin(String phone) throws Exception {
        String old = CacheUtils.getLoginData().getToken();
        LoginInterface.Login(phone, PASSWORD);
        waitUntil(() -> phone.equals(CacheUtils.getLoginData().getUserName())
                && !java.util.Objects.equals(old, CacheUtils.getLoginData().getToken()));
    }

    /** The latest AlertDialog still showing (a progress dialog may have come after it). */
    protected static AlertDialog alert() {
        java.util.List<Dialog> all = ShadowDialog.getShownDialogs();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i) instanceof AlertDialog && all.get(i).isShowing()) {
                return (AlertDialog) all.get(i);
            }
        }
        return null;
    }

    protected static String alertText() {
        AlertDialog d = alert();
        TextView message = d == null ? null : d.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** Presses button 1 (positive) or 2 (negative) of the latest showing AlertDialog. */
    protected static void answer(int which) {
        alert().getButton(which == 1 ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The notices queued for a user, taken as that user's push client would. */
    protected static JsonArray push(String alias) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + PORT + "/push/poll").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"alias\":\"" + alias + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray();
        }
    }

    /** Buys a product the way a payment does: an order on the server, then the provider's notice. */
    protected static void paid(String token, String productId) throws Exception {
        String orderNo = api("createOrder", token, "productId", productId, "payType", "ALIPAY_APP",
                "contactPhone", "13900000000").getAsJsonObject("data").get("orderNo").getAsString();
        api("payNotify", null, "orderNo", orderNo);
    }
}
