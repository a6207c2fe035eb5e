package com.dravetix.position.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * A text dialog with a title, a message and one or two buttons. Builder.build shows it.
 * Button 1 calls oneClick, button 2 twoClick; the dialog then dismisses.
 */
public class DialogTextViewBuilder {

    private final AlertDialog alertDialog;

    private DialogTextViewBuilder(AlertDialog alertDialog) {
        this.alertDialog = alertDialog;
    }

    public AlertDialog getAlertDialog() {
        return alertDialog;
    }

    public interface DialogOnClickListener {
        void oneClick();

        void twoClick();
    }

    /**
     * Both answers do nothing; subclasses override the ones they need.
     */
    public static class ListenerRealize implements DialogOnClickListener {
        @Override
        public void oneClick() {
        }

        @Override
        public void twoClick() {
        }
    }

    public static class Builder {
        private final Context context;
        private final String title;
        private final String content;
        private final String oneButtonText;
        private String twoButtonText;
        private boolean cancelable;
        private DialogOnClickListener listener;

        public Builder(Context context, String title, String content, String oneButtonText) {
            this.context = context;
            this.title = title;
            this.content = content;
            this.oneButtonText = oneButtonText;
        }

        public Builder twoButton(String twoButtonText) {
            this.twoButtonText = twoButtonText;
            return this;
        }

        /**
         * Lets the back key cancel the dialog; without it only a button closes it.
         */
        public Builder isCancelable() {
            this.cancelable = true;
            return this;
        }

        public Builder listener(DialogOnClickListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Creates and shows the dialog. canceledOnTouchOutside lets a tap outside cancel it
         * (Android then also makes it cancelable).
         */
        public DialogTextViewBuilder build(boolean canceledOnTouchOutside) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(content)
                    .setPositiveButton(oneButtonText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener != null) {
                                listener.oneClick();
                            }
                            dialog.dismiss();
                        }
                    });
            if (twoButtonText != null) {
                builder.setNegativeButton(twoButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.twoClick();
                        }
                        dialog.dismiss();
                    }
                });
            }
            AlertDialog dialog = builder.create();
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.show();
            return new DialogTextViewBuilder(dialog);
        }
    }
}
