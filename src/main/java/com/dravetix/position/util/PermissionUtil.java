/*
 * Handles runtime permission requests with an explanation dialog. requestPermission answers at
 * once when isAllAccredit finds everything granted. Otherwise the dialog's confirm button adds a
 * headless RequestFragment, which calls requestPermissions, receives the result and reports it to
 * the OnGrantedListener. The cancel button reports a rejection directly.
 */
package com.dravetix.position.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.dravetix.position.dialog.DialogTextViewBuilder;

public class PermissionUtil {

    public static String writeReadPermissionDescribe = "分享App功能中需获取文件读取权限，用于分享二维码给好友";
    public static String[] writeReadPermission = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    private static final String FRAGMENT_TAG = "PermissionUtil.request";
    /**
     * Matched in onRequestPermissionsResult, so the fragment answers only its own request.
     */
    private static final int REQUEST_CODE = 0x7A;

    public interface OnGrantedListener {
        void onConsent();

        void onReject();
    }

    public static boolean isAllAccredit(Context context, String[] permissions) {
        for (String permission : permissions) {
            // Any single denied permission fails the whole set; an empty array counts as granted.
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Consents at once when everything is granted. Otherwise the describe text is shown first and
     * "授权" starts the system request; the result is collected by a headless fragment, so the
     * activity needs no onRequestPermissionsResult.
     */
    public static void requestPermission(final Activity activity, String describe, final String[] permissions,
                                         final OnGrantedListener listener) {
        if (isAllAccredit(activity, permissions)) {
            // Called synchronously on the caller's thread, with no dialog shown.
            listener.onConsent();
            return;
        }
        new DialogTextViewBuilder.Builder(activity, "权限申请", describe, "授权")
                .twoButton("取消")
                .listener(new DialogTextViewBuilder.DialogOnClickListener() {
                    @Override
                    public void oneClick() {
                        // A finishing activity gets no fragment, and the listener is never called.
                        if (activity.isFinishing()) {
                            return;
                        }
                        // The activity must be a FragmentActivity for the cast below. commitNow
                        // adds the fragment synchronously, so its onCreate and the system request
                        // run before oneClick returns. Allowing state loss lets the commit succeed
                        // after the state was saved.
                        RequestFragment fragment = new RequestFragment();
                        fragment.permissions = permissions;
                        fragment.listener = listener;
                        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                                .add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
                    }

                    @Override
                    public void twoClick() {
                        listener.onReject();
                    }
                }).build(false);
    }

    /**
     * Asks for the permissions once it is created and removes itself after the answer.
     */
    public static class RequestFragment extends Fragment {

        /**
         * Set directly before the commit and not kept in the arguments, so a fragment recreated by
         * the system has both null.
         */
        String[] permissions;
        OnGrantedListener listener;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                // Recreated by the system without its request: nothing to answer.
                remove();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            // The listener is cleared and the fragment removed before calling back, so the
            // listener runs at most once.
            OnGrantedListener l = listener;
            listener = null;
            remove();
            if (l != null) {
                // A cancelled request delivers an empty result array, which verifyPermissions
                // rejects.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    l.onConsent();
                } else {
                    l.onReject();
                }
            }
        }

        private void remove() {
            // Null when the fragment is no longer attached, and then there is nothing to remove it
            // from.
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
