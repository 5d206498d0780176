/*
 * Robolectric tests of the reader's eight-item menu. The settings store is created in a field
 * before the reader is opened. Each test opens a menu item by index through the shared Reading
 * helper and drives the most recent AlertDialog with choose, press and seekBar. It then checks
 * both the rendered page and the values saved in SettingProcess. The items used here are 0
 * background, 1 night mode, 2 brightness, 3 page effect, 4 text size, 6 font and 7 margins. pick
 * stands in for FileList by answering the reader's file request directly.
 */
package com.solvoTix.reader;

import static com.solvoTix.reader.Reading.assertPageStartsAt;
import static com.solvoTix.reader.Reading.book;
import static com.solvoTix.reader.Reading.menu;
import static com.solvoTix.reader.Reading.open;
import static com.solvoTix.reader.Reading.page;
import static com.solvoTix.reader.Reading.settings;
import static com.solvoTix.reader.Reading.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solvoTix.eNovel.diming.R;
import com.solvoTix.filemgr.FileList;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * A new folder per test, holding the files that pick returns.
     */
    @Rule
    public TemporaryFolder sd = new TemporaryFolder();

    private final SettingProcess settings = settings();
    /**
     * Field initialisers run in order, so the settings store exists before this reader opens.
     */
    private final ShowPageAct reader = open().get();

    private static AlertDialog dialog() {
        // Always the most recently shown dialog, so each helper acts on the dialog opened last.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void choose(int item) {
        shadowOf(dialog()).clickOnItem(item);
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        // Runs the work a button posts to the main looper, such as laying the page out again.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SeekBar seekBar(int id) {
        return dialog().findViewById(id);
    }

    /** Plays FileList's part: the reader asked for a file of the type and gets this one back. */
    private void pick(String type, File file) {
        // Takes the next request for a result, checks that it asks FileList for the given type,
        // then returns the file without running FileList.
        Intent picker = shadowOf(reader).getNextStartedActivityForResult().intent;
        assertEquals(FileList.class.getName(), picker.getComponent().getClassName());
        assertEquals(type, picker.getStringExtra(GlobalValue.FileListType));
        shadowOf(reader).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(GlobalValue.BackgroundPath, file.getPath()));
    }

    private int colorOf(int drawable) {
        // A drawable's top-left pixel serves as its colour, for comparison with the page's
        // top-left pixel.
        return BitmapFactory.decodeResource(reader.getResources(), drawable).getPixel(0, 0);
    }

    private String label(GridView grid, int item) {
        return ((TextView) grid.getAdapter().getView(item, null, grid).findViewById(R.id.item_text))
                .getText().toString();
    }

    @Test
    public void menuKeyTogglesTheEightItems() {
        // The first menu key press shows the popup; the second, below, hides it.
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView grid = (GridView) popup.getContentView();
        assertTrue(popup.isShowing());
        assertEquals(8, grid.getAdapter().getCount());
        // Item 1 offers night mode while the reader is in day mode. After it is used, the same
        // item offers day mode.
        assertEquals(reader.getString(R.string.Btm_Menu_NightMode), label(grid, 1));

        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertFalse(popup.isShowing());

        menu(reader, 1);
        assertEquals(reader.getString(R.string.Btm_Menu_DayMode), label(grid, 1));
    }

    @Test
    public void backgroundIsBuiltInOrAPictureThatDecodes() throws Exception {
        menu(reader, 0);
        // The background dialog has six choices. Choice 2 is bg3, and choice 5 asks for a picture.
        assertEquals(6, shadowOf(dialog()).getItems().length);
        choose(2);
        assertEquals(colorOf(R.drawable.bg3), page(reader).getPixel(0, 0));
        assertEquals(R.drawable.bg3, settings.LoadPageBg());

        menu(reader, 0);
        choose(5);
        // An empty file named .png does not decode. The reader shows a toast, keeps bg3, and saves
        // no picture path.
        File notAPicture = sd.newFile("broken.png");
        pick("image", notAPicture);
        assertEquals(reader.getString(R.string.backbg_fail_to_open), ShadowToast.getTextOfLatestToast());
        assertEquals(colorOf(R.drawable.bg3), page(reader).getPixel(0, 0));
        assertNull(settings.LoadPageBgPath());
    }

    @Test
    public void nightModeTurnsToNightColoursAndBack() throws Exception {
        menu(reader, 1);
        Bitmap night = page(reader);
        // Night mode changes the background colour while the page still begins at offset 0, with
        // the night colour given to assertPageStartsAt.
        assertEquals(0xFF192632, night.getPixel(0, 0));
        assertPageStartsAt(night, 0, 0xFF3A5269);
        assertTrue(settings.isNightMode());

        menu(reader, 1);
        Bitmap day = page(reader);
        assertEquals(colorOf(R.drawable.bg1), day.getPixel(0, 0));
        assertPageStartsAt(day, 0, 0xFF000000);
        assertFalse(settings.isNightMode());
    }

    @Test
    public void brightnessPreviewsIsSavedOnOkAndRestoredOnCancelOrBack() {
        menu(reader, 2);
        seekBar(R.id.dlg_seekbar).setProgress(45);
        // The dialog previews at once: progress 45 becomes a window brightness of 0.45.
        assertEquals(0.45f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0.45f, settings.LoadBrightness(), 0.001f);

        menu(reader, 2);
        seekBar(R.id.dlg_seekbar).setProgress(80);
        // Cancel puts back the saved 0.45, not the previewed 0.80.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0.45f, reader.getWindow().getAttributes().screenBrightness, 0.001f);

        menu(reader, 2);
        seekBar(R.id.dlg_seekbar).setProgress(10);
        // The back key behaves like cancel: the preview is undone and 10 is never saved.
        dialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0.45f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(0.45f, settings.LoadBrightness(), 0.001f);
    }

    @Test
    public void pageEffectSlideMovesThePageWithTheFinger() {
        menu(reader, 3);
        assertEquals(reader.getString(R.string.Btm_Menu_Effect_Dialog_Title), shadowOf(dialog()).getTitle());
        // Choice 1 is saved as 1, the value PageView draws as a slide.
        choose(1);
        assertEquals(1, settings.LoadPageEffect());

        Bitmap still = page(reader);
        // A finger put down at x 300 and moved to 160 pulls the page sideways with it.
        touch(reader, MotionEvent.ACTION_DOWN, 300);
        touch(reader, MotionEvent.ACTION_MOVE, 160);
        Bitmap moved = page(reader);
        int half = still.getWidth() / 2;
        // The left half of the new frame equals the right half of the still page, so the page
        // moved left by half its width. With PageView's touch x minus corner x, that holds for
        // example on a 320-pixel page turned from the right corner: 160 - 320 = -160.
        assertTrue(Bitmap.createBitmap(moved, 0, 0, half, still.getHeight())
                .sameAs(Bitmap.createBitmap(still, half, 0, half, still.getHeight())));
    }

    @Test
    public void textSizeLaysThePageOutAgain() throws Exception {
        int paragraph = book().indexOf("In a small town");
        // The bookmark is saved before the reader opens, so the new reader starts at that
        // paragraph.
        settings.SaveBookmark(paragraph, Reading.BOOK);
        ShowPageAct reader = open().get();
        menu(reader, 4);
        // The dialog starts at the current text size, 21.
        assertEquals("21", ((TextView) dialog().findViewById(R.id.seekvalue)).getText().toString());
        seekBar(R.id.dlg_seekbar).setProgress(30);
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals(30, settings.LoadTextSize());
        // After the new layout, the page still starts at the bookmarked paragraph, not at the
        // book's beginning.
        assertPageStartsAt(page(reader), paragraph, 0xFF000000);

        menu(reader, 4);
        seekBar(R.id.dlg_seekbar).setProgress(0);
        press(DialogInterface.BUTTON_POSITIVE);
        // Progress 0 is saved as 1, so the smallest text size is 1.
        assertEquals(1, settings.LoadTextSize());
    }

    @Test
    public void fontStylesAndFontFiles() throws Exception {
        Bitmap plain = page(reader);
        menu(reader, 6);
        // The style choices are 0 plain, 1 bold, 2 underlined and 3 a font file.
        choose(1);
        Bitmap bold = page(reader);
        assertFalse(bold.sameAs(plain));
        menu(reader, 6);
        choose(2);
        Bitmap underlined = page(reader);
        assertFalse(underlined.sameAs(bold));

        menu(reader, 6);
        choose(3);
        File font = sd.newFile("ComingSoon.ttf");
        // Copies a real font from the test resources so that it loads.
        try (InputStream in = getClass().getResourceAsStream("/fonts/ComingSoon.ttf")) {
            Files.copy(in, font.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        pick("font", font);
        Bitmap withFont = page(reader);
        assertFalse(withFont.sameAs(underlined));
        assertEquals(font.getPath(), settings.LoadFontPath());

        menu(reader, 6);
        choose(3);
        // An empty .ttf fails to load. The reader shows a toast and keeps both the saved path and
        // the page drawn with the previous font.
        pick("font", sd.newFile("notAFont.ttf"));
        assertEquals(reader.getString(R.string.font_fail_to_open), ShadowToast.getTextOfLatestToast());
        assertEquals(font.getPath(), settings.LoadFontPath());
        assertTrue(page(reader).sameAs(withFont));

        menu(reader, 6);
        // Choosing plain again clears the saved font path and gives back the original page.
        choose(0);
        assertTrue(page(reader).sameAs(plain));
        assertNull(settings.LoadFontPath());
    }

    @Test
    public void marginsApplyOnOkAndNotOnCancel() {
        Bitmap before = page(reader);
        menu(reader, 7);
        seekBar(R.id.topbtmMargin).setProgress(30);
        seekBar(R.id.lrMargin).setProgress(20);
        seekBar(R.id.lineMargin).setProgress(10);
        // The value labels follow the seek bars before any button is pressed.
        assertEquals("20", ((TextView) dialog().findViewById(R.id.lrvalue)).getText().toString());
        press(DialogInterface.BUTTON_NEGATIVE);
        // Cancel saves nothing: the top-bottom margin stays at 5 and the page is unchanged.
        assertEquals(5, settings.LoadTBMargin());
        assertTrue(page(reader).sameAs(before));

        menu(reader, 7);
        seekBar(R.id.topbtmMargin).setProgress(30);
        seekBar(R.id.lrMargin).setProgress(20);
        seekBar(R.id.lineMargin).setProgress(10);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(30, settings.LoadTBMargin());
        assertEquals(20, settings.LoadLRMargin());
        assertEquals(10, settings.LoadLinesMargin());
        Bitmap after = page(reader);
        assertFalse(after.sameAs(before));
        // A reader opened afresh from the saved settings draws the same page, so the margins
        // persist.
        assertTrue(after.sameAs(page(open().get())));
    }
}
