/*
 * Tests the phone-number region lookup, both as the main screen's tab and as a standalone
 * activity. A typed number is checked for length, then looked up. The tests check the province,
 * area code, carrier and map marker shown, and that a later lookup replaces the marker. From the
 * activity, the "查看轨迹" button opens the track screen with the number and its position.
 */
package com.dravetix.position.region;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.dravetix.position.AppTestBase;
import com.dravetix.position.R;
import com.dravetix.position.activity.AttributionAddressActivity;
import com.dravetix.position.activity.MainActivity;
import com.dravetix.position.activity.TrackActivity;
import com.dravetix.position.fragment.AttributionAddressFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RegionLookupTest extends AppTestBase {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search of the view tree for the first TextView whose text equals text exactly,
     * in child order; returns null when none matches.
     */
    private static View byText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = byText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void regionTabLooksUpTypedNumbers() throws Exception {
        // With the friend-list module turned off, the main screen's container opens on the region
        // lookup fragment.
        setting("enable_module_friend_list", "false");
        user("13800000001");
        loggedInAs("13800000001");
        MainActivity main = launch(MainActivity.class);
        Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals(AttributionAddressFragment.class, fragment.getClass());
        View root = fragment.getView();
        BaiduMap map = ((MapView) root.findViewById(R.id.bmapView)).getMap();

        EditText etPhone = root.findViewById(R.id.etPhone);
        // Ten digits are refused with a toast before any lookup is made.
        etPhone.setText("1860755123");
        click(root.findViewById(R.id.tvQuery));
        assertEquals("请输入正确的手机号码", toast());

        etPhone.setText("18607551234");
        click(root.findViewById(R.id.tvQuery));
        // A successful lookup adds exactly one marker and moves the map's centre to it.
        waitUntil(() -> map.getOverlays().size() == 1);
        assertEquals("18607551234", text(root, R.id.tvPhone));
        assertEquals("广东 深圳", text(root, R.id.tvAddressText));
        assertEquals("0755", text(root, R.id.tvAreaText));
        assertEquals("中国联通", text(root, R.id.tvSIMTypeText));
        assertEquals(22.543, ((Marker) map.getOverlays().get(0)).getPosition().latitude, 1e-6);
        assertEquals(114.058, map.getMapStatus().target.longitude, 1e-6);

        etPhone.setText("13312345678");
        click(root.findViewById(R.id.tvQuery));
        waitUntil(() -> "广东 广州".equals(text(root, R.id.tvAddressText)));
        // A second lookup replaces the marker rather than adding one, and the map recentres on the
        // new city.
        assertEquals(1, map.getOverlays().size());
        assertEquals(23.129, ((Marker) map.getOverlays().get(0)).getPosition().latitude, 1e-6);
        assertEquals("中国电信", text(root, R.id.tvSIMTypeText));
        assertEquals(23.129, map.getMapStatus().target.latitude, 1e-6);
    }

    @Test
    public void activityLooksUpNumberAndOpensHistory() throws Exception {
        // SHOW_DETAILS with EXTRA_PHONE makes the activity look the number up as soon as it
        // starts.
        Intent intent = new Intent(app, AttributionAddressActivity.class)
                .putExtra(AttributionAddressActivity.SHOW_DETAILS, true)
                .putExtra(AttributionAddressActivity.EXTRA_PHONE, "15905711234");
        AttributionAddressActivity screen = Robolectric.buildActivity(AttributionAddressActivity.class, intent)
                .setup().get();
        BaiduMap map = ((MapView) screen.findViewById(R.id.bmapView)).getMap();
        waitUntil(() -> map.getOverlays().size() == 1);
        assertEquals("浙江 杭州", text(screen.getWindow().getDecorView(), R.id.tvAddressText));
        assertEquals("中国移动", text(screen.getWindow().getDecorView(), R.id.tvSIMTypeText));

        click(byText(screen.getWindow().getDecorView(), "查看轨迹"));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(TrackActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("15905711234", next.getStringExtra("phoneNumber"));
        // The track screen receives the looked-up number and the marker's position.
        assertEquals(30.274, ((LatLng) next.getParcelableExtra("latLng")).latitude, 1e-6);

        // A number whose city the geocoder does not know
        ((EditText) screen.findViewById(R.id.etPhone)).setText("17000001234");
        click(screen.findViewById(R.id.tvQuery));
        waitUntil(() -> "无法找到该号码归属地！".equals(toast()));
        // When the city cannot be found, the previous marker stays on the map.
        assertEquals(1, map.getOverlays().size());
    }
}
