/*
 * Shares the app with friends. It builds a QR code for the download link on a background thread.
 * When tapped, and after permission is granted, it shares that image, or shares the plain text
 * when the image is not ready.
 */
package com.dravetix.position.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.dravetix.position.R;
import com.dravetix.position.net.net.CacheUtils;
import com.dravetix.position.util.AppPhoneUtil;
import com.dravetix.position.util.PermissionUtil;
import com.dravetix.position.util.PublicUtil;
import com.dravetix.position.util.ZxingUtils;

public class ShareActivity extends BaseActivity {

    private TextView tvShare;
    Bitmap QRCodeBitmap;
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("分享好友");
        initData();
    }

    private void initData() {
        // Falls back to the app name when the config value is null or blank.
        url = CacheUtils.getLoginData().getConfig("app_download_url", "");
        if (url == null || url.trim().equals("")) {
            url = PublicUtil.getAppName();
        }

        //生成二维码图片
        showProgress();
        // Generation runs off the UI thread, and the progress indicator is hidden back on the UI
        // thread once it ends, even if the bitmap came back null.
        new Thread(() -> {
            QRCodeBitmap = ZxingUtils.createQRCodeBitmap(url, 400, 400, "UTF-8", "H", "1", Color.BLACK, Color.WHITE);
            runOnUiThread(this::hideProgress);
        }).start();
    }

    @Override
    protected void initView() {
        tvShare = findViewById(R.id.tvShare);
        tvShare.setOnClickListener(view -> PermissionUtil.requestPermission(ShareActivity.this, PermissionUtil.writeReadPermissionDescribe,
                PermissionUtil.writeReadPermission, new PermissionUtil.OnGrantedListener() {
                    @Override
                    public void onConsent() {
                        if (QRCodeBitmap != null) {
                            AppPhoneUtil.shareImg(context, "分享应用", QRCodeBitmap);
                        } else {
                            // Reached while the QR code is still being generated or if generation
                            // failed, so the link text is shared instead.
                            AppPhoneUtil.shareText(context, "分享应用", url);
                        }
                    }

                    @Override
                    public void onReject() {
                    }
                }));
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_share;
    }
}
