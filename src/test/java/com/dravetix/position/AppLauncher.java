package com.dravetix.position;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;

/**
 * The start (README): the backend stand-in comes up, then Robolectric launches the
 * manifest's launcher activity in a fresh app, as Android's launcher would, and a PNG of the screen (with any
 * dialog over it) is written to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // The port comes from the standin.port system property, falling back to the server's
        // default, the same way AppTestBase picks it.
        BackendServer server = BackendServer.start(Integer.getInteger("standin.port", BackendServer.DEFAULT_PORT));
        try {
            Context app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // Unchecked cast: the launch component's class is loaded by name, and nothing checks
            // that it is an Activity.
            Class<? extends Activity> launcher =
                    (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // setup() runs create, start and resume. Idling lets work posted during those steps,
            // such as showing a dialog, run before the snapshot.
            shadowOf(Looper.getMainLooper()).idle();

            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Painted first so that areas the decor view leaves transparent come out white rather
            // than transparent in the PNG.
            canvas.drawColor(Color.WHITE);
            screen.draw(canvas);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                View d = dialog.getWindow().getDecorView();
                // Alpha 0x99 is 153 of 255, so the black layer dims the screen under the dialog at
                // about 60 percent.
                canvas.drawColor(0x99000000);
                // Centres the dialog: a 480-wide screen and a 400-wide dialog give an x offset of
                // (480-400)/2 = 40.
                canvas.translate((screen.getWidth() - d.getWidth()) / 2f, (screen.getHeight() - d.getHeight()) / 2f);
                d.draw(canvas);
            }
            // The launcher.png system property overrides the default path, which is relative to
            // the working directory.
            File png = new File(System.getProperty("launcher.png", "target/start-screen.png"));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Started " + launcher.getName() + "; screen written to " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
