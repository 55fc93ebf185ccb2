/*
 * Runs the app's real start inside Robolectric from a plain main method and saves how the screen
 * looks. main sets the static output path before JUnitCore runs the test, because the runner makes
 * its own instance of the class; the exit code is 0 only when the test passed.
 */
package ru.zenvalia.car;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start, as Android does it: creates the manifest's MainApplication, launches MainActivity,
 * lets the main looper run and writes a PNG of the screen, with any dialog over it, to the path
 * given as the first argument. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private static String output = "target/screenshot.png";

    public static void main(String[] args) {
        if (args.length > 0) {
            output = args[0];
        }
        boolean passed = JUnitCore.runClasses(Start.class).wasSuccessful();
        System.out.println(passed ? "Screen written to " + output : "The start failed");
        System.exit(passed ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // No privacy answer is stored here, so on a fresh application the privacy dialog is what
        // gets drawn over the screen.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Native graphics mode makes draw render real pixels into the bitmap; a dialog lives in
        // its own window, so it has to be drawn separately.
        screen.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            // Dims the screen with half-transparent black, then centers the dialog: a 1080 px wide
            // screen and an 800 px wide dialog shift it by 140 px.
            canvas.drawARGB(0x80, 0, 0, 0);
            canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f,
                    (screen.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        try (OutputStream out = new FileOutputStream(output)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
