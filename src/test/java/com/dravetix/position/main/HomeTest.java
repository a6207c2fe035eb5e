/*
 * Exercises the home map fragment hosted in MainActivity under Robolectric, against the test
 * server. Each test seeds users, friendships and settings through api-style helpers, logs in and
 * places the device. It then calls openHome, which must come before map(), list() or query()
 * because they read the fragment's view. Scheduled work such as timed location fixes is fired by
 * advancing the main looper's clock with idle. Results produced off the main thread are polled
 * with waitUntil, and what home uploaded is read back from the server through lastLocation.
 */
package com.dravetix.position.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.dravetix.position.R;
import com.dravetix.position.activity.AddFriendPageActivity;
import com.dravetix.position.activity.ExperienceLocationDetailsActivity;
import com.dravetix.position.activity.MainActivity;
import com.dravetix.position.activity.OpenMembershipActivity;
import com.dravetix.position.adapter.HomeFriendListAdapter;
import com.dravetix.position.fragment.MainFragment;
import com.dravetix.position.util.SharePreferenceUtils;
import com.dravetix.position.util.ValidationUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class HomeTest extends MainTestBase {

    /**
     * Phone numbers used as user names: ME is the logged-in user, and B and C act as friends or
     * query targets.
     */
    private static final String ME = "13800000001", B = "13800000002", C = "13800000003";
    /**
     * Coordinates of the device; DEG_1KM and DEG_10M are latitude offsets of about 1 km and 10 m,
     * since one degree of latitude spans about 111 km (0.009 × 111 ≈ 1 km).
     */
    private static final double LAT = 39.915, LNG = 116.404, DEG_1KM = 0.009, DEG_10M = 0.00009;

    /**
     * Kept so tests can drive the activity lifecycle (pause, stop, restart, destroy) after setup.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private MainFragment home;

    /**
     * Takes the activity through create, start and resume, then reads the fragment in
     * fragment_container; the cast throws if another fragment type sits there.
     */
    private void openHome() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        home = (MainFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private BaiduMap map() {
        return ((MapView) home.getView().findViewById(R.id.bmapView)).getMap();
    }

    private HomeFriendListAdapter list() {
        return (HomeFriendListAdapter) ((RecyclerView) home.getView().findViewById(R.id.recycler)).getAdapter();
    }

    /**
     * Asks for the token owner's own last stored location by passing an empty otherUserName. A
     * missing or JSON-null data field becomes null, so callers can poll until the first upload
     * lands.
     */
    private JsonObject lastLocation(String token) throws Exception {
        JsonObject r = api("lastLocation", token, "otherUserName", "");
        return r.get("data") == null || r.get("data").isJsonNull() ? null : r.getAsJsonObject("data");
    }

    /**
     * Looks only at fields declared on the object's own class, so a field inherited from a
     * superclass is not found and NoSuchFieldException is thrown.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Advances the main looper's clock by d, running every task scheduled within that span, so
     * timed refreshes fire without real waiting.
     */
    private static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    /**
     * Types the number and presses query; callers check the resulting toast, dialog or started
     * activity.
     */
    private void query(String phone) {
        ((EditText) home.getView().findViewById(R.id.etPhone)).setText(phone);
        click(home.getView().findViewById(R.id.tvQuery));
    }

    /**
     * Covers the GPS-off alert, the return from location settings, centring and marking the map,
     * the upload, the friend list, and the ten-minute refresh of the stored location time.
     */
    @Test
    public void homeCentresOnMyFixUploadsItAndListsFriends() throws Exception {
        String me = user(ME);
        befriend(me, B, user(B));
        befriend(me, C, user(C));
        notices(ME);
        loggedInAs(ME);
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        // With GPS off, opening home shows the GPS alert, and answer(1) starts the system location
        // settings screen.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        openHome();
        assertEquals("您的GPS未打开，不能进行定位，请打开GPS", alertText());
        answer(1);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // the user turns GPS on and comes back; the geocoder knows the place
        deviceAt(LAT, LNG);
        Address place = new Address(Locale.CHINA);
        place.setAdminArea("北京市");
        place.setLocality("北京市");
        place.setAddressLine(0, "北京市东城区");
        // The fragment's location client holds its own Geocoder, reached by reflection so its
        // shadow can return the prepared address for any lookup.
        Geocoder geocoder = (Geocoder) field(field(home, "mLocClient"), "geocoder");
        shadowOf(geocoder).setFromLocation(Collections.singletonList(place));
        // Returning from settings with RESULT_OK makes home locate again; idle runs the posted map
        // updates before they are read.
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LAT, map().getMapStatus().target.latitude, 1e-9);
        assertEquals(LNG, map().getMapStatus().target.longitude, 1e-9);
        // Exactly one overlay is expected: the marker at my own position.
        assertEquals(1, map().getOverlays().size());
        assertEquals(LAT, ((Marker) map().getOverlays().get(0)).getPosition().latitude, 1e-9);
        // The upload finishes off the main thread, so the server is polled rather than checked at
        // once.
        waitUntil(() -> lastLocation(me) != null);
        assertEquals(LNG, lastLocation(me).get("logituide").getAsDouble(), 1e-9);
        assertEquals("北京市东城区", lastLocation(me).get("address").getAsString());
        waitUntil(() -> SharePreferenceUtils.get("save_is_city_free", false).equals(true));
        // Both friends fit in the first page, so the list holds two rows and tvMore stays hidden.
        waitUntil(() -> list().getItemCount() == 2);
        assertEquals(B, list().getDatas().get(0).getUserName());
        assertEquals(View.GONE, home.getView().findViewById(R.id.tvMore).getVisibility());
        // a list built without a listener lets a tap on a friend pass
        HomeFriendListAdapter bare = new HomeFriendListAdapter(main, null).setDatas(list().getDatas());
        RecyclerView.ViewHolder row = bare.createViewHolder(home.getView().findViewById(R.id.recycler), 0);
        bare.bindViewHolder(row, 0);
        row.itemView.findViewById(R.id.clItemRoot).performClick();
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        // non-VIP: the demo entry shows and opens the demo
        click(home.getView().findViewById(R.id.clExperience));
        assertEquals(ExperienceLocationDetailsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // ten minutes on, the location time is refreshed
        long before = lastLocation(me).get("locationTime").getAsLong();
        // A short real sleep lets wall-clock time move on so the refreshed locationTime can exceed
        // before; idle advances only the looper's clock.
        Thread.sleep(5);
        idle(Duration.ofMinutes(10));
        waitUntil(() -> lastLocation(me).get("locationTime").getAsLong() > before);
    }

    /**
     * Without granted permissions, home first explains why it needs location and, after a refusal,
     * points to the settings page.
     */
    @Test
    public void emptyListAndRefusedPermission() throws Exception {
        user(ME);
        loggedInAs(ME);
        openHome();
        assertEquals("首页功能需要授予获取位置的权限，否则您可能无法正常使用。", alertText());
        answer(1);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertNotNull(asked);
        // Both entries are denials, delivered straight to the activity because the shadow records
        // the request but does not answer it.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("授权失败，请到设置页面手动开启定位权限，否则功能无法使用", alertText());
        // Dismissing the refusal alert leaves home usable; with no friends the list holds only the
        // add-friend item.
        answer(2);
        waitUntil(() -> list().getItemCount() == 1);
        assertTrue(list().getDatas().get(0).isAddFriendItem());
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // RecyclerView creates its child views only during layout, so measure and layout are
        // forced before getChildAt(0) is used.
        RecyclerView recycler = home.getView().findViewById(R.id.recycler);
        recycler.measure(0, 0);
        recycler.layout(0, 0, 320, 400);
        // The add button on the placeholder row sends a user with no paid product to the
        // membership screen.
        click(recycler.getChildAt(0).findViewById(R.id.tvAdd));
        assertEquals(OpenMembershipActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Twelve friends against a page of ten: tvMore shows, one load-more appends the last two, and
     * refresh returns to the first page.
     */
    @Test
    public void moreShownWhilePagesRemainAndLoadMoreAppends() throws Exception {
        String me = user(ME);
        // i runs from 10 to 21, giving the twelve user names 13900000010 to 13900000021.
        for (int i = 10; i < 22; i++) {
            befriend(me, "139000000" + i, user("139000000" + i));
        }
        notices(ME);
        loggedInAs(ME);
        deviceAt(LAT, LNG);
        openHome();
        View more = home.getView().findViewById(R.id.tvMore);
        waitUntil(() -> list().getItemCount() == 10);
        assertEquals(View.VISIBLE, more.getVisibility());
        click(more);
        waitUntil(() -> list().getItemCount() == 12);
        // Index 11 is the twelfth row, the highest number added.
        assertEquals("13900000021", list().getDatas().get(11).getUserName());
        assertEquals(View.GONE, more.getVisibility());
        // refresh reloads from the first page, dropping the appended rows, so the count falls back
        // to 10 and tvMore shows again.
        home.refresh();
        waitUntil(() -> list().getItemCount() == 10);
        assertEquals(View.VISIBLE, more.getVisibility());
    }

    /**
     * While home is visible the map keeps its point. Once home is stopped, fixes arrive through
     * the looper service's callback every 60 seconds and the map follows them.
     */
    @Test
    public void serviceAsksForFixesOnlyWhileHomeIsHidden() throws Exception {
        String me = user(ME);
        loggedInAs(ME);
        deviceAt(LAT, LNG);
        openHome();
        waitUntil(() -> lastLocation(me) != null);
        // A non-null callback on the service shows that home has registered with it.
        assertNotNull(field(looperService, "callback"));
        deviceAt(LAT + DEG_1KM, LNG);
        // Three minutes pass while home is visible, yet the 1 km move does not reach the map.
        idle(Duration.ofMinutes(3));
        assertEquals(LAT, map().getMapStatus().target.latitude, 1e-9);
        controller.pause().stop();
        // After stopping, 59 seconds bring no update and one more second does, pinning the
        // delivery interval at 60 seconds.
        idle(Duration.ofSeconds(59));
        assertEquals(LAT, map().getMapStatus().target.latitude, 1e-9);
        idle(Duration.ofSeconds(1));
        assertEquals(LAT + DEG_1KM, map().getMapStatus().target.latitude, 1e-9);
        deviceAt(LAT + 2 * DEG_1KM, LNG);
        idle(Duration.ofSeconds(60));
        assertEquals(LAT + 2 * DEG_1KM, map().getMapStatus().target.latitude, 1e-9);
        // Back in the foreground the map again holds its last point, despite the next move.
        controller.restart().start().resume();
        deviceAt(LAT + 3 * DEG_1KM, LNG);
        idle(Duration.ofMinutes(3));
        assertEquals(LAT + 2 * DEG_1KM, map().getMapStatus().target.latitude, 1e-9);
        // home closes while the location client still waits for a fix: the service is let go, a late fix is dropped
        LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        // Clearing GPS's last known location leaves the location client with no fix to hand over
        // while home stops.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        controller.pause().stop();
        idle(Duration.ofSeconds(60));
        controller.destroy();
        // Destroying the activity must leave no bound service connection.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        deviceAt(LAT, LNG);
        // The late fix must pass without a crash now that home is gone.
        idle(Duration.ofSeconds(1));
    }

    /**
     * The map follows every fix, but an upload also needs a minute since save_time and a move of
     * more than 30 m from the last point sent.
     */
    @Test
    public void uploadAtMostOncePerMinuteAndOnlyBeyond30m() throws Exception {
        String me = user(ME);
        loggedInAs(ME);
        deviceAt(LAT, LNG);
        openHome();
        waitUntil(() -> lastLocation(me) != null);
        controller.pause().stop();
        // 1 km away but within the minute: not sent
        deviceAt(LAT + DEG_1KM, LNG);
        idle(Duration.ofSeconds(60));
        assertEquals(LAT + DEG_1KM, map().getMapStatus().target.latitude, 1e-9);
        // a minute later, 10 m from the last sent point: not sent
        SharePreferenceUtils.put("save_time", System.currentTimeMillis() - 61000);
        deviceAt(LAT + DEG_10M, LNG);
        // 10 m is under the 30 m threshold, so the map moves while the server keeps LAT.
        idle(Duration.ofSeconds(60));
        assertEquals(LAT + DEG_10M, map().getMapStatus().target.latitude, 1e-9);
        // A real wait gives any stray upload time to reach the server before asserting that none
        // happened.
        Thread.sleep(300);
        assertEquals(LAT, lastLocation(me).get("latituide").getAsDouble(), 1e-9);
        // a minute later and 1 km away: sent
        deviceAt(LAT + DEG_1KM, LNG);
        idle(Duration.ofSeconds(60));
        waitUntil(() -> Math.abs(lastLocation(me).get("latituide").getAsDouble() - LAT - DEG_1KM) < 1e-9);
    }

    /**
     * Runs the query box through each outcome: bad number, membership gate, request to a friend,
     * non-friend, unknown number, friend with sharing off, and home closing mid-check.
     */
    @Test
    public void queryNumberFromHome() throws Exception {
        String me = user(ME), b = user(B), c = user(C);
        user("13800000004");
        befriend(me, B, b);
        befriend(me, C, c);
        // C turns sharing off so that querying C later reaches the closed-sharing alert.
        api("setShareMyLocation", c, "share", false);
        notices(ME);
        notices(B);
        loggedInAs(ME);
        deviceAt(LAT, LNG);
        openHome();
        // A seven-digit input fails the phone-number check and only a toast appears.
        query("1380000");
        assertEquals("请输入正确的手机号码", toast());
        query(B);
        // With no membership the query opens the membership screen instead of looking up the
        // friend.
        Intent buy = shadowOf(main).getNextStartedActivity();
        assertEquals(OpenMembershipActivity.class.getName(), buy.getComponent().getClassName());
        // bought: the membership screen answers RESULT_OK and the query runs again
        paid(me, "3");
        loggedInAs(ME);
        shadowOf(main).receiveResult(buy, Activity.RESULT_OK, null);
        waitUntil(() -> alertText().startsWith("查看好友位置需征求对方同意才能查看"));
        answer(1);
        waitUntil(() -> ShadowToast.showedToast("已发送请求"));
        // B's notices were read once during setup, so the first entry now is expected to be the
        // request ME just sent.
        JsonArray notices = notices(B);
        assertEquals("LOCATION_REQUEST", notices.get(0).getAsJsonObject().get("type").getAsString());
        assertEquals(ME, notices.get(0).getAsJsonObject().getAsJsonObject("payload").get("friendUserName").getAsString());
        // A registered non-friend leads, after the consent notice, to a prompt to add them, and
        // AddFriendPageActivity gets the number as the phone extra.
        query("13800000004");
        waitUntil(() -> alertText().startsWith("1、添加对方为好友时"));
        answer(1);
        assertEquals("请先添加对方未好友", alertText());
        answer(1);
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(AddFriendPageActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("13800000004", add.getStringExtra("phone"));
        // A number with no account leads to the invitation prompt.
        query("13899999999");
        waitUntil(() -> alertText().startsWith("1、添加对方为好友时"));
        answer(1);
        assertEquals("对方还未使用本软件，您可以邀请好友安装本软件。", alertText());
        answer(1);
        query(C);
        waitUntil(() -> alertText().startsWith("该好友关闭了开放位置"));
        // home closes while a friend's sharing check is on its way
        RecyclerView recycler = home.getView().findViewById(R.id.recycler);
        recycler.measure(0, 0);
        recycler.layout(0, 0, 320, 400);
        // Background threads report failures through the default uncaught handler; collecting them
        // lets the test fail on any exception thrown once home is gone.
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // The click and the destruction both happen while this thread holds the server
            // object's lock, so any server code synchronized on that object waits until home is
            // destroyed.
            synchronized (server) {
                click(recycler.getChildAt(0).findViewById(R.id.clItemRoot));
                controller.pause().stop().destroy();
            }
            // Gives the held-back reply time to arrive and be handled after destruction.
            Thread.sleep(500);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    /**
     * Products 4 and 5 get custom feature strings. Owning both yields two user features but not
     * VIP, while owning product 1, or product 3 for B, does make the user VIP.
     */
    @Test
    public void vipGateFromFeatures() throws Exception {
        setting("products", "1,3,4,5");
        setting("product.4.features", "-/-1/DAY");
        setting("product.5.features", "0/-/-");
        String me = user(ME);
        paid(me, "4");
        paid(me, "5");
        loggedInAs(ME);
        // Each paid product appears as one feature entry in the cached login data.
        assertEquals(2, com.dravetix.position.net.net.CacheUtils.getLoginData().getUserFeatures().size());
        assertFalse(ValidationUtil.isVIP());
        paid(me, "1");
        // Logging in again refreshes the cached login so the new purchase is seen.
        loggedInAs(ME);
        assertTrue(ValidationUtil.isVIP());
        String b = user(B);
        paid(b, "3");
        loggedInAs(B);
        assertTrue(ValidationUtil.isVIP());
    }
}
