package com.dravetix.position.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.dravetix.position.AppTestBase;

import org.robolectric.shadows.ShadowDialog;

/** Home-area helpers: the latest open alert, which a progress dialog may have come after. */
public abstract class MainTestBase extends AppTestBase {

    /** The latest AlertDialog still showing (a progress dialog may have come after it). */
    protected static AlertDialog alert() {
        java.util.List<Dialog> all = ShadowDialog.getShownDialogs();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i) instanceof AlertDialog && all.get(i).isShowing()) {
                return (AlertDialog) all.get(i);
            }
        }
        return null;
    }

    protected static String alertText() {
        AlertDialog d = alert();
        TextView message = d == null ? null : d.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** Presses button 1 (positive) or 2 (negative) of the latest showing AlertDialog. */
    protected static void answer(int which) {
        alert().getButton(which == 1 ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

}
