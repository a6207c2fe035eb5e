/*
 * Tests the friend-location screens: the details page with the latest position and navigation, the
 * history track in both the details page and TrackActivity, street view, and the demo screen.
 * friendAt seeds the server with ME, a befriended FRIEND and the friend's reports, and then logs
 * in as ME. assertTrack fixes the track layout on the map as three overlays (polyline, start
 * marker, end marker), centred between start and end at an expected zoom. The last test posts
 * track data straight onto EventBus and checks that each track view, including the demo, picks the
 * same zoom for every distance band.
 */
package com.dravetix.position.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.dravetix.position.AppTestBase;
import com.dravetix.position.R;
import com.dravetix.position.activity.ExperienceLocationDetailsActivity;
import com.dravetix.position.activity.LocationDetailsActivity;
import com.dravetix.position.activity.StreetscapeActivity;
import com.dravetix.position.activity.TrackActivity;
import com.dravetix.position.info.SimulationExperienceDataUtil;
import com.dravetix.position.info.SimulationExperienceInfo;
import com.dravetix.position.jpush.LocationJpushManager;
import com.dravetix.position.net.net.common.vo.LocationHistory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import de.greenrobot.event.EventBus;

public class FriendLocationTest extends AppTestBase {

    private static final String ME = "13800000001", FRIEND = "13800000002";
    /**
     * Set by friendAt and read after it, so tests that don't call friendAt set myToken themselves
     * or leave both unused.
     */
    private String myToken, friendToken;

    /** I and a friend who reported a position at each latitude (longitude 116.4), in that order, today. */
    private void friendAt(double... lats) throws Exception {
        myToken = user(ME);
        friendToken = user(FRIEND);
        befriend(myToken, FRIEND, friendToken);
        // Reports are sent in argument order, so the last latitude is the friend's latest
        // position.
        for (double lat : lats) {
            api("addLocation", friendToken, "address", "北京市东城区" + lat, "latituide", lat, "logituide", 116.4,
                    "netName", "WIFI");
        }
        loggedInAs(ME);
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start and resume, so its views and map exist
        // when it returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private LocationDetailsActivity details(String phone) {
        return open(LocationDetailsActivity.class, new Intent(app, LocationDetailsActivity.class)
                .putExtra(LocationDetailsActivity.EXTRA_PHONE, phone));
    }

    private static BaiduMap map(Activity screen) {
        return ((MapView) screen.findViewById(R.id.bmapView)).getMap();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Formats each point as "lat,lng " so lists compare as strings using the exact double values.
     */
    private static String points(List<LatLng> list) {
        StringBuilder s = new StringBuilder();
        for (LatLng p : list) {
            s.append(p.latitude).append(',').append(p.longitude).append(' ');
        }
        return s.toString();
    }

    private static void clickTab(Activity screen, int day) {
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        // The parent of a tab's custom view is the tab view itself; clicking it selects the tab as
        // a tap would. day 0, 1 and 2 are today, yesterday and the day before.
        click((View) tabs.getTabAt(day).getCustomView().getParent());
    }

    /** Polyline through the points, start and end markers, centred between them at the given zoom. */
    private static void assertTrack(BaiduMap map, List<LatLng> expected, float zoom) {
        List<Overlay> overlays = map.getOverlays();
        assertEquals(3, overlays.size());
        // Overlay order matters: index 0 is the polyline through every point, 1 the start marker,
        // 2 the end marker.
        assertEquals(points(expected), points(((Polyline) overlays.get(0)).getPoints()));
        LatLng first = expected.get(0), last = expected.get(expected.size() - 1);
        assertEquals(points(Arrays.asList(first, last)), points(Arrays.asList(((Marker) overlays.get(1)).getPosition(),
                ((Marker) overlays.get(2)).getPosition())));
        // Only the centre latitude is checked: the midpoint of start and end to 1e-9. The zoom
        // must match exactly.
        assertEquals((first.latitude + last.latitude) / 2, map.getMapStatus().target.latitude, 1e-9);
        assertEquals(zoom, map.getMapStatus().zoom, 0);
    }

    private static List<LatLng> meridian(double... lats) {
        List<LatLng> list = new ArrayList<>();
        for (double lat : lats) {
            list.add(new LatLng(lat, 116.4));
        }
        return list;
    }

    @Test
    public void friendLocationShownAndNavigationOpensMapApp() throws Exception {
        friendAt(39.90, 39.91);
        String quietToken = user("13800000003");
        befriend(myToken, "13800000003", quietToken);
        // A friend who never reported a position gets a toast instead of a marker.
        details("13800000003");
        waitUntil(() -> "该好友暂未使用定位".equals(toast()));

        LocationDetailsActivity details = details(FRIEND);
        waitUntil(() -> map(details).getOverlays().size() == 1);
        // Of the two reports, only the latest, 39.91, is drawn, and the map is centred on it.
        assertEquals(points(meridian(39.91)), points(Arrays.asList(((Marker) map(details).getOverlays().get(0)).getPosition())));
        assertEquals(39.91, map(details).getMapStatus().target.latitude, 0);
        assertEquals("北京市东城区39.91", text(details, R.id.tvAddress));
        // The expected time comes from the server's own locationTime, formatted in the default
        // locale and zone the screen uses.
        long time = api("lastLocation", myToken, "otherUserName", FRIEND).getAsJsonObject("data")
                .get("locationTime").getAsLong();
        assertEquals("时间:" + new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(time)),
                text(details, R.id.tvLocationTime));

        click(details, R.id.navi);
        click(dialog().findViewById(R.id.tvBaidu));
        // Choosing Baidu in the navigation dialog gives a toast while the package is missing; once
        // a package with that name is installed, a baidumap navi intent with the latest position
        // is started instead.
        assertEquals("未安装百度地图", toast());
        PackageInfo baidu = new PackageInfo();
        baidu.packageName = "com.baidu.BaiduMap";
        baidu.applicationInfo = new ApplicationInfo();
        baidu.applicationInfo.packageName = baidu.packageName;
        shadowOf(app.getPackageManager()).installPackage(baidu);
        click(details, R.id.navi);
        click(dialog().findViewById(R.id.tvBaidu));
        Intent navigation = shadowOf(details).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", navigation.getPackage());
        assertEquals("baidumap://map/navi?location=39.91,116.4&coord_type=bd09ll&src=com.dravetix.position",
                navigation.getDataString());
    }

