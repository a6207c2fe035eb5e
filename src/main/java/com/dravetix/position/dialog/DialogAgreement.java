/*
 * Shows a large, non-cancelable dialog whose WebView displays either a bundled agreement page or a
 * remote privacy page, chosen by the type passed in. It reports accept or reject through a
 * listener and then dismisses itself. The constructor does all setup through init, so setListener
 * can be chained after construction and works as long as it runs before the user taps a button.
 */
package com.dravetix.position.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.dravetix.position.R;
import com.dravetix.position.activity.AgreementActivity;
import com.dravetix.position.util.PublicUtil;
import com.dravetix.position.util.ScreenUtils;

public class DialogAgreement extends Dialog implements View.OnClickListener {

    private Context context;
    private OnClickListener listener;
    /**
     * A type of 0 loads the local asset page and 1 loads the remote page. Any other value leaves
     * the WebView empty and the title unset.
     */
    private int type;

    public DialogAgreement setListener(OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    public DialogAgreement(Context context, int type) {
        super(context, R.style.mDialogTheme);
        this.context = context;
        this.type = type;
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_agreement);
        // Back presses cannot dismiss the dialog, so it closes only through the confirm and reject
        // buttons.
        setCancelable(false);
        Window window = getWindow();
        WindowManager.LayoutParams lp = null;
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            lp = window.getAttributes();
        }
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            lp = window.getAttributes();
        }
        if (lp != null) {
            // Sized to the screen width less 30dp and the screen height less 55dp, each converted
            // to pixels by ScreenUtils.
            lp.width = ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(context, 30);
            lp.height = ScreenUtils.getScreenHeight(context) - ScreenUtils.dp2px(context, 55);
            window.setAttributes(lp);
        }
        TextView tvTitle = findViewById(R.id.toolbar_title);
        // The toolbar's return icon is hidden, leaving the two buttons as the only way out.
        findViewById(R.id.ivReturn).setVisibility(View.GONE);
        findViewById(R.id.tvConfirm).setOnClickListener(this);
        findViewById(R.id.tvReject).setOnClickListener(this);
        WebView webView = findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        // webView.addJavascriptInterface(Object,名字,提供的接口)
        webView.addJavascriptInterface(new AgreementActivity.JsInterface(context,
                PublicUtil.getAppName(), PublicUtil.metadata("COMPANY_NAME"),
                PublicUtil.metadata("CUSTOMER_SERVICE_QQ")), "DuanZiObject");
        // 自适应屏幕大小，同比例缩放
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        settings.setDatabaseEnabled(true);
        settings.setGeolocationEnabled(true);  //设置定位权限
        // JavaScript is enabled so the page can call the object registered above under the name
        // DuanZiObject. That object is built from the app name and two values that
        // PublicUtil.metadata fetches by key.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        if (type == 0) {
            tvTitle.setText("用户协议");
            webView.loadUrl("file:///android_asset/protocol.html");
        } else if (type == 1) {
            tvTitle.setText("隐私政策");
            // The remote page gets the app name and the same two metadata values as the query
            // parameters n, gs and qq.
            webView.loadUrl("https://api.privacy.example/xbqstatic/privacy/dingwei.html?n="
                    + PublicUtil.getAppName() + "&gs=" + PublicUtil.metadata("COMPANY_NAME") + "&qq=" + PublicUtil.metadata("CUSTOMER_SERVICE_QQ"));
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons call the listener first, when one is set, and then dismiss, so the listener
        // runs while the dialog is still showing.
        switch (v.getId()) {
            case R.id.tvConfirm:
                if (this.listener != null) {
                    this.listener.onOk();
                }
                dismiss();
                break;
            case R.id.tvReject:
                if (this.listener != null) {
                    this.listener.onCancel();
                }
                dismiss();
                break;
        }
    }

    /**
     * Callback for the two buttons: onOk for confirm and onCancel for reject.
     */
    public interface OnClickListener {

        void onOk();

        void onCancel();
    }
}
