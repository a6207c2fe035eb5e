/*
 * Shows a non-cancelable, centered dialog with one text field. Confirm passes a non-blank entry to
 * a listener together with the dialog itself, while cancel just dismisses. Confirm does not
 * dismiss, so the listener decides when the dialog closes, for example after checking the
 * password.
 */
package com.dravetix.position.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.dravetix.position.R;
import com.dravetix.position.util.ScreenUtils;
import com.dravetix.position.util.ToastUtil;

public class DialogInputPassword extends Dialog implements View.OnClickListener {

    private Context context;
    private EditText etName;
    private PasswordListener passwordListener;

    public DialogInputPassword setListener(PasswordListener passwordListener) {
        this.passwordListener = passwordListener;
        return this;
    }

    public DialogInputPassword(Context context) {
        super(context, R.style.mDialog);
        this.context = context;
        init();
    }

    private void init() {
        setCancelable(false);
        setContentView(R.layout.dialog_input_password);
        Window window = getWindow();
        WindowManager.LayoutParams lp = null;
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            lp = window.getAttributes();
        }
        if (lp != null) {
            // Width is the screen width less 50dp, and height wraps the content.
            lp.width = ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(getContext(), 50);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        etName = findViewById(R.id.etName);
        findViewById(R.id.tvConfirm).setOnClickListener(this);
        findViewById(R.id.tvCancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String password;
        switch (view.getId()) {
            case R.id.tvConfirm:
                password = etName.getText().toString();
                // Input that is empty or only whitespace is rejected with a toast, and the dialog
                // stays open. The untrimmed text is what gets passed on.
                if (password.trim().equals("")) {
                    ToastUtil.show(context, "密码不能为空", Toast.LENGTH_SHORT);
                    return;
                }
                // The listener is called without a null check, so setListener must run before the
                // user confirms non-blank text.
                passwordListener.onConfirm(password, this);
                break;
            case R.id.tvCancel:
                dismiss();
                break;
        }
    }

    /**
     * onConfirm receives the dialog so the caller can dismiss it or keep it open for another try.
     */
    public interface PasswordListener {

        void onConfirm(String password, DialogInputPassword dialog);
    }
}
