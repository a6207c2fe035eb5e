/*
 * Covers RegisterActivity and RegisterSmsActivity. The tests check the agreement box, the order of
 * the field checks, and a registration followed by a refused duplicate. They also follow the
 * SMS-code countdown and the code check. Outcomes are confirmed on the backend by logging in
 * directly; the head's resultCode is expected to be "0" after an accepted login and "1" after a
 * refused one.
 */
package com.dravetix.position.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dravetix.position.AppTestBase;
import com.dravetix.position.R;
import com.dravetix.position.activity.RegisterActivity;
import com.dravetix.position.activity.RegisterSmsActivity;

import org.junit.Test;

import java.time.Duration;

/** Register, plainly and with an SMS code. */
public class RegisterTest extends AppTestBase {

    /**
     * Only sets the text; nothing is clicked.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void fill(Activity a, String phone, String password, String confirm) {
        type(a, R.id.account_edt, phone);
        type(a, R.id.pwd_edt, password);
        type(a, R.id.con_edt, confirm);
    }

    /**
     * Goes to the backend directly rather than through the app, so a registration can be confirmed
     * on the server side.
     */
    private static String loginCode(String phone, String password) throws Exception {
        return api("login", null, "userName", phone, "password", password)
                .getAsJsonObject("head").get("resultCode").getAsString();
    }

    @Test
    public void registerThenDuplicate() throws Exception {
        RegisterActivity register = launch(RegisterActivity.class);
        fill(register, "13800138000", "secret9", "secret9");
        // With the agreement box unchecked, registering is refused before any field is looked at.
        click(register, R.id.ivRegister);
        assertEquals("请勾选同意《用户协议》与《隐私政策》", toast());
        click(register, R.id.cbAgreement);
        // A confirmation that differs from an otherwise valid password gives the compare error.
        type(register, R.id.con_edt, "secret8");
        click(register, R.id.ivRegister);
        assertEquals(register.getString(R.string.compare_password_error), toast());
        type(register, R.id.con_edt, "secret9");
        click(register, R.id.ivRegister);
        waitUntil(register::isFinishing);
        assertEquals("注册成功!", toast());
        assertEquals("0", loginCode("13800138000", "secret9"));

        RegisterActivity again = launch(RegisterActivity.class);
        // The same number with a new password is refused: the screen stays open and the new
        // password does not log in.
        fill(again, "13800138000", "other12", "other12");
        ((CheckBox) again.findViewById(R.id.cbAgreement)).setChecked(true);
        click(again, R.id.ivRegister);
        waitUntil(() -> "该用户已注册".equals(toast()));
        assertFalse(again.isFinishing());
        assertEquals("1", loginCode("13800138000", "other12"));
    }

    /** Each input fails the check named and every later one, so it shows that the check runs first. */
    @Test
    public void registerChecksRunInOrder() {
        RegisterActivity r = launch(RegisterActivity.class);
        // Row 0 runs with the box unchecked. From row 1 on, each row fixes one more field, so the
        // next check fires: empty name, empty password, empty confirmation, short password,
        // 17-char password, short confirmation, long confirmation, the name "1" as a non-phone,
        // "!" in the password, and "!" in the confirmation.
        String[][] cases = {
                {"", "", "", "请勾选同意《用户协议》与《隐私政策》"},
                {"", "", "", r.getString(R.string.username_not_null)},
                {"1", "", "", r.getString(R.string.password_not_null)},
                {"1", "a!", "", r.getString(R.string.confirm_password_not_null)},
                {"1", "a!", "b", r.getString(R.string.password_less_than_6)},
                {"1", "a!345678901234567", "b", r.getString(R.string.password_length_not_16)},
                {"1", "a!3456", "b", r.getString(R.string.confirm_password_length_less_than_6)},
                {"1", "a!3456", "b!345678901234567", r.getString(R.string.password_length_not_16)},
                {"1", "a!3456", "b!3456", r.getString(R.string.username_only_input_phone)},
                {"13800138000", "a!3456", "b!3456", r.getString(R.string.password_only_input_char_and_number)},
                {"13800138000", "a23456", "b!3456", r.getString(R.string.confirm_password_input_char_and_number)},
        };
        for (int i = 0; i < cases.length; i++) {
            // A click toggles the box, so doing it only at row 1 leaves it checked for every later
            // row.
            if (i == 1) {
                click(r, R.id.cbAgreement);
            }
            fill(r, cases[i][0], cases[i][1], cases[i][2]);
            click(r, R.id.ivRegister);
            assertEquals(String.join("/", cases[i]), cases[i][3], toast());
        }
    }

    @Test
    public void registerWithSmsCode() throws Exception {
        RegisterSmsActivity r = launch(RegisterSmsActivity.class);
        TextView getCode = r.findViewById(R.id.tvGetSmsCode);
        type(r, R.id.account_edt, "1380013800");
        click(getCode);
        assertEquals("请输入正确的手机号码", toast());
        assertNull(server.lastSmsCode("1380013800"));

        type(r, R.id.account_edt, "13800138000");
        click(getCode);
        waitUntil(() -> "验证码已发送".equals(toast()));
        // The countdown starts at 90 seconds; idling the looper for 30 seconds of virtual time
        // brings it to 60.
        assertEquals("90秒", getCode.getText().toString());
        assertFalse(getCode.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("60秒", getCode.getText().toString());
        String code = server.lastSmsCode("13800138000");

        fill(r, "13800138000", "secret9", "secret9");
        click(r, R.id.cbAgreement);
        click(r, R.id.ivRegister);
        assertEquals(r.getString(R.string.sms_not_null), toast());
        // Chooses a six-digit code that is sure to differ from the real one.
        type(r, R.id.etSmsCode, code.equals("000000") ? "000001" : "000000");
        click(r, R.id.ivRegister);
        waitUntil(() -> "验证码错误".equals(toast()));
        assertFalse(r.isFinishing());
        // The rejected attempt left no account behind.
        assertEquals("1", loginCode("13800138000", "secret9"));

        // Another 60 seconds completes the 90-second countdown, so the button shows its retry text
        // and can be clicked again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新获取", getCode.getText().toString());
        assertTrue(getCode.isClickable());

        // The code sent earlier still registers after the countdown has ended.
        type(r, R.id.etSmsCode, code);
        click(r, R.id.ivRegister);
        waitUntil(r::isFinishing);
        assertEquals("注册成功!", toast());
        assertEquals("0", loginCode("13800138000", "secret9"));
    }
}
