/*
 * Inflates a two-item menu into a focusable popup and shows it at a screen position that
 * PopupWindowUtil computes from an anchor view. The caller chains setOnItemClickListener and
 * setClickView, then calls show. Tapping either item dismisses the popup and, if a listener is
 * set, calls onLocationClick or onAddressClick.
 */
package com.dravetix.position.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.dravetix.position.R;

public class SelectLocationTypePopupWindow extends PopupWindow implements View.OnClickListener {

    private Context context;
    private View contentView;
    private View clickView;
    /**
     * Optional; onClick checks it for null, so without a listener a tap just dismisses the popup.
     */
    private OnItemClickListener onItemClickListener;

    public SelectLocationTypePopupWindow setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
    }

    public SelectLocationTypePopupWindow(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public SelectLocationTypePopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public SelectLocationTypePopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_select_location, null);
        setContentView(contentView);
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup take key input, such as the back key, while it is shown.
        setFocusable(true);
        setOutsideTouchable(false);
        // A ColorDrawable with no colour is transparent, so only the inflated layout shows.
        setBackgroundDrawable(new ColorDrawable());

        contentView.findViewById(R.id.menu_item1).setOnClickListener(this);
        contentView.findViewById(R.id.menu_item2).setOnClickListener(this);
    }

    public SelectLocationTypePopupWindow setClickView(View clickView) {
        this.clickView = clickView;
        return this;
    }

    public void show() {
        //获取应该显示的位置
        int[] windowPos = PopupWindowUtil.calculatePopWindowPos(clickView, contentView);
        if (clickView != null) {
            // With TOP|LEFT gravity the offsets count from the screen's top-left corner, so
            // windowPos applies directly; the extra 10 shifts the popup right.
            showAtLocation(clickView, Gravity.TOP | Gravity.LEFT, windowPos[0] + 10, windowPos[1]);
        } else {
            showAtLocation(getContentView(), Gravity.TOP | Gravity.LEFT, windowPos[0] + 10, windowPos[1]);
        }
    }

    @Override
    public void onClick(View v) {
        // Dismisses first, so the popup is already closing when the listener runs.
        dismiss();
        switch (v.getId()) {
            case R.id.menu_item1:
                if (onItemClickListener != null) {
                    onItemClickListener.onLocationClick();
                }
                break;
            case R.id.menu_item2:
                if (onItemClickListener != null) {
                    onItemClickListener.onAddressClick();
                }
                break;
        }
    }

    public interface OnItemClickListener {
        void onLocationClick();
        void onAddressClick();
    }

}
