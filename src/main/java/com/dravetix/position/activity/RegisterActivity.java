/*
 * Registration screen that checks a phone-number account and a password pair locally, then sends
 * them through RegisterInterface.loadRegister. The reply comes back as a RegisterResponseBean on
 * the event bus. registerEventBus treats result code "0" as success and closes the screen;
 * otherwise it shows the server's message. The agreement checkbox text carries two clickable
 * links, to the user agreement and the privacy policy, and registration is refused until the box
 * is ticked.
 */
package com.dravetix.position.activity;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravetix.position.R;
import com.dravetix.position.net.RegisterResponseBean;
import com.dravetix.position.net.requestInterface.RegisterInterface;
import com.dravetix.position.util.NetUtil;
import com.dravetix.position.util.PublicUtil;
import com.dravetix.position.util.ToastUtil;
import com.dravetix.position.util.ValidationUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class RegisterActivity extends BaseActivity {

    private EditText username_edt;
    private EditText password_edt;
    private EditText confirm_edt;
    private TextView tvNowLogin;
    /**
     * Trimmed input saved by register and read by loadRegister, so loadRegister only has values
     * after register has filled them.
     */
    private String username;
    private String password;
    private String confirmPwd;
    private CheckBox cbAgreement;

    @Override
    protected int layoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initView() {
        // Registered so that the registration reply reaches registerEventBus; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        setTitle("注册");
        showBack();
        initViews();
        initProtocol();
    }

    private void initViews() {
        username_edt = findViewById(R.id.account_edt);
        password_edt = findViewById(R.id.pwd_edt);
        confirm_edt = findViewById(R.id.con_edt);
        tvNowLogin = findViewById(R.id.tvNowLogin);
        cbAgreement = findViewById(R.id.cbAgreement);
        ((ImageView) findViewById(R.id.ivIcon)).setImageResource(PublicUtil.getAppInfo().applicationInfo.icon);
        // Both clicks go to this activity's onClick override.
        findViewById(R.id.ivRegister).setOnClickListener(this);
        tvNowLogin.setOnClickListener(this);
    }

    private void initProtocol() {
        SpannableStringBuilder protocol = new SpannableStringBuilder();
        protocol.append("同意《用户协议》和《隐私政策》");
        ClickableSpan userProtocol = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                AgreementActivity.startActivity(context, false);
            }
        };
        ClickableSpan privateProtocol = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                AgreementActivity.startActivity(context, true);
            }
        };
        // The indexes follow the fixed text: 同意 fills 0–1, 《用户协议》 spans 2–7 (end 8 exclusive), 和
        // sits at 8, and 《隐私政策》 runs from 9 to the end at 15. Changing the wording means moving
        // these numbers. The first link opens AgreementActivity with false, the second with true.
        protocol.setSpan(userProtocol, 2, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocol.setSpan(privateProtocol, 9, protocol.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        cbAgreement.setText(protocol);

        // The same ranges as the links, colored blue.
        protocol.setSpan(new ForegroundColorSpan(Color.parseColor("#005BDD")), 2, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocol.setSpan(new ForegroundColorSpan(Color.parseColor("#005BDD")), 9, protocol.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what lets taps on the ClickableSpans fire. The text is set again
        // afterwards so the displayed version includes the color spans.
        cbAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        cbAgreement.setText(protocol);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivRegister:
                register();
                break;
            case R.id.tvNowLogin:
                finish();
                break;
        }
    }

    private void register() {
        // Checks run in a fixed order and stop at the first failure, so the user sees one message
        // at a time.
        if (!NetUtil.isNetWorkAvailable(this)) {
            ToastUtil.showShort(this, "请连接网络");
            return;
        }
        username = username_edt.getText().toString().trim();
        password = password_edt.getText().toString().trim();
        confirmPwd = confirm_edt.getText().toString().trim();
        // The agreement box is checked before any field, so an unticked box hides every field
        // error.
        if (!cbAgreement.isChecked()) {
            ToastUtil.showShort(this, "请勾选同意《用户协议》与《隐私政策》");
            return;
        }
        if (TextUtils.isEmpty(username)) {
            ToastUtil.showShort(this, getString(R.string.username_not_null));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showShort(this, getString(R.string.password_not_null));
            return;
        }
        if (TextUtils.isEmpty(confirmPwd)) {
            ToastUtil.showShort(this, getString(R.string.confirm_password_not_null));
            return;
        }
        // Both passwords must be 6 to 16 characters after trimming; for example, "abc12" has
        // length 5 and fails here. An over-long confirmation reuses the password-length message.
        if (password.length() < 6) {
            ToastUtil.showShort(this, getString(R.string.password_less_than_6));
            return;
        }
        if (password.length() > 16) {
            ToastUtil.showShort(this, getString(R.string.password_length_not_16));
            return;
        }
        if (confirmPwd.length() < 6) {
            ToastUtil.showShort(this, getString(R.string.confirm_password_length_less_than_6));
            return;
        }
        if (confirmPwd.length() > 16) {
            ToastUtil.showShort(this, getString(R.string.password_length_not_16));
            return;
        }
        // The account must be a phone number; this is checked only after the length rules.
        if (!ValidationUtil.isPhone(username)) {
            ToastUtil.showShort(this, getString(R.string.username_only_input_phone));
            return;
        }
        if (ValidationUtil.hasSpecialCharacter(password)) {
            ToastUtil.showShort(this, getString(R.string.password_only_input_char_and_number));
            return;
        }
        if (ValidationUtil.hasSpecialCharacter(confirmPwd)) {
            ToastUtil.showShort(this, getString(R.string.confirm_password_input_char_and_number));
            return;
        }
        // Equality is tested last, once each password has passed the other checks on its own.
        if (!confirmPwd.equals(password)) {
            ToastUtil.showShort(this, getString(R.string.compare_password_error));
            return;
        }
        loadRegister();
    }

    private void loadRegister() {
        RegisterInterface.loadRegister(username, password);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void registerEventBus(RegisterResponseBean registerResponseBean) {
        // Putting the literal first avoids an exception when the result code is null.
        if ("0".equals(registerResponseBean.getHead().getResultCode())) {
            ToastUtil.showShort(this, "注册成功!");
            finish();
        } else {
            // On failure the screen stays open with the server's message so the user can try
            // again.
            ToastUtil.showShort(this, registerResponseBean.getHead().getResultMsg());
        }
    }
}
