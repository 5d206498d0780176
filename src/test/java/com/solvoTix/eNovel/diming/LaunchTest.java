/*
 * Robolectric tests of the way from start-up to the reader. LaunchActivity shows a loading dialog
 * and, a second later, starts the cover chosen by the static GlobalValue.FeatureOption. Both
 * covers must start ShowPageAct on the same book. Because that option is static, it outlives a
 * test, and the @After method puts it back to 0.
 */
package com.solvoTix.eNovel.diming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.solvoTix.reader.GlobalValue;
import com.solvoTix.reader.Reading;
import com.solvoTix.reader.ShowPageAct;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @After
    public void resetFeatureOption() {
        // Without this, the option a test sets would change which cover the next test's launch
        // opens.
        GlobalValue.FeatureOption = 0;
    }

    private static void assertOpensBook0(Intent intent) {
        // The intent must target the reader, carry the path of the test book, and carry a status
        // height extra.
        assertEquals(ShowPageAct.class.getName(), intent.getComponent().getClassName());
        assertEquals(Reading.BOOK, intent.getStringExtra(GlobalValue.FilePath));
        assertTrue(intent.hasExtra(GlobalValue.STATUSHEIGHT));
    }

    @Test
    public void launchLoadsForASecondThenOpensTheChosenCover() {
        // The index is the option value: 0 opens SinglePage, 1 opens MainActivity.
        Class<?>[] covers = {SinglePage.class, MainActivity.class};
        for (int option = 0; option < covers.length; option++) {
            GlobalValue.FeatureOption = option;
            Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
            ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            assertEquals(launch.getString(R.string.launch_dlg_msg_loading), shadowOf(loading).getMessage());
            // Nothing may start before the delay has passed.
            assertNull(shadowOf(launch).getNextStartedActivity());

            // Runs the paused main looper one second forward, which runs the delayed start.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(covers[option].getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
            assertTrue(launch.isFinishing());
        }
    }

    @Test
    public void singleCoverEnterOpensBook0() {
        Activity cover = Robolectric.buildActivity(SinglePage.class).setup().get();
        cover.findViewById(R.id.enter).performClick();
        assertOpensBook0(shadowOf(cover).getNextStartedActivity());
    }

    @Test
    public void threeDCoverShowsCover1WithItsReflectionAndOpensTheBook() {
        Activity cover = Robolectric.buildActivity(MainActivity.class).setup().get();
        View gallery = cover.findViewById(R.id.Gallery01);
        // The Gallery's first child is the first cover.
        ImageView first = (ImageView) ((android.view.ViewGroup) gallery).getChildAt(0);
        Bitmap shown = ((BitmapDrawable) first.getDrawable()).getBitmap();
        int coverColor = 0xFF8B2E2E;
        // Two rows from the top lies inside the cover part of the bitmap.
        assertEquals(coverColor, shown.getPixel(shown.getWidth() / 2, 2));
        // The cover is about two thirds of the bitmap's height, so this point lies just past the
        // gap. Example: a 320-row cover gives 484 rows, and 484 * 2 / 3 + 4 = 326, two rows into
        // the reflection, which starts at 324.
        int reflection = shown.getPixel(shown.getWidth() / 2, shown.getHeight() * 2 / 3 + 4);
        // The fade changes only alpha. The tolerance of 2 allows for rounding in the partly
        // transparent pixel.
        assertEquals(Color.red(coverColor), Color.red(reflection), 2);
        // The reflection is faded but still visible.
        assertTrue(Color.alpha(reflection) > 0 && Color.alpha(reflection) < 0xFF);

        long now = SystemClock.uptimeMillis();
        // A quarter of the way down the item falls on the cover, not on its reflection.
        float x = first.getLeft() + first.getWidth() / 2f, y = first.getTop() + first.getHeight() / 4f;
        // A down and an up at the same point, 50 ms apart, form a tap.
        gallery.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        gallery.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click handling that the Gallery posts to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(cover).getNextStartedActivity();
        assertOpensBook0(open);

        ShowPageAct reader = Robolectric.buildActivity(ShowPageAct.class, open).setup().get();
        // The reader opened from the cover shows the same page as one opened by the shared Reading
        // helper.
        assertTrue(Reading.page(reader).sameAs(Reading.page(Reading.open().get())));
    }
}
