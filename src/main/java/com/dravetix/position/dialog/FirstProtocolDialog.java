/*
 * Shows a consent dialog that the back key and outside taps cannot cancel. It is 80% of the screen
 * width, and its body text names the app and has two tappable links that open AgreementActivity,
 * one passing false and one passing true. The caller sets a ProtocolClickListener through the
 * chainable setListener. Tapping tvPrimary or tvSecondary closes the dialog and then calls
 * onConsent or onReject on that listener. Static helpers give the screen size in pixels and
 * convert dp to px.
 */
package com.dravetix.position.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dravetix.position.R;
import com.dravetix.position.activity.AgreementActivity;
import com.dravetix.position.util.PublicUtil;

public class FirstProtocolDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    /**
     * Set through setListener; onClick calls it once for each button tap, after dismissing the
     * dialog.
     */
    private ProtocolClickListener listener;

    public FirstProtocolDialog(Context context) {
        super(context, R.style.dialog_translation);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        this.setContentView(R.layout.dialog_first_protocol);
        // Back presses and outside taps cannot close the dialog, so the user leaves it through the
        // two buttons.
        this.setCancelable(false);
        Window dialogWindow = this.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // Width is 80% of the display width in pixels, e.g. 1080 px gives 864, while the
            // height follows the layout content.
            lp.width = (int) (getScreenWidth(mContext) * 0.8);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
        }
        TextView title = findViewById(R.id.tvTitle);
        TextView content = findViewById(R.id.tvContent);
        // Fake bold makes the paint draw the title bold without needing a bold typeface, and
        // postInvalidate requests a redraw with it.
        title.getPaint().setFakeBoldText(true);
        title.postInvalidate();

        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        String appName = PublicUtil.getAppName();
        spannableString.append("欢迎您使用" + appName + "，请您充分阅读并理解\n《用户协议》和《隐私政策》，点击同意按钮表示您同意以上协议\n" +
                "1、首页功能中需获取定位权限，用于显示实时位置经纬度；\n2、分享App功能中需获取文件读取权限，用于分享二维码给好友；\n" +
                "3、我们不会从第三方获取、共享或对外提供您的信息；");
        // The user agreement link passes false to AgreementActivity, while the privacy link below
        // passes true.
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                AgreementActivity.startActivity(mContext, false);
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                AgreementActivity.startActivity(mContext, true);
            }
        };
        // Offsets of 《用户协议》 and 《隐私政策》 within the text, shifted by the app name length
        int start1 = appName.length() + 16;
        int end1 = start1 + 6;
        // The text before the newline is 16 characters plus the app name, and each bracketed title
        // is 6 characters. With a 4-character name, link one spans 20 to 26, and after the single
        // joining character link two spans 27 to 33.
        spannableString.setSpan(clickableSpan1, start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int start2 = appName.length() + 23;
        int end2 = start2 + 6;
        spannableString.setSpan(clickableSpan2, start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setText(spannableString);
        // Length + 45 is where the link-two end (length + 29) plus the 16-character consent
        // sentence lands, so black stops just before that sentence's newline. The blue spans then
        // mark the two link ranges.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), 0, appName.length() + 45, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#0000FF")), start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#0000FF")), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod routes taps on the text to the ClickableSpans; without it the links
        // would not react.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        content.setText(spannableString);

        findViewById(R.id.tvPrimary).setOnClickListener(this);
        findViewById(R.id.tvSecondary).setOnClickListener(this);
    }

    public static int getScreenWidth(Context context) {
        // Reads the display metrics through the application context, giving the current width in
        // pixels.
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 10 dp at density 2.75
        // gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public FirstProtocolDialog setListener(ProtocolClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Dismisses first, so the dialog is already closing when the listener callback runs.
        dismiss();
        switch (v.getId()) {
            case R.id.tvPrimary:
                listener.onConsent();
                break;
            case R.id.tvSecondary:
                listener.onReject();
                break;
        }
    }

    public interface ProtocolClickListener {
        void onConsent();
        void onReject();
    }

}
