/*
 * Robolectric tests that start ShowPageAct through the Reading helpers, drive it with taps, drags
 * and the menu, and check the page view's rendered bitmaps or the values saved through
 * SettingProcess. Settings written through the shared field before open() are what the new
 * activity shows. Bookmarks and colours the activity writes are read back through the same field,
 * so the tests depend on both using the application's preferences.
 */
package com.solvoTix.reader;

import static com.solvoTix.reader.Reading.assertPageStartsAt;
import static com.solvoTix.reader.Reading.book;
import static com.solvoTix.reader.Reading.menu;
import static com.solvoTix.reader.Reading.open;
import static com.solvoTix.reader.Reading.page;
import static com.solvoTix.reader.Reading.settings;
import static com.solvoTix.reader.Reading.touch;
import static com.solvoTix.reader.Reading.turn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solvoTix.eNovel.diming.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    /**
     * JUnit builds a new test instance per method and Robolectric gives each test a fresh
     * application, so no saved setting carries from one test to the next.
     */
    private final SettingProcess settings = settings();

    @Test
    public void readOpensAtTheBookmarkWithTheSavedLook() throws Exception {
        // The bookmark is treated as a character index into the decoded text, the same index
        // assertPageStartsAt cuts the book at; a missing heading would give -1 and make that
        // substring throw.
        int chapterThree = book().indexOf("Chapter Three");
        settings.SaveBookmark(chapterThree, Reading.BOOK);
        settings.SaveTextSize(24);
        settings.SaveTextColor(0xFF8B0000);
        settings.SaveTBMargin(30);
        settings.SaveLRMargin(20);
        settings.SavePageBg(R.drawable.bg3);

        // Every setting is saved before open(), because the activity only reads them as it is set
        // up.
        Bitmap page = page(open().get());

        Bitmap bg3 = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.drawable.bg3);
        // The corner lies inside the 30-pixel top margin, so it shows only background;
        // assertPageStartsAt also takes its background from this pixel.
        assertEquals(bg3.getPixel(0, 0), page.getPixel(0, 0));
        assertPageStartsAt(page, chapterThree, 0xFF8B0000);
    }

    @Test
    public void opensABookWithNoExtensionInAFolderWithADot() {
        ShowPageAct reader = Robolectric.buildActivity(ShowPageAct.class,
                new Intent().putExtra(GlobalValue.FilePath, "my.books/book0")).setup().get();
        // Across these tests 300 is used as a right-side (forward) tap and 20 as a left-side
        // (back) tap. The turn makes the reader save a bookmark.
        turn(reader, 300);
        // The key must be the bare file name "book0"; a name cut at the first dot of the path
        // would give "my" instead.
        assertTrue(reader.getSharedPreferences("MySetting", 0).contains("book0"));
    }

    @Test
    public void pagesHoldTheBooksTextOnceAndInOrder() throws Exception {
        ShowPageAct reader = open().get();
        Paint paint = new Paint();
        paint.setTextSize(GlobalValue.fontSize);
        DisplayMetrics screen = reader.getResources().getDisplayMetrics();
        PageText pages = new PageText(paint, screen.widthPixels, screen.heightPixels, 0);
        pages.setAssetManager(reader.getAssets(), Reading.BOOK);
        String book = book();
        // At 330 the read buffer ends inside a paragraph before the page is full; near the end
        // fewer characters remain than the buffer holds.
        for (int start : new int[] {330, book.length() - 20}) {
            pages.setFilePointer(start);
            String shown = String.join("", pages.refreshPageText());
            // Joining the lines with no separator means together they must reproduce every
            // character from start, newlines included, so a dropped, repeated or reordered
            // character fails startsWith. The length check rules out an empty page.
            assertTrue(shown, shown.length() > 0 && book.startsWith(shown, start));
        }
    }

    @Test
    public void adShowsOnDisplayClosesAndStopsAfterAdTimeClicks() {
        ShowPageAct reader = open().get();
        LinearLayout adLayout = reader.findViewById(R.id.adLayout);
        View closeBt = reader.findViewById(R.id.closeBt);
        View ad = adLayout.getChildAt(0);
        assertEquals(View.VISIBLE, adLayout.getVisibility());
        // The stub banner reports a display when it is attached, which is what makes the layout
        // and close button show at setup.
        assertEquals(View.VISIBLE, closeBt.getVisibility());

        closeBt.performClick();
        assertEquals(View.GONE, adLayout.getVisibility());
        assertEquals(View.GONE, closeBt.getVisibility());

        ad.performClick();
        // Removing and re-adding the banner attaches it again, firing one more display callback
        // from the stub.
        adLayout.removeView(ad);
        adLayout.addView(ad);
        assertEquals(View.VISIBLE, adLayout.getVisibility());
        // Starting at 1 counts the click above, so AD_TIME clicks happen in all; with AD_TIME 3
        // that is one click there and two here.
        for (int i = 1; i < GlobalValue.AD_TIME; i++) {
            ad.performClick();
        }
        adLayout.removeView(ad);
        adLayout.addView(ad);
        // addView has just added the banner, so a count of 0 means the activity takes it out on
        // this display once the clicks are used up.
        assertEquals(0, adLayout.getChildCount());
    }

    @Test
    public void turnForwardShowsTheFollowingText() throws Exception {
        ShowPageAct reader = open().get();
        Bitmap first = page(reader);

        turn(reader, 300);

        Bitmap next = page(reader);
        long bookmark = settings.LoadBookmark(Reading.BOOK);
        assertTrue(bookmark > 0);
        assertFalse(next.sameAs(first));
        // The bookmark must point at the first character of the page now shown, drawn in the
        // default colour.
        assertPageStartsAt(next, (int) bookmark, GlobalValue.fontColor);
    }

    @Test
    public void turnBackStopsAtTheFirstPageAndForwardAtTheLast() {
        ShowPageAct reader = open().get();
        Bitmap first = page(reader);
        turn(reader, 300);
        turn(reader, 20);
        assertEquals(0, settings.LoadBookmark(Reading.BOOK));
        assertTrue(page(reader).sameAs(first));

        // On the first page a back tap is not consumed, so turn() would send no ACTION_UP; the
        // page stays as it was.
        assertFalse(touch(reader, MotionEvent.ACTION_DOWN, 20));
        assertEquals(reader.getString(R.string.FirstPage), ShadowToast.getTextOfLatestToast());
        assertTrue(page(reader).sameAs(first));

        // The bound of 20 turns ends the loop if the LastPage toast never comes, so the book must
        // run out within that many pages.
        for (int i = 0; i < 20 && !ShadowToast.showedToast(reader.getString(R.string.LastPage)); i++) {
            turn(reader, 300);
        }
        assertTrue(ShadowToast.showedToast(reader.getString(R.string.LastPage)));
    }

    @Test
    public void bookmarkReopensTheSamePage() {
        ActivityController<ShowPageAct> reader = open();
        turn(reader.get(), 300);
        turn(reader.get(), 300);
        Bitmap shown = page(reader.get());
        // Taking the activity through pause, stop and destroy gives it the chance to save its
        // bookmark before a new instance opens.
        reader.pause().stop().destroy();

        assertTrue(page(open().get()).sameAs(shown));
    }

    @Test
    public void eachEffectDrawsItsOwnTurnAndEndsOnTheNextPage() {
        Bitmap first = page(open().get());
        Bitmap[] middle = new Bitmap[2];
        Bitmap[] end = new Bitmap[2];
        for (int effect = 0; effect < 2; effect++) {
            settings.SavePageEffect(effect);
            ShowPageAct reader = open().get();
            touch(reader, MotionEvent.ACTION_DOWN, 300);
            // The drag from 300 to 160 is captured mid-turn and again after release, for page
            // effects 0 and 1 only.
            touch(reader, MotionEvent.ACTION_MOVE, 160);
            middle[effect] = page(reader);
            touch(reader, MotionEvent.ACTION_UP, 160);
            end[effect] = page(reader);
            // Resetting the bookmark makes the next effect start from the same first page.
            settings.SaveBookmark(0, Reading.BOOK);
        }
        assertFalse(middle[0].sameAs(middle[1]));
        assertFalse(middle[0].sameAs(end[0]));
        assertFalse(end[0].sameAs(first));
        // Effects must differ mid-turn yet both finish on the same next page.
        assertTrue(end[0].sameAs(end[1]));
    }

    @Test
    public void textColourIsPickedFromTheMenuAndKept() throws Exception {
        ShowPageAct reader = open().get();
        menu(reader, 5);
        ColorPickerDialog dialog = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        // Index 2 of the colour array is paired with the third swatch, so the swatches must be
        // laid out in array order.
        int color = reader.getResources().getIntArray(R.array.color)[2];
        assertEquals(reader.getString(R.string.Color_Dlg_Title), shadowOf(dialog).getTitle());
        ViewGroup swatches = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        swatches.getChildAt(2).performClick();

        assertFalse(dialog.isShowing());
        assertPageStartsAt(page(reader), 0, color);
        assertEquals(color, settings.LoadTextColor());
        // A freshly opened activity must still draw in the picked colour, proving it was saved and
        // not only applied.
        assertPageStartsAt(page(open().get()), 0, color);
    }
}
