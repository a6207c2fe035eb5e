/*
 * Tests StartActivity. On first start it shows a FirstProtocolDialog whose two links open
 * AgreementActivity and whose buttons accept or refuse. Accepting stores the consent, loads the
 * server config into preferences, creates number_attribution.db and moves on to login. Once
 * consent is stored, the saved credentials decide between MainActivity and LoginActivity. With no
 * network, or an unreachable config URL, the screen stays open with a toast.
 */
package com.dravetix.position.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.dravetix.position.AppTestBase;
import com.dravetix.position.R;
import com.dravetix.position.activity.AgreementActivity;
import com.dravetix.position.activity.LoginActivity;
import com.dravetix.position.activity.MainActivity;
import com.dravetix.position.activity.StartActivity;
import com.dravetix.position.dialog.FirstProtocolDialog;
import com.dravetix.position.net.net.CacheUtils;
import com.dravetix.position.util.SharePreferenceUtils;

import org.junit.Test;

/** The splash screen, its privacy consent, the server config and the auto-login. */
public class StartTest extends AppTestBase {

    private static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void consentLoadsConfigAndGoesToLogin() throws Exception {
        server.setting("need_sms_verification_code", "true");
        StartActivity start = launch(StartActivity.class);
        assertEquals("V 1.0.0", ((TextView) start.findViewById(R.id.tvVersionName)).getText().toString());
        assertTrue(dialog() instanceof FirstProtocolDialog);
        Spanned text = (Spanned) ((TextView) dialog().findViewById(R.id.tvContent)).getText();
        // The two clickable spans are expected in text order. substring(6*i, 6*i+6) takes
        // characters 0 to 5 for the first link and 6 to 11 for the second.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        for (int i = 0; i < 2; i++) {
            assertEquals("《用户协议》《隐私政策》".substring(6 * i, 6 * i + 6),
                    text.subSequence(text.getSpanStart(links[i]), text.getSpanEnd(links[i])).toString());
            links[i].onClick(null);
            Intent agreement = shadowOf(start).getNextStartedActivity();
            assertEquals(AgreementActivity.class.getName(), agreement.getComponent().getClassName());
            // Only the second link (i == 1) sets isPrivacy to true.
            assertEquals(i == 1, agreement.getBooleanExtra("isPrivacy", false));
        }
        // Accepting sends the config request, and the activity finishes only once the answer
        // arrives, hence waitUntil.
        click(dialog().findViewById(R.id.tvPrimary));
        waitUntil(start::isFinishing);
        assertTrue((Boolean) SharePreferenceUtils.get("is_read_protocol", false));
        // The server setting made at the top of the test reaches the preferences through the
        // config answer.
        assertTrue((Boolean) SharePreferenceUtils.get("need_sms_verification_code", false));
        assertTrue(app.getDatabasePath("number_attribution.db").exists());
        assertEquals(LoginActivity.class.getName(), started(start));
    }

    @Test
    public void refuseClosesAndAsksAgainNextTime() {
        StartActivity start = launch(StartActivity.class);
        // Refusing finishes the screen at once without storing consent, so the next launch shows
        // the dialog again.
        click(dialog().findViewById(R.id.tvSecondary));
        assertTrue(start.isFinishing());
        assertFalse((Boolean) SharePreferenceUtils.get("is_read_protocol", false));
        assertTrue(launch(StartActivity.class) != null && dialog() instanceof FirstProtocolDialog
                && dialog().isShowing());
    }

    @Test
    public void savedCredentialsLogInByThemselves() throws Exception {
        // With consent already stored, the dialog is skipped and the screen goes straight to
        // config and auto-login.
        SharePreferenceUtils.put("is_read_protocol", true);
        user("13800138000");
        CacheUtils.setUserNamePassword("13800138000", PASSWORD);
        StartActivity start = launch(StartActivity.class);
        waitUntil(start::isFinishing);
        assertEquals(MainActivity.class.getName(), started(start));
        assertEquals("13800138000", CacheUtils.getLoginData().getUserName());
        // reset() leaves the SMS setting false on the server. The read uses a default of true, so
        // a stored false from the config answer is needed to pass.
        assertFalse((Boolean) SharePreferenceUtils.get("need_sms_verification_code", true));

        CacheUtils.setUserNamePassword("13800138000", "wrong1"); // the password was changed elsewhere
        // Same user with a wrong saved password: the auto-login is refused and the app goes to
        // LoginActivity.
        start = launch(StartActivity.class);
        waitUntil(start::isFinishing);
        assertEquals(LoginActivity.class.getName(), started(start));
    }

    @Test
    public void noNetworkOrNoConfigStaysWithToast() throws Exception {
        SharePreferenceUtils.put("is_read_protocol", true);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored in the second half of the test.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Without an active network the toast appears during launch itself and the activity stays
        // open.
        shadowOf(cm).setActiveNetworkInfo(null);
        StartActivity start = launch(StartActivity.class);
        assertEquals("网络未打开，请打开网络重试", toast());
        assertFalse(start.isFinishing());

        // network back, but the server does not answer the config request
        shadowOf(cm).setActiveNetworkInfo(online);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("API_BASE_URL", "http://localhost:" + PORT + "/gone/");
        start = launch(StartActivity.class);
        waitUntil(() -> "请求配置失败，请重新打开App".equals(toast()));
        assertFalse(start.isFinishing());
    }
}
