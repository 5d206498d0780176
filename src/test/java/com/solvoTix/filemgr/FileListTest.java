/*
 * Robolectric tests of the FileList browser. A fresh temporary folder serves as external storage
 * for each test. The helpers start FileList with a type extra or a given intent. rows reads every
 * row as its text and the drawable whose bitmap its icon matches, click taps a row, and path reads
 * the path header. The tests check filtering by type, moving into a folder and back, returning a
 * picked picture to the reader, and the two error paths.
 */
package com.solvoTix.filemgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvoTix.eNovel.diming.R;
import com.solvoTix.reader.GlobalValue;
import com.solvoTix.reader.Reading;
import com.solvoTix.reader.ShowPageAct;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FileListTest {
    /**
     * Every drawable a row's icon may show. rows compares each icon with these.
     */
    private static final int[] ICONS = {R.drawable.back01, R.drawable.folder, R.drawable.filemgr_icon_txt, R.drawable.filemgr_icon_jpg,
            R.drawable.filemgr_icon_png, R.drawable.filemgr_icon_bmp, R.drawable.filemgr_icon_font};

    @Rule
    public TemporaryFolder sd = new TemporaryFolder();

    @Before
    public void insertSdCard() {
        // Runs before each test, so FileList lists the temporary folder as the card.
        ShadowEnvironment.setExternalStorageDirectory(sd.getRoot().toPath());
    }

    private static FileList browse(Intent intent) {
        return Robolectric.buildActivity(FileList.class, intent).setup().get();
    }

    private static FileList browse(String type) {
        return browse(new Intent().putExtra(GlobalValue.FileListType, type));
    }

    /** Each row's text, in order, with the drawable its icon shows. */
    private static Map<String, Integer> rows(FileList list) {
        // A LinkedHashMap keeps row order. The Map.of comparisons ignore order, so order is
        // checked separately where it matters.
        Map<String, Integer> rows = new LinkedHashMap<>();
        ListView view = list.getListView();
        for (int i = 0; i < view.getCount(); i++) {
            // Builds each row from the adapter instead of reading on-screen children, so rows
            // outside the visible area count too.
            View row = view.getAdapter().getView(i, null, view);
            Bitmap icon = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.icon)).getDrawable()).getBitmap();
            for (int id : ICONS) {
                // Compares pixels with sameAs. A row whose icon matches none of ICONS is left out,
                // which makes a map comparison fail.
                if (icon.sameAs(BitmapFactory.decodeResource(list.getResources(), id))) {
                    rows.put(((TextView) row.findViewById(R.id.text)).getText().toString(), id);
                }
            }
        }
        return rows;
    }

    private static void click(FileList list, int row) {
        // No row view is needed; the position and id are both the row index.
        list.getListView().performItemClick(null, row, row);
    }

    private static String path(FileList list) {
        return ((TextView) list.getWindow().findViewById(R.id.filemgr_filelist_path)).getText().toString();
    }

    @Test
    public void browseListsFoldersAndTheFilesOfItsType() throws Exception {
        sd.newFolder("books");
        // "a.JPG" checks that an upper-case extension still counts as a JPEG. The txt and ttf
        // files must not appear among the images.
        for (String name : new String[]{"a.JPG", "b.png", "c.bmp", "d.ttf", "e.txt"}) {
            sd.newFile(name);
        }
        FileList images = browse("image");
        assertEquals(sd.getRoot().toString(), path(images));
        assertEquals(Map.of("books", R.drawable.folder, "a.JPG", R.drawable.filemgr_icon_jpg,
                "b.png", R.drawable.filemgr_icon_png, "c.bmp", R.drawable.filemgr_icon_bmp), rows(images));
        // The font browser lists the folder and the .ttf file only.
        assertEquals(Map.of("books", R.drawable.folder, "d.ttf", R.drawable.filemgr_icon_font), rows(browse("font")));
    }

    @Test
    public void aFolderListsWithABackRowToItsParent() throws Exception {
        File books = sd.newFolder("books");
        new File(books, "x.png").createNewFile();
        FileList list = browse("image");

        // The card root has no back row, so row 0 is the only folder, "books".
        click(list, 0);
        assertEquals(books.getPath(), path(list));
        Map<String, Integer> rows = rows(list);
        // The back row comes first, before the folder's files.
        assertEquals(list.getString(R.string.back_to), rows.keySet().iterator().next());
        assertEquals(Map.of(list.getString(R.string.back_to), R.drawable.back01, "x.png", R.drawable.filemgr_icon_png), rows);

        // Row 0 is now the back row, which leads back to the card root.
        click(list, 0);
        assertEquals(sd.getRoot().toString(), path(list));
        assertEquals(Map.of("books", R.drawable.folder), rows(list));
    }

    @Test
    public void aPickedPictureBecomesTheReadersBackground() throws Exception {
        File picture = sd.newFile("green.png");
        Bitmap green = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // A solid colour, so one pixel of the reader's page can show the picture was used.
        green.eraseColor(0xFF2E7D32);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShowPageAct reader = Reading.open().get();
        // Menu item 0 opens the background dialog, and choice 5 asks for a picture file.
        Reading.menu(reader, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        // FileList is started with the reader's own request, so the test uses the real request
        // extras.
        Intent picker = shadowOf(reader).getNextStartedActivityForResult().intent;

        FileList list = browse(picker);
        // The only image at the root is green.png, in row 0.
        click(list, 0);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        Intent result = shadowOf(list).getResultIntent();
        assertEquals(picture.getAbsolutePath(), result.getStringExtra(GlobalValue.BackgroundPath));

        // Delivers the picked path to the reader, as the system would after FileList finishes.
        shadowOf(reader).receiveResult(picker, Activity.RESULT_OK, result);
        // The page's top-left pixel shows the picture's colour.
        assertEquals(0xFF2E7D32, Reading.page(reader).getPixel(0, 0));
    }

    @Test
    public void anUnreadableEntryWarnsAndAnUnlistableCardIsReported() throws Exception {
        // A dangling symbolic link is listed as an image by its name, but it cannot be read.
        Files.createSymbolicLink(sd.getRoot().toPath().resolve("gone.png"), sd.getRoot().toPath().resolve("missing"));
        FileList list = browse("image");
        click(list, 0);
        ShadowAlertDialog warning = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(list.getString(R.string.warn), warning.getTitle());
        assertEquals(list.getString(R.string.perm), warning.getMessage());

        // A plain file as the card cannot be listed. A new browser reports this with a toast, and
        // the test reads the text from the first list's resources.
        ShadowEnvironment.setExternalStorageDirectory(sd.newFile("not-a-folder").toPath());
        browse("image");
        assertEquals(list.getString(R.string.sd_not_available), ShadowToast.getTextOfLatestToast());
    }
}
