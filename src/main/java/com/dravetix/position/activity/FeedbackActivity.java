/*
 * Feedback form: input that is empty after trimming only shows a toast. Otherwise the progress
 * dialog is shown, and after 700 ms it is hidden, the field is cleared and a thank-you toast is
 * shown.
 */
package com.dravetix.position.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.dravetix.position.R;
import com.dravetix.position.util.ToastUtil;

public class FeedbackActivity extends BaseActivity {

    private EditText etContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate, because the title view is only found there; earlier,
        // tvTitle would be null and the call would do nothing.
        setTitle("投诉建议");
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initView() {
        etContent = findViewById(R.id.etContent);
        findViewById(R.id.tvConfirm).setOnClickListener(v->{
            String content = etContent.getText().toString().trim();
            // Because of the trim, input of only spaces counts as empty.
            if (content.equals("")) {
                ToastUtil.showShort(context,"请输入你的意见反馈");
            }else {
                showProgress();
                // A Handler created on the UI thread posts to its looper, so the delayed block can
                // touch views directly.
                new Handler().postDelayed(()->{
                    hideProgress();
                    etContent.setText("");
                    ToastUtil.showShort(context,"提交成功，感谢您的建议。");
                },700);
            }
        });
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