    @Test
    public void trackOfTodayAndEmptyDaysInDetailsAndTrackScreen() throws Exception {
        friendAt(39.90, 39.905, 39.91);
        LocationDetailsActivity details = details(FRIEND);
        waitUntil(() -> map(details).getOverlays().size() == 1);
        // switchover turns the details page into the track view and changes the title.
        click(details, R.id.switchover);
        assertEquals("历史轨迹", text(details, R.id.toolbar_title));
        waitUntil(() -> map(details).getOverlays().size() == 3);
        // 1112 m from start to end: the band above 1000 m gives zoom 14
        assertTrack(map(details), meridian(39.90, 39.905, 39.91), 14);
        // the track page comes back from the back stack with a new view
        throughBackStack(details);
        waitUntil(() -> map(details).getOverlays().size() == 3);
        assertTrack(map(details), meridian(39.90, 39.905, 39.91), 14);
        // Tab 1 has no reports, so a toast shows and the map is left empty.
        clickTab(details, 1);
        waitUntil(() -> "没有找到昨天历史轨迹记录".equals(toast()));
        assertTrue(map(details).getOverlays().isEmpty());
        // a volume key leaves the track page as it is
        details.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals("历史轨迹", text(details, R.id.toolbar_title));
        // iv_return goes back from the track view to the position view.
        click(details, R.id.iv_return);
        assertEquals("位置信息", text(details, R.id.toolbar_title));

        TrackActivity.startIntent(details, FRIEND, new LatLng(39.91, 116.4));
        // TrackActivity.startIntent only starts the activity, so the test builds it from the
        // intent it left behind.
        TrackActivity track = open(TrackActivity.class, shadowOf(details).getNextStartedActivity());
        waitUntil(() -> map(track).getOverlays().size() == 3);
        assertTrack(map(track), meridian(39.90, 39.905, 39.91), 14);
        clickTab(track, 2);
        waitUntil(() -> "没有找到前天历史轨迹记录".equals(toast()));
        assertTrue(map(track).getOverlays().isEmpty());
    }

    @Test
    public void streetViewAtFriendClosesWithDetailsWhenSharingStops() throws Exception {
        friendAt(39.91);
        LocationDetailsActivity details = details(FRIEND);
        waitUntil(() -> map(details).getOverlays().size() == 1);
        click(details, R.id.panorama);
        ShadowActivity.IntentForResult started = shadowOf(details).getNextStartedActivityForResult();
        // Street view is started for a result with JUMPCODE, so its result can close the details
        // page too.
        assertEquals(LocationDetailsActivity.JUMPCODE, started.requestCode);
        StreetscapeActivity street = open(StreetscapeActivity.class, started.intent);
        PanoramaView panorama = street.findViewById(R.id.panorama);
        assertEquals(View.VISIBLE, panorama.getVisibility());
        // The panorama opens at the friend's latest report.
        assertEquals("[39.91, 116.4]", Arrays.toString(panorama.getPosition()));

        // Turning sharing off on the server and re-registering the push manager makes the client
        // learn of it; two alerts appear, told apart by their positive-button text.
        api("setShareMyLocation", friendToken, "share", false);
        LocationJpushManager.registerJpushManager(app);
        waitUntil(() -> dialogWith("我知道了") != null);
        assertTrue(dialogWith("立即退出") != null);
        click(dialogWith("我知道了").getButton(DialogInterface.BUTTON_POSITIVE));
        // Confirming the alert finishes street view with RESULT_OK; handing that result to the
        // details page finishes it as well.
        assertTrue(street.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(street).getResultCode());
        shadowOf(details).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        assertTrue(details.isFinishing());

        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a new street view hides the panorama and shows a toast.
        shadowOf(network).setActiveNetworkInfo(null);
        StreetscapeActivity offline = open(StreetscapeActivity.class, started.intent);
        assertEquals(View.GONE, offline.findViewById(R.id.panorama).getVisibility());
        assertEquals("网络未连接", toast());
    }

