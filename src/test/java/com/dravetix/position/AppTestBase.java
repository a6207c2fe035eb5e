package com.dravetix.position;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.dravetix.position.activity.MainActivity;
import com.dravetix.position.base.BaseApplication;
import com.dravetix.position.net.net.CacheUtils;
import com.dravetix.position.net.requestInterface.LoginInterface;
import com.dravetix.position.service.LocationLooperService;
import com.dravetix.position.util.NoticeManagerUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import backend.BackendServer;
import cn.jpush.android.api.JPushInterface;
import de.greenrobot.event.EventBus;

/**
 * Runs the app under Robolectric against the backend stand-in: one server for the whole run, emptied before each
 * test, and the app's static state (event bus, live screens, notice receivers) cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final String PASSWORD = "abc123";
    protected static final int PORT = Integer.getInteger("standin.port", BackendServer.DEFAULT_PORT);
    protected static BackendServer server;
    protected Application app;
    protected LocationLooperService looperService;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = BackendServer.start(PORT);
        }
    }

    /** A test class with its own @Config (shadows) runs in another sandbox, with its own copy of this class. */
    @AfterClass
    public static void stopServer() {
        server.stop();
        server = null;
    }

    @Before
    public void resetApp() throws Exception {
        server.reset();
        app = RuntimeEnvironment.getApplication();
        setStatic(EventBus.class, "defaultInstance", null);
        Field notifies = NoticeManagerUtil.class.getDeclaredField("notifies");
        notifies.setAccessible(true);
        ((java.util.List<?>) notifies.get(NoticeManagerUtil.getInstance())).clear();
        BaseApplication.exitApp();
        // Binding the home's location service hands over the service's own binder, as Android would.
        Intent intent = new Intent(app, LocationLooperService.class);
        looperService = Robolectric.buildService(LocationLooperService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationLooperService.class),
                looperService.onBind(intent));
    }

    @After
    public void stopPush() {
        JPushInterface.stopPush(app);
    }

    /** Sets a value of the backend stand-in's settings (config) for this test only: reset() restores them. */
    protected static void setting(String key, String value) {
        server.setting(key, value);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds; network answers arrive from worker threads. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Calls the backend directly, as another phone would; fields are name, value pairs. */
    protected static JsonObject api(String op, String token, Object... fields) throws Exception {
        JsonObject body = new JsonObject();
        for (int i = 0; i < fields.length; i += 2) {
            Object v = fields[i + 1];
            if (v instanceof Number) {
                body.addProperty((String) fields[i], (Number) v);
            } else if (v instanceof Boolean) {
                body.addProperty((String) fields[i], (Boolean) v);
            } else {
                body.addProperty((String) fields[i], (String) v);
            }
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + PORT + "/api/" + op)
                .openConnection();
        c.setDoOutput(true);
        if (token != null) {
            c.setRequestProperty("token", token);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Registers a user on the backend and returns its token. */
    protected static String user(String phone) throws Exception {
        api("register", null, "userName", phone, "password", PASSWORD);
        return api("login", null, "userName", phone, "password", PASSWORD)
                .getAsJsonObject("data").get("token").getAsString();
    }

    /** Makes two registered users friends; returns nothing, the notices are left queued. */
    protected static void befriend(String tokenA, String phoneB, String tokenB) throws Exception {
        api("requestFriend", tokenA, "otherUserName", phoneB, "friendRemark", "");
        long id = api("addFriendRequestsToMe", tokenB, "pageIndex", 0, "pageSize", 200)
                .getAsJsonArray("content").get(0).getAsJsonObject().get("id").getAsLong();
        api("processFriendRequestTwoWay", tokenB, "id", id, "accept", true, "remark", "");
    }

    /** The app as after a (new) login with the saved credentials: cached user, password and login data. */
    protected static void loggedInAs(String phone) throws Exception {
        String old = CacheUtils.getLoginData().getToken();
        LoginInterface.Login(phone, PASSWORD);
        waitUntil(() -> phone.equals(CacheUtils.getLoginData().getUserName())
                && !java.util.Objects.equals(old, CacheUtils.getLoginData().getToken()));
    }

    /** The device's position as Android's location service reports it. */
    protected void deviceAt(double lat, double lng) {
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** MainActivity as Android starts it (resetApp hands Robolectric the binder of LocationLooperService). */
    protected MainActivity launchMain() {
        return launch(MainActivity.class);
    }

    /** Buys a product the way a payment does: an order on the server, then the provider's notice. */
    protected static void paid(String token, String productId) throws Exception {
        String orderNo = api("createOrder", token, "productId", productId, "payType", "ALIPAY_APP",
                "contactPhone", "13900000000").getAsJsonObject("data").get("orderNo").getAsString();
        server.payNotify(orderNo);
    }

    /** The notices queued for a user, taken off the queue as that user's push client would. */
    protected static JsonArray notices(String alias) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + PORT + "/push/poll").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"alias\":\"" + alias + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray();
        }
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The message of the latest AlertDialog built by DialogTextViewBuilder. */
    protected static String dialogText() {
        Dialog d = dialog();
        TextView message = d == null ? null : d.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Presses button 1 (positive) or button 2 (negative) of the latest AlertDialog (support or framework). */
    protected static void press(int which) {
        Dialog d = dialog();
        int button = which == 1 ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE;
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(button)
                : ((android.app.AlertDialog) d).getButton(button)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends the fragment in R.id.fragment_container to the back stack and brings it back, with a new view. */
    protected static void throughBackStack(FragmentActivity screen) {
        FragmentManager fragments = screen.getSupportFragmentManager();
        fragments.beginTransaction().replace(R.id.fragment_container, new Fragment()).addToBackStack(null).commit();
        fragments.executePendingTransactions();
        fragments.popBackStackImmediate();
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
