/*
 * Drives MainActivity and MainBottomMenuActivity under Robolectric against the test server,
 * checking drawer links, the start tab and logout settings, the share switch, pending friend
 * requests and the bottom menu. Each test seeds accounts and settings, logs in and places the
 * device before launching, so the activity reads that state on start. The helpers read results
 * from Robolectric shadows or the server. next pops the next started activity, and shown finds the
 * visible fragment. switchIcon reads the switch's drawable resource, and shared asks the server
 * whether a user's location is visible to the caller.
 */
package com.dravetix.position.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravetix.position.R;
import com.dravetix.position.activity.AboutMeActivity;
import com.dravetix.position.activity.AgreementActivity;
import com.dravetix.position.activity.FeedbackActivity;
import com.dravetix.position.activity.LoginActivity;
import com.dravetix.position.activity.MainActivity;
import com.dravetix.position.activity.MainBottomMenuActivity;
import com.dravetix.position.activity.ShareActivity;
import com.dravetix.position.dialog.DialogInputPassword;
import com.dravetix.position.fragment.AttributionAddressFragment;
import com.dravetix.position.fragment.MainFragment;
import com.dravetix.position.fragment.SetFragment;
import com.dravetix.position.net.net.CacheUtils;
import com.dravetix.position.util.PublicUtil;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends MainTestBase {

    /**
     * Phone numbers used as user names; ME is the logged-in user.
     */
    private static final String ME = "13800000001", B = "13800000002", C = "13800000003";

    /**
     * Pops the next started intent from the shadow's queue, so each call consumes one launch; null
     * when nothing was started.
     */
    private static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    /** The fragment the container shows. */
    private static Fragment shown(FragmentActivity a) {
        // Returns the first fragment, in the manager's list order, that is added and not hidden;
        // null when none is visible.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    /**
     * Returns the resource id the switch drawable was created from, which tells ic_switch_check
     * from ic_switch_default.
     */
    private static int switchIcon(Activity a) {
        return shadowOf(((ImageView) a.findViewById(R.id.ivTrackSwitch)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Asks, as the token's owner, whether phone's location is shared; a missing data field throws
     * instead of giving false.
     */
    private static boolean shared(String token, String phone) throws Exception {
        return api("isUserLocationShared", token, "userName", phone).get("data").getAsBoolean();
    }

    /**
     * Beyond the drawer rows: delete-account leads to the password dialog, back only toasts and
     * keeps the activity, and a server-side deletion makes the next switch call report an invalid
     * login.
     */
    @Test
    public void drawerRowsOpenTheirScreens() throws Exception {
        String token = user(ME);
        loggedInAs(ME);
        deviceAt(39.915, 116.404);
        MainActivity main = launch(MainActivity.class);
        assertEquals(ME, ((TextView) main.findViewById(R.id.tvUserName)).getText().toString());
        assertEquals("客服QQ：" + PublicUtil.metadata("CUSTOMER_SERVICE_QQ"),
                ((TextView) main.findViewById(R.id.tvQQ)).getText().toString());
        // With default settings the drawer hides logout.
        assertEquals(View.GONE, main.findViewById(R.id.tvLogout).getVisibility());
        assertTrue(shown(main) instanceof MainFragment);
        // rows and screens are parallel arrays, and both agreement rows open AgreementActivity;
        // next consumes each launch, so the loop checks them in order.
        int[] rows = {R.id.aboutRelative, R.id.tvShare, R.id.tvFeedBack, R.id.protocolRelative, R.id.privacyPolicy};
        Class<?>[] screens = {AboutMeActivity.class, ShareActivity.class, FeedbackActivity.class,
                AgreementActivity.class, AgreementActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(main, rows[i]);
            assertEquals(screens[i].getName(), next(main));
        }
        click(main, R.id.tvDeleteAccount);
        assertTrue(alertText().startsWith("注销账号后"));
        answer(1);
        assertTrue(dialog() instanceof DialogInputPassword);
        dialog().dismiss();
        main.onBackPressed();
        assertEquals("后台运行", toast());
        assertFalse(main.isFinishing());
        // the token is no longer valid on the server: the next call brings the TokenEvent
        api("deleteUserBySelf", token, "password", PASSWORD);
        // The switch must be on first so the click below asks to turn it off, and confirming sends
        // the call that fails.
        waitUntil(() -> switchIcon(main) == R.drawable.ic_switch_check);
        click(main, R.id.ivTrackSwitch);
        answer(1);
        waitUntil(() -> ShadowToast.showedToast("登录失效，请退出重新登录！"));
    }

    @Test
    public void startTabAndLogoutFollowConfig() throws Exception {
        setting("enable_module_friend_list", "false");
        setting("system_auto_login", "false");
        user(ME);
        loggedInAs(ME);
        deviceAt(39.915, 116.404);
        MainActivity main = launch(MainActivity.class);
        assertTrue(shown(main) instanceof AttributionAddressFragment);
        click(main, R.id.tvLogout);
        answer(1);
        assertEquals(LoginActivity.class.getName(), next(main));
        assertEquals("", CacheUtils.getUserPassword().getUserName());
    }

    @Test
    public void shareSwitchAsksBeforeTurningOff() throws Exception {
        String me = user(ME), b = user(B);
        befriend(me, B, b);
        notices(ME);
        notices(B);
        loggedInAs(ME);
        deviceAt(39.915, 116.404);
        MainActivity main = launch(MainActivity.class);
        // The click must wait until the server's sharing state has reached the switch.
        waitUntil(() -> switchIcon(main) == R.drawable.ic_switch_check);
        click(main, R.id.ivTrackSwitch);
        assertEquals("关闭开放位置后，你的好友将不能查看你的位置信息", alertText());
        // Cancelling keeps sharing on, as B can still see ME.
        answer(2);
        assertTrue(shared(b, ME));
        click(main, R.id.ivTrackSwitch);
        answer(1);
        waitUntil(() -> switchIcon(main) == R.drawable.ic_switch_default);
        assertFalse(shared(b, ME));
        JsonArray notices = notices(B);
        // Turning sharing off sends B exactly one notice, of type SHARING_OFF, naming ME.
        assertEquals(1, notices.size());
        assertEquals("SHARING_OFF", notices.get(0).getAsJsonObject().get("type").getAsString());
        assertEquals(ME, notices.get(0).getAsJsonObject().getAsJsonObject("payload").get("userName").getAsString());
        // Turning sharing back on needs no confirmation.
        click(main, R.id.ivTrackSwitch);
        waitUntil(() -> switchIcon(main) == R.drawable.ic_switch_check);
        assertTrue(shared(b, ME));
    }

    @Test
    public void pendingRequestsAnsweredOneByOne() throws Exception {
        String me = user(ME), b = user(B), c = user(C);
        api("requestFriend", b, "otherUserName", ME, "friendRemark", "");
        api("requestFriend", c, "otherUserName", ME, "friendRemark", "");
        notices(ME);
        loggedInAs(ME);
        deviceAt(39.915, 116.404);
        MainActivity main = launch(MainActivity.class);
        waitUntil(() -> alertText().startsWith(B));
        answer(1);
        assertTrue(alertText().startsWith(C + "\t请求添加您为好友"));
        answer(2);
        // The test reads code 102 as already friends and 0 as not friends.
        waitUntil(() -> api("isNotFriend", me, "otherUserName", B).get("code").getAsInt() == 102);
        waitUntil(() -> api("addFriendRequestsToMe", me, "pageIndex", 0, "pageSize", 10)
                .getAsJsonArray("content").size() == 0);
        assertEquals(0, api("isNotFriend", me, "otherUserName", C).get("code").getAsInt());
    }

    @Test
    public void bottomMenuTabsDrawerAndRegionSwitch() throws Exception {
        String me = user(ME), b = user(B);
        api("requestFriend", b, "otherUserName", ME, "friendRemark", "");
        notices(ME);
        loggedInAs(ME);
        deviceAt(39.915, 116.404);
        MainBottomMenuActivity menu = launch(MainBottomMenuActivity.class);
        ViewGroup bar = menu.findViewById(R.id.bottom_layout);
        assertEquals(2, bar.getChildCount());
        assertEquals("首页", ((TextView) bar.getChildAt(0).findViewById(R.id.itemText)).getText().toString());
        assertEquals(R.mipmap.bottom_menu_1_1, shadowOf(((ImageView) bar.getChildAt(0)
                .findViewById(R.id.itemImage)).getDrawable()).getCreatedFromResId());
        MainFragment home = (MainFragment) shown(menu);
        assertNotNull(home);
        waitUntil(() -> alertText().startsWith(B));
        answer(1);
        waitUntil(() -> api("isNotFriend", me, "otherUserName", B).get("code").getAsInt() == 102);
        click(bar.getChildAt(1));
        assertTrue(shown(menu) instanceof AttributionAddressFragment);
        assertEquals(R.mipmap.bottom_menu_3_1, shadowOf(((ImageView) bar.getChildAt(1)
                .findViewById(R.id.itemImage)).getDrawable()).getCreatedFromResId());
        click(bar.getChildAt(0));
        // Returning to the first tab shows the same MainFragment instance, not a new one.
        assertTrue(shown(menu) == home);
        // onSwitchover hands a number to the region tab; idling the looper runs the posted switch
        // before shown is read.
        home.onSwitchover("13800131234");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment region = shown(menu);
        assertTrue(region instanceof AttributionAddressFragment);
        // The region lookup completes later, so the address text is polled.
        waitUntil(() -> "北京 北京".equals(((TextView) region.getView().findViewById(R.id.tvAddressText)).getText().toString()));
        click(menu, R.id.aboutRelative);
        assertEquals(AboutMeActivity.class.getName(), next(menu));
    }

    @Test
    public void setFragmentShowsMembershipAndLinks() throws Exception {
        setting("system_auto_login", "false");
        String me = user(ME);
        paid(me, "3");
        loggedInAs(ME);
        deviceAt(39.915, 116.404);
        MainActivity main = launch(MainActivity.class);
        SetFragment set = new SetFragment();
        // commitNow attaches the fragment synchronously, so its view exists on the next line.
        main.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, set).commitNow();
        View v = set.getView();
        assertEquals("VIP用户", ((TextView) v.findViewById(R.id.user)).getText().toString());
        assertEquals(ME, ((TextView) v.findViewById(R.id.tvName)).getText().toString());
        assertEquals(PublicUtil.getVersionName(), ((TextView) v.findViewById(R.id.tvVersion)).getText().toString());
        click(v.findViewById(R.id.protocolRelative));
        assertEquals(AgreementActivity.class.getName(), next(main));
        click(v.findViewById(R.id.privacyPolicy));
        assertEquals(AgreementActivity.class.getName(), next(main));
        click(v.findViewById(R.id.aboutRelative));
        assertEquals(AboutMeActivity.class.getName(), next(main));
        click(v.findViewById(R.id.tvLogout));
        answer(1);
        assertEquals(LoginActivity.class.getName(), next(main));
        assertEquals("", CacheUtils.getUserPassword().getPassword());
    }
}
