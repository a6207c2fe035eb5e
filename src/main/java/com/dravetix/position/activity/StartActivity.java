/*
 * Launch screen that takes the user from first-run consent to the right entry screen. protocol()
 * shows the privacy dialog until it has been accepted once, then initConfig() initialises app data
 * and analytics and requests the remote configuration. The ConfigEvent handler stores the SMS-code
 * flag and calls login(), which either goes straight to the login screen or submits the cached
 * credentials. The AutoLoginEventBus result is forwarded through the handler, which opens the main
 * or the login screen. Events arrive on the main thread while the activity is registered, from
 * initView until onDestroy.
 */
package com.dravetix.position.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.dravetix.position.R;
import com.dravetix.position.base.BaseApplication;
import com.dravetix.position.dialog.FirstProtocolDialog;
import com.dravetix.position.info.eventbus.AutoLoginEventBus;
import com.dravetix.position.info.eventbus.ConfigEvent;
import com.dravetix.position.net.net.CacheUtils;
import com.dravetix.position.net.requestInterface.WelecomeInterface;
import com.dravetix.position.util.PublicUtil;
import com.dravetix.position.util.SharePreferenceUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.Map;

public class StartActivity extends AppCompatActivity {

    private ProgressDialog loadingDialog;

    /**
     * Created without an explicit Looper, so it binds to the main thread that constructs the
     * activity. what 0 means there are no cached credentials and always opens the login screen;
     * what 1 carries the auto-login result in obj. Both cases report the device through
     * newDeviceUser before navigating, and both finish this screen.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    WelecomeInterface.newDeviceUser();

                    startActivity(new Intent(StartActivity.this, LoginActivity.class));
                    finish();
                    break;
                case 1:
                    WelecomeInterface.newDeviceUser();

                    AutoLoginEventBus eventBus = (AutoLoginEventBus) msg.obj;
                    // A null or unsuccessful result falls back to the login screen.
                    if (eventBus != null && eventBus.isSuccess()) {
                        startActivity(new Intent(StartActivity.this, MainActivity.class));
                    } else {
                        startActivity(new Intent(StartActivity.this, LoginActivity.class));
                    }
                    finish();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // initView registers for events before protocol() can trigger any request, so no response
        // is missed.
        initView();
        protocol();
    }

    //隐私政策
    private void protocol() {
        // Defaults to false, so the dialog appears on first launch and again after app data is
        // cleared.
        boolean isReadProtocol = (boolean) SharePreferenceUtils.get("is_read_protocol", false);
        if (!isReadProtocol) {
            FirstProtocolDialog policyDialog = new FirstProtocolDialog(this);
            policyDialog.setListener(new FirstProtocolDialog.ProtocolClickListener() {
                @Override
                public void onConsent() {
                    // Stored before continuing so that later launches skip the dialog.
                    SharePreferenceUtils.put("is_read_protocol", true);
                    initConfig();
                }

                @Override
                public void onReject() {
                    // Rejecting closes the launch screen without loading anything.
                    finish();
                }
            }).show();
        } else {
            initConfig();
        }
    }

    private void initConfig() {
        //展示loading框
        showProgress("", "加载配置中...", true);

        //app数据初始化
        BaseApplication.initData(getApplicationContext());

        //友盟初始化
        initUmeng(this);

        //获取配置信息
        WelecomeInterface.getConfig();
    }

    private void initUmeng(Context context) {
        String channel = PublicUtil.metadata("UMENG_CHANNEL");
        //360市场打包
        if ("360".equals(channel)) {
            // Channel "360" is reported as "q360"; every other channel is passed unchanged.
            channel = "q" + channel;
        }
        UMConfigure.init(context, PublicUtil.metadata("UMENG_APPKEY"), channel, UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        UMConfigure.setLogEnabled(false);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void configEventBus(ConfigEvent event) {
        hideProgress();
        // Types 0 and 1 only show a toast. The screen stays up with no navigation and the back key
        // is blocked, so the user has to reopen the app.
        if (event.getType() == 0) { //网络未打开，请打开网络重试
            Toast.makeText(this, "网络未打开，请打开网络重试", Toast.LENGTH_SHORT).show();
        } else if (event.getType() == 1) { //请求配置失败，请重新打开APP
            Toast.makeText(this, "请求配置失败，请重新打开App", Toast.LENGTH_SHORT).show();
        } else {
            Map<String, String> map = event.getMap();
            if (map != null && map.containsKey("need_sms_verification_code")) {
                // Boolean.parseBoolean yields true only for "true" in any letter case; any other
                // value, or a missing key, stores false.
                SharePreferenceUtils.put("need_sms_verification_code", Boolean.parseBoolean(event.getMap().get("need_sms_verification_code")));
            } else {
                SharePreferenceUtils.put("need_sms_verification_code", false);
            }
            login();
        }

    }

    private void login() {
        String userName = CacheUtils.getUserPassword().getUserName();
        String password = CacheUtils.getUserPassword().getPassword();
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            // Clears any queued what-0 message so that a repeated config event cannot navigate
            // twice.
            handler.removeMessages(0);
            handler.sendEmptyMessage(0);
        } else {
            //校验密码是否正确
            WelecomeInterface.Login(userName, password);
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void loginEventBus(AutoLoginEventBus eventBus) {
        // Drops a pending what-1 message so that only the latest login result is delivered; the
        // second removeMessages call repeats the same removal.
        handler.removeMessages(1);
        Message message = new Message();
        message.what = 1;
        message.obj = eventBus;
        handler.removeMessages(message.what);
        handler.sendMessage(message);
    }

    protected void initView() {
        EventBus.getDefault().register(this);
        TextView tvName = findViewById(R.id.tvName);
        tvName.setText(PublicUtil.getAppName());
        TextView tvVersionName = findViewById(R.id.tvVersionName);
        ImageView ivIcon = findViewById(R.id.ivIcon);
        ivIcon.setImageResource(PublicUtil.getAppInfo().applicationInfo.icon);
        tvVersionName.setText("V " + PublicUtil.getVersionName());
    }

    @Override
    protected void onDestroy() {
        destroyProgress();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    //启动页屏蔽返回键
    @Override
    public void onBackPressed() {
    }

    /**
     * Reuses one ProgressDialog across calls, updating its texts and calling show() only when it
     * is not already visible.
     */
    protected void showProgress(String title, String message, boolean cancelable) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
        }

        loadingDialog.setTitle(title);
        loadingDialog.setMessage(message);
        loadingDialog.setCancelable(cancelable);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    protected void hideProgress() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Dismisses and drops the dialog so that onDestroy does not leave a window attached to the
     * finished activity.
     */
    protected void destroyProgress() {
        hideProgress();
        loadingDialog = null;
    }

}
