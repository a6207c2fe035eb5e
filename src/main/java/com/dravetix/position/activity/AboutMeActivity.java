/*
 * Shows the app's about screen: the launcher icon taken from the installed package info, and the
 * version name looked up through the package manager with a "V" prefix (1.2.0 becomes V1.2.0).
 */
package com.dravetix.position.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravetix.position.R;
import com.dravetix.position.util.PublicUtil;

public class AboutMeActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void initView() {
        showBack();
        setTitle("关于我们");
        ImageView ivIcon = findViewById(R.id.ivIcon);
        ivIcon.setImageResource(PublicUtil.getAppInfo().applicationInfo.icon);
        TextView tvVersionName = findViewById(R.id.tvVersionName);
        // If the version lookup fails, for example with NameNotFoundException for an unknown
        // package, the error is only logged and the version text keeps whatever the layout gives
        // it.
        try {
            tvVersionName.setText("V" + getVersionName(this, getPackageName()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /*
     * @return 指定包名应用的版本名称
     */
    private String getVersionName(Context context, String mPackageName) throws Exception {
        // Flag 0 asks only for the basic package info, which already includes versionName.
        PackageManager manager = context.getPackageManager();
        PackageInfo info = manager.getPackageInfo(mPackageName, 0);
        return info.versionName;

    }

    @Override
    protected int layoutId() {
        return R.layout.activity_about_me;
    }
}
