/*
 * Exercises LoginActivity. A wrong password keeps the name and clears the password field, and a
 * name with surrounding spaces still logs in and is cached trimmed. Saved credentials log in
 * without input, and the register link follows a stored SMS flag. The input checks fire in a fixed
 * order, with the no-network check ahead of them all. Text goes straight into the EditTexts, and
 * AppTestBase's click idles the main looper after pressing login.
 */
package com.dravetix.position.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.dravetix.position.AppTestBase;
import com.dravetix.position.R;
import com.dravetix.position.activity.LoginActivity;
import com.dravetix.position.activity.MainActivity;
import com.dravetix.position.activity.RegisterActivity;
import com.dravetix.position.activity.RegisterSmsActivity;
import com.dravetix.position.net.net.CacheUtils;
import com.dravetix.position.util.SharePreferenceUtils;

import org.junit.Test;

/** The login screen. */
public class LoginTest extends AppTestBase {

    private static String started(Activity a) {
        // Returns the class name of the next activity start recorded for this activity and removes
        // it from the record.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private static void type(LoginActivity login, String name, String password) {
        ((EditText) login.findViewById(R.id.account_edt)).setText(name);
        ((EditText) login.findViewById(R.id.pwd_edt)).setText(password);
        // Every call presses login, so each type() is a full attempt, and toast() then reads the
        // latest toast.
        click(login, R.id.ivLogin);
    }

    @Test
    public void logInWithPasswordWrongPasswordIsCleared() throws Exception {
        user("13800138000");
        user("13912345678");
        LoginActivity login = launch(LoginActivity.class);
        type(login, "13912345678", "abc124");
        waitUntil(() -> "用户名或密码错误".equals(toast()));
        assertEquals("13912345678", ((EditText) login.findViewById(R.id.account_edt)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.pwd_edt)).getText().toString());
        assertFalse(login.isFinishing());

        // The spaces must be trimmed, since both caches are compared with the bare number
        // afterwards.
        type(login, " 13912345678 ", PASSWORD);
        waitUntil(login::isFinishing);
        assertEquals(MainActivity.class.getName(), started(login));
        assertEquals("13912345678", CacheUtils.getUserPassword().getUserName());
        assertEquals("13912345678", CacheUtils.getLoginData().getUserName());
    }

    @Test
    public void savedCredentialsLogInByThemselves() throws Exception {
        user("13800138000");
        // The credentials are stored before launch, so the screen logs in by itself on start and
        // finishes toward MainActivity.
        CacheUtils.setUserNamePassword("13800138000", PASSWORD);
        LoginActivity login = launch(LoginActivity.class);
        waitUntil(login::isFinishing);
        assertEquals(MainActivity.class.getName(), started(login));
    }

    @Test
    public void registerLinkFollowsStoredSmsFlag() {
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.tvNowLogin);
        assertEquals(RegisterActivity.class.getName(), started(login));
        // The flag is read at click time, not at launch: the same activity now opens
        // RegisterSmsActivity.
        SharePreferenceUtils.put("need_sms_verification_code", true);
        click(login, R.id.tvNowLogin);
        assertEquals(RegisterSmsActivity.class.getName(), started(login));
    }

    /** Each input fails the check named and every later one, so it shows that the check runs first. */
    @Test
    public void checksRunInOrder() {
        LoginActivity login = launch(LoginActivity.class);
        // Each row passes every earlier check and fails exactly one: empty name, then empty
        // password, then the 5-digit name's length, then the 2-char password's length, then a
        // 17-char password over 16, then a name not shaped like a phone number, and finally a
        // password containing "!".
        String[][] cases = {
                {"", "", login.getString(R.string.username_not_null)},
                {"12345", "", login.getString(R.string.password_not_null)},
                {"12345", "a!", login.getString(R.string.username_less_than_6)},
                {"1234567", "a!", login.getString(R.string.password_less_than_6)},
                {"1234567", "a!345678901234567", login.getString(R.string.password_length_not_16)},
                {"23800138000", "a!3456", login.getString(R.string.username_only_input_phone)},
                {"13800138000", "abc12!", login.getString(R.string.password_only_input_char_and_number)},
        };
        for (String[] c : cases) {
            type(login, c[0], c[1]);
            assertEquals(c[0] + "/" + c[1], c[2], toast());
        }
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network even empty fields get the network toast, so the connectivity
        // check runs before every field check, and no activity is started.
        shadowOf(cm).setActiveNetworkInfo(null);
        type(login, "", "");
        assertEquals("请链接网络", toast());
        assertTrue(shadowOf(login).getNextStartedActivity() == null);
    }
}
