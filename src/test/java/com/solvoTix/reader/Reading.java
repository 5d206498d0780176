/*
 * Helpers for ReaderTest that open ShowPageAct on the asset book, send it touches and the menu
 * key, and render or check its page view. page() must be called after input, since it runs pending
 * main-looper work before drawing.
 */
package com.solvoTix.reader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.GridView;

import com.solvoTix.eNovel.diming.R;

import java.io.InputStream;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Steps a user takes in the reader, and what the tests read off its page. */
public final class Reading {
    /**
     * book() decodes this asset as text with GlobalValue.FileCode.
     */
    public static final String BOOK = "book0.mp3";

    public static ActivityController<ShowPageAct> open() {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are laid out and have a size.
        return Robolectric.buildActivity(ShowPageAct.class,
                new Intent().putExtra(GlobalValue.FilePath, BOOK)).setup();
    }

    public static SettingProcess settings() {
        return new SettingProcess(RuntimeEnvironment.getApplication());
    }

    /** The page on screen, once any turn has run to its end. */
    public static Bitmap page(Activity reader) {
        // Advancing the paused main looper by a second runs delayed messages such as those of a
        // page turn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PageView view = reader.findViewById(R.id.pageview);
        // Drawing a view directly skips the computeScroll call a parent normally makes, so it is
        // made here first.
        view.computeScroll();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static boolean touch(Activity reader, int action, float x) {
        long now = SystemClock.uptimeMillis();
        return reader.findViewById(R.id.pageview)
                .dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 400, 0));
    }

    /** A tap on the right half turns forward, on the left half back. */
    public static void turn(Activity reader, float x) {
        // An unconsumed down, as on a book edge, gets no lone ACTION_UP.
        if (touch(reader, MotionEvent.ACTION_DOWN, x)) {
            touch(reader, MotionEvent.ACTION_UP, x);
        }
    }

    public static void menu(Activity reader, int item) {
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        GridView grid = (GridView) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView();
        // The item number serves as both position and id of the menu grid's item.
        grid.performItemClick(null, item, item);
    }

    public static String book() throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(BOOK)) {
            return new String(in.readAllBytes(), GlobalValue.FileCode);
        }
    }

    /**
     * The page's first line is the book's text from position on, in the current size, margins and
     * the given colour, over the background in the page's corner.
     */
    public static void assertPageStartsAt(Bitmap page, int position, int color) throws Exception {
        String rest = book().substring(position);
        // The text after position must contain a newline, or indexOf gives -1 and substring
        // throws.
        rest = rest.substring(0, rest.indexOf('\n'));
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(GlobalValue.fontSize);
        paint.setColor(color);
        // breakText counts the characters that fit between the left and right margins.
        String line = rest.substring(0, paint.breakText(rest, true, page.getWidth() - GlobalValue.marginLefRht * 2, null));
        // Only the strip from the top down to the first baseline is compared, so descenders below
        // it are not checked.
        int baseline = GlobalValue.marginTopBm + GlobalValue.fontSize;
        Bitmap expected = Bitmap.createBitmap(page.getWidth(), baseline, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(expected);
        canvas.drawColor(page.getPixel(0, 0));
        canvas.drawText(line, GlobalValue.marginLefRht, baseline, paint);
        assertTrue("first line: " + line, expected.sameAs(Bitmap.createBitmap(page, 0, 0, page.getWidth(), baseline)));
    }
}
