/*
 * Settings screen that shows the account name, the VIP or regular user label and the app version,
 * with entries for the about page, the user agreement, the privacy policy and logout. onClick
 * routes taps by view id, and logout asks for confirmation before clearing stored credentials and
 * cached coordinates and opening the login screen. initData sets the status label and is run again
 * when a REQUEST_PAY result comes back OK.
 */
package com.dravetix.position.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravetix.position.R;
import com.dravetix.position.activity.AboutMeActivity;
import com.dravetix.position.activity.AgreementActivity;
import com.dravetix.position.activity.LoginActivity;
import com.dravetix.position.base.BaseApplication;
import com.dravetix.position.base.BaseFragment;
import com.dravetix.position.dialog.DialogTextViewBuilder;
import com.dravetix.position.location.CacheInteractor;
import com.dravetix.position.net.net.CacheUtils;
import com.dravetix.position.util.PublicUtil;
import com.dravetix.position.util.SharePreferenceUtils;
import com.dravetix.position.util.ValidationUtil;

public class SetFragment extends BaseFragment {

    /**
     * Request code that onActivityResult checks before refreshing the VIP label.
     */
    public static final int REQUEST_PAY = 2002;
    private RelativeLayout aboutRelative;
    private RelativeLayout protocolRelative;
    private TextView       user;
    private TextView       tvLogout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set, container, false);
        initView(view);
        initData();
        return view;
    }

    public void initData() {
        // The status is read only when initData runs, so the label stays unchanged until the next
        // call.
        user.setText(ValidationUtil.isVIP() ? "VIP用户" : "普通用户");
    }

    public void initView(View view) {
        user = view.findViewById(R.id.user);
        protocolRelative = view.findViewById(R.id.protocolRelative);
        aboutRelative = view.findViewById(R.id.aboutRelative);
        tvLogout = view.findViewById(R.id.tvLogout);
        protocolRelative.setOnClickListener(this);
        aboutRelative.setOnClickListener(this);
        tvLogout.setOnClickListener(this);
        view.findViewById(R.id.privacyPolicy).setOnClickListener(this);
        TextView tvName = view.findViewById(R.id.tvName);
        tvName.setText(CacheUtils.getUserPassword().getUserName());
        TextView tvVersion = view.findViewById(R.id.tvVersion);
        tvVersion.setText(PublicUtil.getVersionName());
        // The logout entry is shown only when auto-login is off; with the key unset the default of
        // true hides it.
        boolean autoLogin = CacheUtils.getLoginData().getConfigBoolean("system_auto_login", true);
        tvLogout.setVisibility(autoLogin ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent;
        switch (v.getId()) {
            case R.id.aboutRelative:
                intent = new Intent(context, AboutMeActivity.class);
                startActivity(intent);
                break;
            case R.id.protocolRelative:
                // The boolean picks the page: false opens the user agreement, true the privacy
                // policy.
                AgreementActivity.startActivity(context, false);
                break;
            case R.id.privacyPolicy:
                AgreementActivity.startActivity(context, true);
                break;
            case R.id.tvLogout:
                logoutDialog();
                break;
        }
    }

    private void logoutDialog() {
        new DialogTextViewBuilder.Builder(context, "退出", "确定退出登录？", "退出")
                .twoButton("取消")
                .listener(new DialogTextViewBuilder.DialogOnClickListener() {
                    @Override
                    public void oneClick() {
                        // Confirming exits, stores empty credentials, resets the cached
                        // coordinates to 0.0 and removes the saved time before opening the login
                        // screen.
                        BaseApplication.exitApp();
                        CacheUtils.setUserNamePassword("", "");
                        CacheInteractor cache = new CacheInteractor(context);
                        cache.setLatitude(0.0);
                        cache.setLongitude(0.0);
                        SharePreferenceUtils.remove("save_time");
                        startActivity(new Intent(context, LoginActivity.class));
                    }

                    @Override
                    public void twoClick() {

                    }
                }).build(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a REQUEST_PAY result with RESULT_OK refreshes the status label; any other result
        // leaves it as it was.
        if(requestCode == REQUEST_PAY && resultCode == Activity.RESULT_OK) {
            initData();
        }
    }
}
