/*
 * Shows either the privacy policy or the user agreement in a WebView, chosen by the isPrivacy
 * extra that startActivity sets. The privacy policy is a remote page that receives the app name,
 * company name and customer-service QQ from app metadata in its query string. The agreement is a
 * bundled asset file. The same three values are exposed to the page's scripts through JsInterface
 * under the name DuanZiObject. The confirm button's enabled state follows the checkbox, and the
 * button only closes the screen.
 */
package com.dravetix.position.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatCheckBox;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.dravetix.position.R;
import com.dravetix.position.util.PublicUtil;

public class AgreementActivity extends BaseActivity {

    private boolean isPrivacy;

    public static void startActivity(Context mContext,boolean isPrivacy) {
        Intent intent = new Intent(mContext, AgreementActivity.class);
        intent.putExtra("isPrivacy", isPrivacy);
        mContext.startActivity(intent);
    }

    @Override
    protected void initView() {
        showBack();
        if (getIntent() != null) {
            // Without the intent or the extra, isPrivacy stays false and the user agreement is
            // shown.
            isPrivacy = getIntent().getBooleanExtra("isPrivacy", false);
        }
        if (isPrivacy) {
            setTitle("隐私政策");
        } else {
            setTitle("用户协议");
        }

        AppCompatCheckBox cbProtocol = findViewById(R.id.cbProtocol);
        Button button = findViewById(R.id.bt_ok);
        // Only changes to the checkbox update the button, so its starting state comes from the
        // layout.
        cbProtocol.setOnCheckedChangeListener((buttonView, isChecked) -> button.setEnabled(isChecked));
        button.setOnClickListener(v -> AgreementActivity.this.finish());

        WebView webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // The bridge is added before loadUrl so it already exists when the page's scripts first
        // run. Scripts reach it by the name given as the second argument.
        webView.addJavascriptInterface(new JsInterface(AgreementActivity.this, PublicUtil.getAppName(),
            PublicUtil.metadata("COMPANY_NAME"),PublicUtil.metadata("CUSTOMER_SERVICE_QQ")), "DuanZiObject");
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setGeolocationEnabled(true);
        // JavaScript has to be enabled, or the page cannot call the bridge methods.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        if (isPrivacy) {
            // The remote page gets the same three values as the query parameters n, gs and qq.
            webView.loadUrl("https://docs.example/privacy/policy.html?n="+
                PublicUtil.getAppName()+"&gs="+PublicUtil.metadata("COMPANY_NAME")+"&qq="+PublicUtil.metadata("CUSTOMER_SERVICE_QQ"));
        } else {
            webView.loadUrl("file:///android_asset/protocol.html");
        }
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_agreement;
    }

    public static class JsInterface {

        private Context mContext;
        private String appName, companyName, qq;

        public JsInterface(Context context,String appName, String companyName,String qq) {
            this.mContext = context;
            this.appName = appName;
            this.companyName = companyName;
            this.qq = qq;
        }

        @JavascriptInterface
        public String getAppName() {
            return appName;
        }

        @JavascriptInterface
        public String getCompanyName() {
            return companyName;
        }

        @JavascriptInterface
        public String getKeFuQQ() {
            return qq;
        }
    }
}
