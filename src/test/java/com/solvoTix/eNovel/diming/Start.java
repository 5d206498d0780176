/*
 * Follows the activities one after another from the manifest's launcher entry. For each intent it
 * resolves the component class, builds and sets up the activity, prints its name, and saves a
 * screenshot. It then runs the main looper forward one second so delayed starts happen, and takes
 * the next started intent as the next screen. The loop ends when a screen starts nothing. The
 * static lastDialog carries over between screenshots, so a dialog is drawn only on the screen that
 * showed it.
 */
package com.solvoTix.eNovel.diming;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start. Robolectric stands in for Android, and this class plays the system's part only:
 * it starts the launcher activity of the manifest, lets its delay run, starts each activity that
 * the one shown asks for, prints the name of each activity shown and writes a PNG of each screen,
 * with a dialog it shows, to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * The dialog seen by the previous screenshot, kept so the same dialog is not drawn again.
     */
    private static Dialog lastDialog;

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        int screen = 0;
        while (intent != null) {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            System.out.println("Shown: " + type.getName());
            // The counter is incremented before use, so the first file begins with "1-".
            screenshot(activity, new File("target/screens/" + ++screen + "-" + type.getSimpleName() + ".png"));
            // The screenshot is taken before the looper runs, so a dialog dismissed later, such as
            // a loading dialog, still appears in it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Only the first intent the screen started is followed; null ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Robolectric keeps an activity's dialog past its finish: a screen draws only its own.
        if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            // Centres the dialog's window on the screen before drawing it over the activity.
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        // Recorded even when the dialog was not drawn, so a dialog left over from an earlier
        // screen is never drawn again.
        lastDialog = dialog;
        // Creates target/screens if it does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
