/*
 * Shows the login form, fills it from cached credentials and submits at once when both a cached
 * username and password exist. Every submit goes through onLogin, which checks the network and
 * then the input, in a fixed order. When all checks pass, login shows a progress indicator and
 * hands the credentials to LoginInterface. The result arrives as a LoginResponseBean posted on
 * EventBus and delivered on the main thread to loginEventBus, which opens MainActivity when the
 * result code is "0". The EventBus subscription lasts from initView to onDestroy.
 */
package com.dravetix.position.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravetix.position.R;
import com.dravetix.position.net.LoginResponseBean;
import com.dravetix.position.net.net.CacheUtils;
import com.dravetix.position.net.requestInterface.LoginInterface;
import com.dravetix.position.util.NetUtil;
import com.dravetix.position.util.PublicUtil;
import com.dravetix.position.util.SharePreferenceUtils;
import com.dravetix.position.util.ToastUtil;
import com.dravetix.position.util.ValidationUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class LoginActivity extends BaseActivity {
    private EditText username_edt, password_edt;
    private String username, password;
    private TextView register;

    @Override
    protected void initView() {
        // Registered before initData, because initData may already start a login whose response
        // can only reach loginEventBus once this activity is a subscriber.
        EventBus.getDefault().register(this);
        setTitle("登录");
        // initViews must run before initData, which writes into the edit texts it looks up.
        initViews();
        initData();
    }

    private void initData() {
        username = CacheUtils.getUserPassword().getUserName();
        password = CacheUtils.getUserPassword().getPassword();
        username_edt.setText(username);
        password_edt.setText(password);
        // Auto-login needs both cached values. onLogin reads the fields again, so the cached
        // values pass the same checks as typed ones.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            onLogin();
        }
    }

    private void initViews() {
        username_edt = findViewById(R.id.account_edt);
        password_edt = findViewById(R.id.pwd_edt);
        register = findViewById(R.id.tvNowLogin);
        ImageView icon = findViewById(R.id.ivIcon);
        icon.setImageResource(PublicUtil.getAppInfo().applicationInfo.icon);

        findViewById(R.id.ivLogin).setOnClickListener(this);
        register.setOnClickListener(this);
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ivLogin:  //登录
                onLogin();
                break;

            case R.id.tvNowLogin:
                // The flag is read from preferences and defaults to false when absent, which
                // selects the plain registration screen over the SMS one.
                boolean need = (Boolean) SharePreferenceUtils.get("need_sms_verification_code", false);
                if (need) {
                    startActivity(new Intent(LoginActivity.this, RegisterSmsActivity.class));
                } else {
                    startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                }
                break;
        }
    }

    private void onLogin() {
        // The first failing check shows its toast and returns, so only one message appears. For
        // example, username "12345" fails the length check before the phone check runs, and a
        // 17-character password is rejected while 6 to 16 characters pass.
        if (!NetUtil.isNetWorkAvailable(this)) {
            ToastUtil.showShort(this, "请链接网络");
            return;
        }

        // The trimmed values are stored in the fields that login() sends, so surrounding spaces
        // are never submitted.
        username = username_edt.getText().toString().trim();
        password = password_edt.getText().toString().trim();

        if (TextUtils.isEmpty(username)) { //判断用户名是否为空
            ToastUtil.showShort(this, getString(R.string.username_not_null));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showShort(this, getString(R.string.password_not_null));
            return;
        }

        if (username.length() < 6) {
            ToastUtil.showShort(this, getString(R.string.username_less_than_6));
            return;
        }

        if (password.length() < 6) {
            ToastUtil.showShort(this, getString(R.string.password_less_than_6));
            return;
        }

        if (password.length() > 16) {
            ToastUtil.showShort(this, getString(R.string.password_length_not_16));
            return;
        }

        if (!ValidationUtil.isPhone(username)) {
            ToastUtil.showShort(this, getString(R.string.username_only_input_phone));
            return;
        }

        if (ValidationUtil.hasSpecialCharacter(password)) {
            ToastUtil.showShort(this, getString(R.string.password_only_input_char_and_number));
            return;
        }

        login();
    }

    private void login() {
        // The progress indicator shown here is hidden in loginEventBus for any response event,
        // successful or not.
        showProgress();
        LoginInterface.Login(username, password);
    }

    /**
     * 登录 EventBus
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void loginEventBus(LoginResponseBean event) {
        // A missing head skips both branches, so no toast is shown and only the progress indicator
        // is hidden.
        if (event.getHead() != null && ("0".equals(event.getHead().getResultCode()))) {
            hideKeyboard();
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else if (event.getHead() != null) {
            ToastUtil.showShort(this, event.getHead().getResultMsg());
            if ("用户名或密码错误".equals(event.getHead().getResultMsg())) {
                // The password is cleared only when the server's message exactly matches the
                // wrong-credentials text. Any other error leaves the field as typed.
                password_edt.setText(null);
            }
        }

        hideProgress();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
