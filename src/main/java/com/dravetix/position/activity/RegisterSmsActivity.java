/*
 * Registers a new account with a phone number, an SMS code and a password. initView subscribes the
 * activity to EventBus and builds the views. The 'get code' button and the register button only
 * fire requests through RegisterInterface, and their outcomes come back to the two @Subscribe
 * methods on the main thread. A successful code send starts a 90-second countdown that locks the
 * 'get code' button, and a registration result code of "0" closes the screen. onDestroy cancels
 * the countdown and unsubscribes, pairing with the registration in initView.
 */
package com.dravetix.position.activity;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravetix.position.R;
import com.dravetix.position.info.eventbus.SendSmsCodeEvent;
import com.dravetix.position.net.RegisterResponseBean;
import com.dravetix.position.net.net.ApiResponse;
import com.dravetix.position.net.requestInterface.RegisterInterface;
import com.dravetix.position.util.NetUtil;
import com.dravetix.position.util.PublicUtil;
import com.dravetix.position.util.ToastUtil;
import com.dravetix.position.util.ValidationUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class RegisterSmsActivity extends BaseActivity {

    /**
     * Created once in initViews and started on each successful code send; cancelled and cleared in
     * onDestroy.
     */
    private SmsCountDownTimer mCountDownTimer;

    private EditText username_edt, password_edt, confirm_edt, etSmsCode;
    private CheckBox cbAgreement;

    private TextView tvGetSmsCode;
    /**
     * Trimmed copies of the form fields, filled by register() and read by loadRegister().
     */
    private String username, smsCode, password, confirmPwd;

    private TextView tvNowLogin;

    @Override
    protected void initView() {
        // Registration has to come before any request so that the response events reach the
        // subscribers below; it is undone in onDestroy.
        EventBus.getDefault().register(this);
        setTitle("注册");
        showBack();
        initViews();
        initProtocol();
    }

    private void initViews() {
        // 90 * 1000 ms in total with a tick every 1000 ms, so the button counts down from about 90
        // seconds.
        mCountDownTimer = new SmsCountDownTimer(90 * 1000, 1000);
        username_edt = findViewById(R.id.account_edt);
        etSmsCode = findViewById(R.id.etSmsCode);
        tvGetSmsCode = findViewById(R.id.tvGetSmsCode);
        password_edt = findViewById(R.id.pwd_edt);
        confirm_edt = findViewById(R.id.con_edt);
        tvNowLogin = findViewById(R.id.tvNowLogin);
        cbAgreement = findViewById(R.id.cbAgreement);
        ImageView ivIcon = findViewById(R.id.ivIcon);

        // Shows the launcher icon of the installed app package.
        ivIcon.setImageResource(PublicUtil.getAppInfo().applicationInfo.icon);

        findViewById(R.id.ivRegister).setOnClickListener(this);
        tvGetSmsCode.setOnClickListener(this);
        tvNowLogin.setOnClickListener(this);
    }

    private void initProtocol() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The span offsets below are tied to this text: 《用户协议》 covers indices 2 to 7, '和' is index
        // 8, and 《隐私政策》 runs from 9 to the end (length 15). Changing the wording means recomputing
        // them.
        builder.append("同意《用户协议》和《隐私政策》");
        ClickableSpan userProtocol = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // false opens the user agreement; the privacy span below passes true.
                AgreementActivity.startActivity(context, false);
            }
        };
        ClickableSpan privateProtocol = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                AgreementActivity.startActivity(context, true);
            }
        };
        //设置协议部分字段点击事件
        builder.setSpan(userProtocol, 2, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // End offset 8 is exclusive, so the joining character at index 8 stays unclickable.
        builder.setSpan(privateProtocol, 9, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        cbAgreement.setText(builder);

        //设置高亮部分字段
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#005BDD")), 2, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#005BDD")), 9, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //有了这句协议部分才会有点击处理
        cbAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        cbAgreement.setText(builder);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivRegister:
                register();
                break;
            case R.id.tvGetSmsCode:
                // The number is read untrimmed here, whereas register() trims it before
                // validating.
                String phone = username_edt.getText().toString();
                if (!ValidationUtil.isPhone(phone)) {
                    ToastUtil.show(context, "请输入正确的手机号码", Toast.LENGTH_SHORT);
                } else {
                    // No countdown starts yet; it starts only when sendSmsEventBus receives a
                    // successful response.
                    RegisterInterface.sendSms(phone);
                }
                break;
            case R.id.tvNowLogin:
                // Finishing returns to the previous screen in the back stack.
                finish();
                break;
        }
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure, so the user sees one toast
     * at a time. For example, password "abc12" with every other field filled passes the empty
     * checks and stops at the length check with password_less_than_6. Both passwords must be 6 to
     * 16 characters inclusive after trimming.
     */
    private void register() {
        // The network is checked before the fields are read, so an offline tap leaves the stored
        // fields unchanged.
        if (!NetUtil.isNetWorkAvailable(this)) {
            ToastUtil.showShort(this, "请连接网络");
            return;
        }
        username = username_edt.getText().toString().trim();
        password = password_edt.getText().toString().trim();
        confirmPwd = confirm_edt.getText().toString().trim();
        smsCode = etSmsCode.getText().toString().trim();

        // The agreement must be ticked before any field content is judged.
        if (!cbAgreement.isChecked()) {
            ToastUtil.showShort(this, "请勾选同意《用户协议》与《隐私政策》");
            return;
        }

        if (TextUtils.isEmpty(username)) {
            ToastUtil.showShort(this, this.getString(R.string.username_not_null));
            return;
        }

        if (TextUtils.isEmpty(smsCode)) {
            ToastUtil.showShort(this, this.getString(R.string.sms_not_null));
            return;
        }

        if (TextUtils.isEmpty(password)) {
            ToastUtil.showShort(this, this.getString(R.string.password_not_null));
            return;
        }

        if (TextUtils.isEmpty(confirmPwd)) {
            ToastUtil.showShort(this, this.getString(R.string.confirm_password_not_null));
            return;
        }

        if (password.length() < 6) {
            ToastUtil.showShort(this, this.getString(R.string.password_less_than_6));
            return;
        }

        if (password.length() > 16) {
            ToastUtil.showShort(this, this.getString(R.string.password_length_not_16));
            return;
        }

        if (confirmPwd.length() < 6) {
            ToastUtil.showShort(this, this.getString(R.string.confirm_password_length_less_than_6));
            return;
        }

        if (confirmPwd.length() > 16) {
            ToastUtil.showShort(this, this.getString(R.string.password_length_not_16));
            return;
        }

        // Phone format is checked only after all emptiness and length checks have passed.
        if (!ValidationUtil.isPhone(username)) {
            ToastUtil.showShort(this, this.getString(R.string.username_only_input_phone));
            return;
        }

        if (ValidationUtil.hasSpecialCharacter(password)) {
            ToastUtil.showShort(this, this.getString(R.string.password_only_input_char_and_number));
            return;
        }

        if (ValidationUtil.hasSpecialCharacter(confirmPwd)) {
            ToastUtil.showShort(this, this.getString(R.string.confirm_password_input_char_and_number));
            return;
        }

        // The comparison happens after trimming, so surrounding spaces in either field do not
        // cause a mismatch.
        if (!confirmPwd.equals(password)) {
            ToastUtil.showShort(this, this.getString(R.string.compare_password_error));
            return;
        }

        loadRegister();
    }

    private void loadRegister() {
        // Uses the member fields set by the last full pass of register().
        RegisterInterface.loadSmsCodeRegister(username, password, smsCode);
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_register_sms;
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks that would otherwise keep writing to tvGetSmsCode after
        // the activity is gone.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void registerEventBus(RegisterResponseBean registerBean) {
        // The literal comes first in equals, so a null result code counts as failure instead of
        // throwing.
        if ("0".equals(registerBean.getHead().getResultCode())) {
            ToastUtil.showShort(this, "注册成功!");
            finish();
        } else {
            ToastUtil.showShort(this, registerBean.getHead().getResultMsg());
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void sendSmsEventBus(SendSmsCodeEvent event) {
        // A null event is ignored. A failed response shows the server message and leaves the
        // button clickable.
        if (event != null) {
            ApiResponse apiResponse = event.getApiResponse();
            if (apiResponse.success()) {
                ToastUtil.show(context, "验证码已发送", Toast.LENGTH_SHORT);
                // The button stays disabled for the whole countdown, because each tick turns its
                // clicks off.
                mCountDownTimer.start();
            } else {
                ToastUtil.show(context, apiResponse.getMessage(), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Drives the countdown label of tvGetSmsCode and reaches the outer views through the
     * inner-class reference to the activity.
     */
    private class SmsCountDownTimer extends CountDownTimer {

        public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        //每隔countDownInterval毫秒会回调一次onTick()方法
        @Override
        public void onTick(long millisUntilFinished) {
            tvGetSmsCode.setClickable(false);
            // Integer division truncates: 45300 ms left shows "45秒".
            tvGetSmsCode.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            // The label means 'get again'; clicks are restored only here, after the full period.
            tvGetSmsCode.setText("重新获取");
            tvGetSmsCode.setClickable(true);
        }
    }

}
