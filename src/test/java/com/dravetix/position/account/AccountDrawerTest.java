package com.dravetix.position.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.dravetix.position.AppTestBase;
import com.dravetix.position.R;
import com.dravetix.position.activity.LoginActivity;
import com.dravetix.position.activity.MainActivity;
import com.dravetix.position.location.CacheInteractor;
import com.dravetix.position.net.net.CacheUtils;
import com.dravetix.position.util.SharePreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Log out and delete the account from the main screen's drawer. */
public class AccountDrawerTest extends AppTestBase {

    private MainActivity openDrawer() {
        MainActivity main = launchMain();
        click(main, R.id.ivSlideBar); // the drawer slides in on drawing, which Robolectric does not do
        return main;
    }

    private static String started(Activity a) {
        // Takes the next start Robolectric recorded for the activity, consuming it. If nothing was
        // started, getComponent() is called on null and the test fails there.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void logoutClearsCredentialsAndPosition() throws Exception {
        // With the server's auto-login setting off, the drawer shows the logout entry. The next
        // test checks the opposite under reset()'s defaults.
        server.setting("system_auto_login", "false");
        user("13800138000");
        loggedInAs("13800138000");
        // Seeds a cached position and a save_time so the test can see logout put them back to
        // zero.
        new CacheInteractor(app).setLatitude(39.9);
        new CacheInteractor(app).setLongitude(116.4);
        SharePreferenceUtils.put("save_time", 1L);
        MainActivity main = openDrawer();
        View logout = main.findViewById(R.id.tvLogout);
        assertEquals(View.VISIBLE, logout.getVisibility());
        click(logout);
        assertEquals("确定退出登录？", dialogText());
        // Presses the confirm dialog's positive button. Logout finishes on the main looper, so the
        // assertions need no waitUntil.
        press(1);
        assertEquals("", CacheUtils.getUserPassword().getUserName());
        assertEquals("", CacheUtils.getUserPassword().getPassword());
        assertEquals(0, new CacheInteractor(app).getLatitude(), 0);
        assertEquals(0, new CacheInteractor(app).getLongitude(), 0);
        assertEquals(0L, SharePreferenceUtils.get("save_time", 0L));
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), started(main));
    }

    @Test
    public void logoutHiddenWhileServerAutoLogsIn() throws Exception {
        user("13800138000");
        loggedInAs("13800138000");
        assertEquals(View.GONE, openDrawer().findViewById(R.id.tvLogout).getVisibility());
    }

    @Test
    public void deleteAccountAsksPasswordAndLogsOut() throws Exception {
        user("13800138000");
        String other = user("13912345678");
        loggedInAs("13800138000");
        MainActivity main = openDrawer();
        click(main, R.id.tvDeleteAccount);
        // The first dialog is a confirmation. Its positive button opens the password-input dialog,
        // which is then the latest dialog.
        press(1);
        Dialog input = dialog();
        EditText password = input.findViewById(R.id.etName);
        // An empty password is refused locally with an immediate toast. The wrong password must go
        // to the server, so waitUntil polls for that answer while the input dialog stays open.
        click(input.findViewById(R.id.tvConfirm));
        assertEquals("密码不能为空", toast());
        password.setText("wrong1");
        click(input.findViewById(R.id.tvConfirm));
        waitUntil(() -> "密码错误".equals(toast()));
        assertTrue(input.isShowing());
        password.setText(PASSWORD);
        click(input.findViewById(R.id.tvConfirm));
        waitUntil(() -> "注销账号成功".equals(toast()));
        assertFalse(input.isShowing());
        assertEquals("", CacheUtils.getUserPassword().getUserName());
        assertEquals(LoginActivity.class.getName(), started(main));
        // the server has dropped the user: its password logs in no more, and the number is unregistered
        assertEquals("1", api("login", null, "userName", "13800138000", "password", PASSWORD)
                .getAsJsonObject("head").get("resultCode").getAsString());
        assertEquals(101, api("isNotFriend", other, "otherUserName", "13800138000").get("code").getAsInt());
    }

    @Test
    public void refusedTokenShowsToast() throws Exception {
        user("13800138000");
        loggedInAs("13800138000");
        server.reset(); // the server forgets the token the app holds
        // Launching main with the stale cached token makes the app's first request fail.
        // showedToast finds the message even if later toasts follow it.
        launchMain();
        waitUntil(() -> ShadowToast.showedToast("登录失效，请退出重新登录！"));
    }
}
