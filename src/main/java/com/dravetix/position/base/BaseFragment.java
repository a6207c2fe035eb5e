/*
 * Base fragment that keeps the Context it is attached to and one loading dialog, built on first
 * use and then reused. showProgress and hideProgress toggle the dialog, and onDestroyView hides it
 * so it does not outlive the view. The click handler does nothing by default.
 */
package com.dravetix.position.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

public class BaseFragment extends Fragment implements View.OnClickListener {

    protected Context context;
    private ProgressDialog loadingDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    protected void showProgress() {
        showProgress(false);
    }

    /**
     * Does nothing until onAttach has set context. cancel sets whether the back key can dismiss
     * the dialog, and show is skipped while it is already up, so repeated calls open no second
     * dialog.
     */
    protected void showProgress(boolean cancel) {
        if (context == null) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(context);
            loadingDialog.setMessage("加载中...");
        }
        loadingDialog.setCancelable(cancel);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    protected void hideProgress() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        hideProgress();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {

    }
}