    /** The showing dialog whose first button reads the given text. */
    private static AlertDialog dialogWith(String button) {
        // Scans every dialog shown so far and returns the first AlertDialog still showing whose
        // positive button has that text, or null if none matches.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof AlertDialog
                    && button.equals(((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString())) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    @Test
    public void demoShowsSimulatedAddressAndThreeDaysOfTrack() throws Exception {
        user(ME);
        loggedInAs(ME);
        Activity home = launchMain();
        // clExperience opens the demo details page, which shows the data getOneData returns.
        click(home, R.id.clExperience);
        ExperienceLocationDetailsActivity demo = open(ExperienceLocationDetailsActivity.class,
                shadowOf(home).getNextStartedActivity());
        SimulationExperienceInfo info = SimulationExperienceDataUtil.getOneData();
        assertEquals(SimulationExperienceDataUtil.oneAddress, text(demo, R.id.tvAddress));
        // The demo shows a masked phone number and a marker at the first of today's points.
        assertEquals("手机号：158****8888", text(demo, R.id.tvPhone));
        assertEquals(points(info.getToDayLatLngs().subList(0, 1)),
                points(Arrays.asList(((Marker) map(demo).getOverlays().get(0)).getPosition())));
        click(demo, R.id.switchover);
        // each day's start and end lie 170..420 m apart: zoom 16
        assertTrack(map(demo), info.getToDayLatLngs(), 16);
        clickTab(demo, 1);
        assertTrack(map(demo), info.getYesterdayLatLngs(), 16);
        clickTab(demo, 2);
        assertTrack(map(demo), info.getVorgesternLatLngs(), 16);
    }

    /** A distance inside each band of the zoom table, from beyond 2000 km (zoom 3) down to 0 m (zoom 20). */
    private static final int[] BAND_METRES = {3000000, 1500000, 750000, 350000, 150000, 75000, 37500, 22500, 15000,
            7500, 3500, 1500, 750, 300, 75, 35, 10, 0};

    @Test
    public void zoomFollowsStartToEndDistanceInEveryTrackView() throws Exception {
        // Any friend data works here; both views are opened only to have their track maps ready
        // before the posted days below.
        friendAt(39.90, 39.91);
        LocationDetailsActivity details = details(FRIEND);
        click(details, R.id.switchover);
        TrackActivity.startIntent(details, FRIEND, null);
        TrackActivity track = open(TrackActivity.class, shadowOf(details).getNextStartedActivity());
        waitUntil(() -> map(details).getOverlays().size() == 3 && map(track).getOverlays().size() == 3);
        for (int band = 0; band < BAND_METRES.length; band++) {
            // 111194.93 m is one degree of latitude on a 6371 km sphere, so end lies
            // BAND_METRES[band] metres north of the start on longitude 110.
            double end = 20 + BAND_METRES[band] / 111194.93;
            List<LocationHistory> day = new ArrayList<>();
            day.add(new LocationHistory().setLatituide(20).setLogituide(110));
            // The middle point is far from both ends, yet the expected zoom follows the band, so
            // only the start-to-end distance sets it.
            day.add(new LocationHistory().setLatituide(21).setLogituide(111));
            day.add(new LocationHistory().setLatituide(end).setLogituide(110));
            // The assertions follow the post directly, so both track views must handle the day on
            // this thread before post returns.
            EventBus.getDefault().post(day);
            assertEquals("track " + BAND_METRES[band], 3 + band, map(track).getMapStatus().zoom, 0);
            assertEquals("fragment " + BAND_METRES[band], 3 + band, map(details).getMapStatus().zoom, 0);

            List<LatLng> demoDay = Arrays.asList(new LatLng(20, 110), new LatLng(end, 110));
            // The demo gets empty phone and address strings and only today's track; the other two
            // days are null.
            ExperienceLocationDetailsActivity.startIntent(track, "", "", new SimulationExperienceInfo(demoDay, null, null));
            ExperienceLocationDetailsActivity demo = open(ExperienceLocationDetailsActivity.class,
                    shadowOf(track).getNextStartedActivity());
            click(demo, R.id.switchover);
            assertEquals("demo " + BAND_METRES[band], 3 + band, map(demo).getMapStatus().zoom, 0);
        }
    }
}
