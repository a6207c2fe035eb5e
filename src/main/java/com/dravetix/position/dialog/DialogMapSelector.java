/*
 * Given a coordinate, opens the external map app for the tapped entry at that point through
 * OpenMapHelp, or shows a toast when that app is not installed. onClick passes whatever setLatLng
 * last stored, which is null if it was never called. A tap on any of the three entries dismisses
 * the dialog afterwards.
 */
package com.dravetix.position.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.dravetix.position.R;
import com.dravetix.position.location.OpenMapHelp;
import com.dravetix.position.util.DensityUtil;

public class DialogMapSelector extends Dialog implements View.OnClickListener {

    private Context context;

    /**
     * The three map entries, each with this dialog as its click listener.
     */
    TextView tvTencent, tvAmap, tvBaidu;

    private LatLng latLng;

    public DialogMapSelector setLatLng(LatLng latLng) {
        this.latLng = latLng;
        return this;
    }

    public DialogMapSelector setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }

    private OnClickListener onClickListener;

    public DialogMapSelector(Context context) {
        super(context, R.style.mDialogTheme);
        this.context = context;
        init();
    }

    /**
     * All three constructors run the same init, so every instance gets the same layout, sizing and
     * listeners regardless of theme.
     */
    public DialogMapSelector(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        init();
    }

    protected DialogMapSelector(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_map_selector);
        // A touch outside the dialog closes it, and because setCancelable is never called, a back
        // press can close it too.
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        WindowManager.LayoutParams lp = null;
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            lp = window.getAttributes();
        }
        if (lp != null) {
            // Fixed width of 280dp converted by DensityUtil; height wraps the content.
            lp.width = DensityUtil.dp2px(280);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        tvTencent = findViewById(R.id.tvTencent);
        tvAmap = findViewById(R.id.tvAmap);
        tvBaidu = findViewById(R.id.tvBaidu);
        tvTencent.setOnClickListener(this);
        tvAmap.setOnClickListener(this);
        tvBaidu.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvTencent:
                // Each branch checks that the app is installed before opening it, falling back to
                // a toast naming the missing map app.
                if (OpenMapHelp.isTencentAvilible(context)) {
                    OpenMapHelp.openTencentMap(context, latLng, "");
                } else {
                    Toast.makeText(context, "未安装腾讯地图", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tvAmap:
                if (OpenMapHelp.isAmapAvilible(context)) {
                    OpenMapHelp.openAmapMap(context, latLng);
                } else {
                    Toast.makeText(context, "未安装高德地图", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tvBaidu:
                if (OpenMapHelp.isBaiduAvilible(context)) {
                    OpenMapHelp.openBaiduMap(context, latLng);
                } else {
                    Toast.makeText(context, "未安装百度地图", Toast.LENGTH_SHORT).show();
                }
                break;
        }
        // Dismissal follows every tap routed here, including when the app is missing and only a
        // toast was shown.
        dismiss();
    }

    public interface OnClickListener {

        void onOk();

        void onCancel();
    }
}
