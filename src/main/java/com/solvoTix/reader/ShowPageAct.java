/*
 * Shows a text book one screen at a time and lets the reader change how it looks. onCreate loads
 * saved settings into GlobalValue, builds the paint and two screen-sized bitmaps, opens the file
 * through PageText at its saved bookmark, and draws the first page. Each touch-down on the
 * PageView moves PageText one page back or forward, draws the old and new pages into the two
 * bitmaps for PageView to animate, and saves the bookmark. Bottom-menu dialogs write GlobalValue
 * and SettingProcess, then repaginate or redraw the current page; picking a background image or
 * font goes through FileList and returns in onActivityResult.
 */
package com.solvoTix.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.adview.AdViewInterface;
import com.adview.AdViewLayout;
import com.solvoTix.eNovel.diming.R;
import com.solvoTix.filemgr.FileList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class ShowPageAct extends Activity implements View.OnTouchListener, ColorPickerDialog.OnColorChangedListener {

    /**
     * Request codes passed to startActivityForResult so onActivityResult can tell a
     * background-image pick from a font pick.
     */
    private static final int Result_BG = 1;
    private static final int Result_Font = 2;

    /**
     * Both are screen-sized ARGB_8888 bitmaps made in setPanelValue; the "cur" one holds the page
     * being left and the "next" one the page being turned to.
     */
    private PageView mPageView;
    private Bitmap mCurPageBitmap, mNextPageBitmap;
    private Paint mPaint;
    /**
     * Background scaled to exactly mWidth x mHeight; null means DrawTxOnPage fills with pageColor
     * instead, which is always the case in night mode.
     */
    private Bitmap bookbg;

    private PopupWindow menuPopWd;
    private GridView menuGrid;
    /**
     * Each canvas draws into the bitmap of the same prefix, so drawing text on a canvas updates
     * what PageView shows.
     */
    private Canvas mCurPageCanvas, mNextPageCanvas;
    private RelativeLayout ViewMainLayout;
    private PageText pageText;
    private SettingProcess mySetting;
    private final String TAG = "ShowPageAct";
    /**
     * 屏幕的宽和高
     */
    private int mWidth, mHeight;

    /**
     * Passed to PageText with the screen size; it comes from the launching intent and is 0 if the
     * extra is absent.
     */
    private int mStatusHeight;

    private String bookname;

    /**
     * Kept so brightness changes and their undo reuse and re-apply the same window attributes
     * object.
     */
    private WindowManager.LayoutParams lp;

    Vector<String> PageData = new Vector<String>();
    /**
     * Page fill used when there is no background bitmap; night mode replaces it with the saved
     * night colour.
     */
    private int pageColor = 0xFF3A5269;

    /**
     * Counts ad clicks; once it reaches GlobalValue.AD_TIME, mStopAd makes the next ad display
     * remove the ad view.
     */
    private int mAdShowNum = 0;
    private ImageView mCloseBt;
    private boolean mStopAd = false;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The order below matters: settings must be in GlobalValue before the page effect,
        // brightness and paint use them, and the paint and bitmaps must exist before PageText
        // measures and the first page is drawn.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pageview);

        Intent i = getIntent();

        DisplayMetrics dm;
        dm = getApplicationContext().getResources().getDisplayMetrics();
        this.mWidth = dm.widthPixels;
        this.mHeight = dm.heightPixels;

        mStatusHeight = i.getIntExtra(GlobalValue.STATUSHEIGHT, 0);// 状态栏高度
        ViewMainLayout = (RelativeLayout) findViewById(R.id.pageviewMain);
        this.mPageView = (PageView) findViewById(R.id.pageview);

        // Also creates mySetting, which setPanelValue and the bookmark load below depend on.
        allocateSettingValue();

        mPageView.setPageEffect(GlobalValue.pageEffect);

        mPageView.setOnTouchListener(this);

        lp = getWindow().getAttributes();
        lp.screenBrightness = GlobalValue.Brightness;
        getWindow().setAttributes(lp);

        bookname = getbookname(i);

        setPanelValue();// 将画笔初始化

        AssetManager am = getAssets();

        this.mPageView.setScreen(mWidth, mHeight);
        Log.d(GlobalValue.TAG, "-----" + mWidth + " " + mHeight + " " + mStatusHeight);
        pageText = new PageText(mPaint, mWidth, mHeight, mStatusHeight);

        pageText.setAssetManager(am, getFilePath(i));
        // Resumes reading at the stored file position for this book name, so two files with the
        // same base name share one bookmark.
        pageText.setFilePointer(mySetting.LoadBookmark(bookname));
        DrawTxOnPage(pageText.getNextPageText(), mCurPageCanvas);
        // Passing the same bitmap twice makes both faces of the turn show the first page until a
        // touch supplies a real next page.
        mPageView.setBitmaps(mCurPageBitmap, mCurPageBitmap);

        // The menu popup is built later from the layout's message queue rather than here;
        // onKeyDown checks menuPopWd for null in case the menu key arrives first.
        ViewMainLayout.post(new Runnable() {

            @Override
            public void run() {
                iniMenu();
            }
        });
        showAd();
    }

    /**
     * Adds an ad banner with a close button to the ad layout; the AdViewInterface callbacks decide
     * when the banner and button are shown, hidden or removed.
     */
    private void showAd() {
        mCloseBt = (ImageView) findViewById(R.id.closeBt);

        final LinearLayout layout = (LinearLayout) findViewById(R.id.adLayout);

        AdViewLayout adViewLayout = new AdViewLayout(this,
                GlobalValue.KEY);

        adViewLayout.setAdViewInterface(new AdViewInterface() {
            // A click hides the banner and counts the click; after GlobalValue.AD_TIME clicks the
            // banner is dropped for good on its next display.
            @Override
            public void onClickAd() {
                Log.d(TAG, "onClickAd");
                mCloseBt.setVisibility(View.GONE);
                layout.setVisibility(View.GONE);
                mAdShowNum++;
                Log.d(TAG, "ad is clicked=" + mAdShowNum);
                if (mAdShowNum >= GlobalValue.AD_TIME) {
                    mStopAd = true;
                    Log.d(TAG, "mStopAd=" + mStopAd);
                }
            }

            @Override
            public void onDisplayAd() {
                Log.d(TAG, "onDisplayAd");
                if (mStopAd) {
                    Log.d(TAG, "remove ad view");
                    layout.removeAllViews();
                } else {
                    mCloseBt.setVisibility(View.VISIBLE);
                    layout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Closing only hides the banner; the next onDisplayAd shows it again unless mStopAd is
        // set.
        mCloseBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                layout.setVisibility(View.GONE);
                mCloseBt.setVisibility(View.GONE);
            }
        });
        layout.addView(adViewLayout);
        layout.invalidate();
    }

    /**
     * Derives the bookmark key from the path passed in the intent extra.
     */
    private String getbookname(Intent i) {
        String s = i.getStringExtra(GlobalValue.FilePath);
        if (s.contains("/")) {
            // Keeps the name after the last "/" up to its last ".", so "/sdcard/books/abc.txt" and
            // "/sdcard/my.books/abc" give "abc". A path with no "/" is returned whole.
            s = s.substring(s.lastIndexOf("/") + 1);
            if (s.contains("."))
                s = s.substring(0, s.lastIndexOf("."));
            Log.d(GlobalValue.TAG, s);
        }
        return s;
    }

    /**
     * Copies every stored reading preference into GlobalValue, where drawing, paging and the menu
     * dialogs read them.
     */
    private void allocateSettingValue() {
        mySetting = new SettingProcess(this);
        GlobalValue.fontColor = mySetting.LoadTextColor();
        GlobalValue.fontSize = mySetting.LoadTextSize();
        GlobalValue.pageBGPath = mySetting.LoadPageBgPath();
        GlobalValue.pageBG = mySetting.LoadPageBg();
        GlobalValue.FontPath = mySetting.LoadFontPath();
        GlobalValue.isNightMode = mySetting.isNightMode();
        GlobalValue.Brightness = mySetting.LoadBrightness();
        GlobalValue.pageEffect = mySetting.LoadPageEffect();
        GlobalValue.marginLefRht = mySetting.LoadLRMargin();
        GlobalValue.marginTopBm = mySetting.LoadTBMargin();
        GlobalValue.marginInLine = mySetting.LoadLinesMargin();
    }

    /**
     * Builds the bottom-menu grid data from two parallel arrays of eight labels and eight icons,
     * so index i in both is the same item; this order must match the switch in iniMenu.
     */
    private SimpleAdapter getBottomMenuAdaper() {
        Resources rt = getResources();
        String nigthmode = rt.getString(R.string.Btm_Menu_NightMode);
        // The second item names the mode to switch to, so in night mode it reads "day mode";
        // setNightMode rebuilds the adapter to update it.
        if (GlobalValue.isNightMode)
            nigthmode = rt.getString(R.string.Btm_Menu_DayMode);

        String[] menuItemTx = new String[]{
                rt.getString(R.string.Btm_Menu_BG), nigthmode,
                rt.getString(R.string.Btm_Menu_Bright),
                rt.getString(R.string.Btm_Menu_Effect),
                rt.getString(R.string.Btm_Menu_TextSize),
                rt.getString(R.string.Btm_Menu_TextColor),
                rt.getString(R.string.Btm_Menu_Font),
                rt.getString(R.string.Btm_Menu_More_Margin),};
        int[] menuItemPic = new int[]{R.drawable.menu_btm_bg,
                R.drawable.menu_btm_night, R.drawable.menu_btm_bright,
                R.drawable.menu_btm_effect, R.drawable.menu_btm_size,
                R.drawable.menu_btm_color, R.drawable.menu_btm_font,
                R.drawable.menu_btm_set,};

        ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> map;
        for (int i = 0; i < menuItemTx.length; i++) {
            map = new HashMap<String, Object>();
            map.put("itemImage", menuItemPic[i]);
            map.put("itemText", menuItemTx[i]);
            data.add(map);
        }
        return new SimpleAdapter(this, data,
                R.layout.menu_itme_adapter, new String[]{"itemImage",
                "itemText"}, new int[]{R.id.item_image, R.id.item_text});
    }

    private String getFilePath(Intent i) {
        return i.getStringExtra(GlobalValue.FilePath);
    }

    /**
     * Paints the background, then each line of the page at the left margin. drawText takes the
     * baseline as y, so the first line starts one font size below the top margin: with marginTopBm
     * 20, fontSize 24 and marginInLine 6, lines sit at y 44, 74, 104 and so on.
     */
    private void DrawTxOnPage(Vector<String> data, Canvas c) {
        int y = GlobalValue.marginTopBm + GlobalValue.fontSize;
        if (bookbg != null) {
            c.drawBitmap(bookbg, 0f, 0f, null);
        } else {
            c.drawColor(pageColor);
        }
        Log.d(GlobalValue.TAG, "DrawTxOnPage pageColor");
        String LineStr;
        for (String s : data) {
            // Line-break characters are stripped so they are not drawn as glyphs; the line breaks
            // themselves come from the page's separate strings.
            LineStr = s.replace("\n", "").replace("\r", "");
            c.drawText(LineStr, GlobalValue.marginLefRht, y, mPaint);
            y += GlobalValue.fontSize + GlobalValue.marginInLine;
        }
    }

    /**
     * Creates the bitmaps, canvases and paint only when they do not yet exist, then sets the paint
     * from GlobalValue and loads the background and font.
     */
    private void setPanelValue() {

        if (mNextPageBitmap == null) {
            mNextPageBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        }
        if (mNextPageCanvas == null) {
            mNextPageCanvas = new Canvas(mNextPageBitmap);
        }
        if (mCurPageBitmap == null) {
            mCurPageBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        }
        if (mCurPageCanvas == null) {
            mCurPageCanvas = new Canvas(mCurPageBitmap);
        }
        if (mPaint == null) {
            mPaint = new Paint();
        }
        mPaint.setColor(GlobalValue.fontColor);
        mPaint.setTextSize(GlobalValue.fontSize);
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.LEFT);

        // Must run before the night-mode block, which clears the bitmap this loads and overrides
        // the text colour.
        GetPageBackground();
        if (GlobalValue.FontPath != null) {
            Typeface tp = testFont(GlobalValue.FontPath);
            if (tp != null)
                mPaint.setTypeface(tp);
            else {
                // A stored font that no longer opens is forgotten and saved as null, so later
                // launches do not try it again.
                GlobalValue.FontPath = null;
                mySetting.SaveFontPath(GlobalValue.FontPath);
            }
        }
        if (GlobalValue.isNightMode) {
            bookbg = null;
            pageColor = mySetting.getNightbgColor();
            mPaint.setColor(mySetting.getNighttextColor());
        }
    }

    /**
     * Chooses between the built-in background resource and a user image file by whether a path is
     * stored.
     */
    private void GetPageBackground() {
        if (GlobalValue.pageBGPath == null) {
            getBackground();
        } else {
            getBackground(GlobalValue.pageBGPath);
        }
    }

    /**
     * Scales the resource independently in width and height so it fills the screen exactly; a
     * 240x400 image on a 480x800 screen gets a 2.0 x 2.0 scale, while a 480x400 one gets 1.0 x 2.0
     * and is stretched.
     */
    private void getBackground() {
        Bitmap bp = BitmapFactory.decodeResource(getResources(),
                GlobalValue.pageBG);
        Matrix matrix = new Matrix();
        float scaleW = ((float) mWidth) / bp.getWidth();
        float scaleH = ((float) mHeight) / bp.getHeight();
        matrix.postScale(scaleW, scaleH);
        bookbg = Bitmap.createBitmap(bp, 0, 0, bp.getWidth(), bp.getHeight(),
                matrix, true);
    }

    private void getBackground(String path) {
        Bitmap bp = BitmapFactory.decodeFile(path);
        // On a file that cannot be decoded, the path is cleared and saved and GetPageBackground
        // runs again; with no path it takes the resource branch, so this recurses only once.
        if (bp == null) {
            Toast.makeText(this, R.string.backbg_fail_to_open,
                    Toast.LENGTH_SHORT).show();
            GlobalValue.pageBGPath = null;
            mySetting.SavePageBgPath(GlobalValue.pageBGPath);
            GetPageBackground();
        } else {
            // Same independent width and height scaling as the resource case, so the picked image
            // always fills the screen.
            Matrix matrix = new Matrix();
            float scaleW = ((float) mWidth) / bp.getWidth();
            float scaleH = ((float) mHeight) / bp.getHeight();
            matrix.postScale(scaleW, scaleH);
            bookbg = Bitmap.createBitmap(bp, 0, 0, bp.getWidth(),
                    bp.getHeight(), matrix, true);
        }
    }

    /**
     * Only touch-down does page work; later move and up events go straight to
     * PageView.doTouchEvent, which drives the turn using the two bitmaps set here.
     */
    @Override
    public boolean onTouch(View v, MotionEvent e) {

        boolean ret = false;
        if (v == mPageView) {
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                // Any running turn is stopped first, and the corner position tells PageView which
                // way the drag goes before DragToRight is asked.
                mPageView.abortAnimation();
                mPageView.calcCornerXY(e.getX(), e.getY());
                // The current page is redrawn before PageText moves, so the "cur" bitmap shows the
                // page being left.
                DrawTxOnPage(pageText.getPageData(), mCurPageCanvas);

                if (mPageView.DragToRight()) {
                    pageText.getPrevPageText();
                    // At the start of the book a toast is shown, the flag is reset so the next try
                    // is checked again, and false is returned without passing the event on, so no
                    // turn is animated.
                    if (pageText.getIsfirstPage()) {
                        Toast.makeText(this, R.string.FirstPage,
                                Toast.LENGTH_SHORT).show();
                        pageText.setIsfirstPage(false);
                        return ret;
                    }
                    DrawTxOnPage(pageText.getPageData(), mNextPageCanvas);

                    // The bookmark is saved on touch-down, once the new page is loaded, so it
                    // reflects the page being turned to.
                    mySetting.SaveBookmark(pageText.getFilePointer(), bookname);

                } else {
                    pageText.getNextPageText();
                    if (pageText.getIslastPage()) {
                        Toast.makeText(this, R.string.LastPage,
                                Toast.LENGTH_SHORT).show();
                        pageText.setIslastPage(false);
                        return ret;
                    }
                    DrawTxOnPage(pageText.getPageData(), mNextPageCanvas);
                    mySetting.SaveBookmark(pageText.getFilePointer(), bookname);

                }
                // The old page is the front of the turn and the new page the back.
                mPageView.setBitmaps(mCurPageBitmap, mNextPageBitmap);
            }
            ret = mPageView.doTouchEvent(e);
        }

        return ret;

    }

    private void iniMenu() {

        LayoutInflater layoutInflater = getLayoutInflater();
        View popupView = layoutInflater.inflate(R.layout.menu, null);
        // The last argument makes the popup focusable, so it takes focus and key input while
        // shown.
        menuPopWd = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, true);

        menuPopWd
                .setBackgroundDrawable(getResources().getDrawable(GlobalValue.Menu_Bg_Frame));

        menuPopWd.setAnimationStyle(R.style.PopupAnimation);
        menuPopWd.update();

        menuGrid = (GridView) popupView.findViewById(R.id.menuGridView);
        menuGrid.setAdapter(getBottomMenuAdaper());
        menuGrid.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {

                // The position indexes the eight items built by getBottomMenuAdaper, in the same
                // order; the popup is dismissed whatever was chosen.
                switch (arg2) {
                    case 0:
                        setBackground();
                        break;
                    case 1:
                        setNightMode();
                        break;
                    case 2:
                        setBrightness();
                        break;
                    case 3:
                        setPageEffect();
                        break;
                    case 4:
                        setTextSize();
                        break;
                    case 5:
                        setTextColor();
                        break;
                    case 6:
                        setFont();
                        break;
                    case 7:
                        setMargin();
                        break;

                    default:
                        break;
                }
                menuPopWd.dismiss();
            }
        });

    }

    /**
     * Shows three sliders for top/bottom, left/right and line spacing; moving them only updates
     * the number beside each, and nothing is applied until OK.
     */
    protected void setMargin() {
        View view = getLayoutInflater().inflate(R.layout.setting_margin, null);
        final TextView tbvalue = (TextView) view.findViewById(R.id.tbvalue);
        tbvalue.setText(String.valueOf(GlobalValue.marginTopBm));
        final TextView lrvalue = (TextView) view.findViewById(R.id.lrvalue);
        lrvalue.setText(String.valueOf(GlobalValue.marginLefRht));
        final TextView linevalue = (TextView) view.findViewById(R.id.linevalue);
        linevalue.setText(String.valueOf(GlobalValue.marginInLine));

        final SeekBar seekbarTB = (SeekBar) view
                .findViewById(R.id.topbtmMargin);
        seekbarTB.setProgress(GlobalValue.marginTopBm);
        seekbarTB.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                tbvalue.setText(String.valueOf(progress));
            }
        });

        final SeekBar seekbarLR = (SeekBar) view.findViewById(R.id.lrMargin);
        seekbarLR.setProgress(GlobalValue.marginLefRht);
        seekbarLR.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                lrvalue.setText(String.valueOf(progress));
            }
        });

        final SeekBar seekbarLine = (SeekBar) view
                .findViewById(R.id.lineMargin);
        seekbarLine.setProgress(GlobalValue.marginInLine);
        seekbarLine.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                linevalue.setText(String.valueOf(progress));
            }
        });

        new AlertDialog.Builder(this)
                .setView(view)
                .setTitle(R.string.Btm_Menu_Margin_Dialog_Title)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // On OK all three values are stored in GlobalValue and saved, then
                                // PageText repaginates with them before the current page is
                                // redrawn; cancel leaves everything as it was.
                                GlobalValue.marginInLine = seekbarLine
                                        .getProgress();
                                mySetting.SaveLinesMargin(GlobalValue.marginInLine);
                                GlobalValue.marginLefRht = seekbarLR
                                        .getProgress();
                                mySetting.SaveLRMargin(GlobalValue.marginLefRht);
                                GlobalValue.marginTopBm = seekbarTB
                                        .getProgress();
                                mySetting.SaveTBMargin(GlobalValue.marginTopBm);
                                pageText.refreshPageText();
                                RefreshPage();
                            }
                        }).setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * The chosen list position is used directly as the page-effect value, both in GlobalValue and
     * in what is saved.
     */
    protected void setPageEffect() {
        new AlertDialog.Builder(this).setTitle(
                R.string.Btm_Menu_Effect_Dialog_Title).setItems(
                R.array.menu_effect_item, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                GlobalValue.pageEffect = which;
                mySetting.SavePageEffect(which);
                mPageView.setPageEffect(GlobalValue.pageEffect);
            }
        }).show();

    }

    /**
     * Item 0 clears bold, underline and any custom font and repaginates; items 1 and 2 only set
     * bold or underline on the paint, with no setting saved here; item 3 opens the file picker,
     * whose result arrives in onActivityResult.
     */
    protected void setFont() {
        new AlertDialog.Builder(this).setTitle(
                R.string.Btm_Menu_Font_Dialog_Title).setItems(
                R.array.menu_font_item, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        mPaint.setFakeBoldText(false);
                        mPaint.setUnderlineText(false);
                        GlobalValue.FontPath = null;
                        mySetting.SaveFontPath(GlobalValue.FontPath);
                        mPaint.setTypeface(Typeface.DEFAULT);
                        pageText.refreshPageText();
                        break;
                    case 1:
                        mPaint.setFakeBoldText(true);
                        break;
                    case 2:
                        mPaint.setUnderlineText(true);
                        break;
                    case 3:
                        Intent i = new Intent(ShowPageAct.this, FileList.class);
                        i.putExtra(GlobalValue.FileListType, "font");
                        startActivityForResult(i, Result_Font);
                        break;

                    default:
                        break;
                }
                // Runs for every choice, including the picker one, where it redraws the page
                // unchanged.
                RefreshPage();
            }
        }).show();

    }

    /**
     * Shows a slider set to the current font size; the number beside it follows the slider and the
     * size is applied only on OK.
     */
    protected void setTextSize() {
        View dlgview = getLayoutInflater().inflate(R.layout.setting_textseize,
                null);
        SeekBar seekbar = (SeekBar) dlgview.findViewById(R.id.dlg_seekbar);
        TextView value = (TextView) dlgview.findViewById(R.id.seekvalue);
        value.setVisibility(View.VISIBLE);
        value.setText(String.valueOf(GlobalValue.fontSize));
        seekbar.setProgress(GlobalValue.fontSize);
        seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                value.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        new AlertDialog.Builder(this)
                .setTitle(R.string.Btm_Menu_TextSize_Dialog_Title)
                .setView(dlgview)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // PageText divides by the size, so the slider's 0 gives 1.
                                GlobalValue.fontSize = Math.max(1, seekbar.getProgress());
                                mySetting.SaveTextSize(GlobalValue.fontSize);
                                // The paint's size must change before refreshPageText so the new
                                // page breaks are measured with it.
                                mPaint.setTextSize(GlobalValue.fontSize);
                                pageText.refreshPageText();
                                RefreshPage();
                            }
                        }).setNegativeButton(android.R.string.cancel, null)
                .show();

    }

    /**
     * Changes the window brightness live while the slider moves; OK saves it, while cancel or the
     * back key restores the value captured when the dialog opened.
     */
    protected void setBrightness() {
        View dlgview = getLayoutInflater().inflate(R.layout.setting_textseize,
                null);
        SeekBar seekbar = (SeekBar) dlgview.findViewById(R.id.dlg_seekbar);

        final float initial = lp.screenBrightness;
        // The stored brightness is a 0-to-1 fraction shown as a percentage, so 0.5 puts the slider
        // at 50.
        seekbar.setProgress((int) (mySetting.LoadBrightness() * 100));
        seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Maps the slider back to a fraction: progress 35 sets brightness 0.35.
                lp.screenBrightness = ((float) progress / 100);
                getWindow().setAttributes(lp);
            }
        });

        new AlertDialog.Builder(this)
                .setView(dlgview)
                .setTitle(R.string.Btm_Menu_Bright_Dialog_Title)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                mySetting.SaveBrightness(lp.screenBrightness);
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                lp.screenBrightness = initial;
                                getWindow().setAttributes(lp);
                            }
                        }).setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    lp.screenBrightness = initial;
                    getWindow().setAttributes(lp);
                }
                // Returning false lets the back key still close the dialog after the brightness is
                // restored.
                return false;
            }
        }).show();

    }

    /**
     * The picker starts at the paint's current colour and reports the chosen one through
     * colorChanged.
     */
    protected void setTextColor() {

        new ColorPickerDialog(this, this, mPaint.getColor()).show();
    }

    /**
     * Toggles between the saved night colours with no background bitmap and the day text colour
     * with the normal background, then rebuilds the menu so its label flips, saves the state and
     * redraws.
     */
    protected void setNightMode() {
        if (!GlobalValue.isNightMode) {
            GlobalValue.isNightMode = true;
            bookbg = null;
            pageColor = mySetting.getNightbgColor();
            mPaint.setColor(mySetting.getNighttextColor());
        } else {
            GlobalValue.isNightMode = false;
            mPaint.setColor(GlobalValue.fontColor);
            GetPageBackground();
        }
        menuGrid.setAdapter(getBottomMenuAdaper());
        mySetting.saveNightState(GlobalValue.isNightMode);
        RefreshPage();
    }

    /**
     * List positions below PageBgId's length pick a built-in background and clear any stored image
     * path; any later position opens the image picker instead.
     */
    protected void setBackground() {
        new AlertDialog.Builder(this).setTitle(
                R.string.Btm_Menu_BG_Dialog_Title).setItems(R.array.menu_bg_item,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d(GlobalValue.TAG, "which=" + which + " GlobalValue.PageBgId[which]=" + GlobalValue.PageBgId.length);
                        if (which < GlobalValue.PageBgId.length) {

                            GlobalValue.pageBG = GlobalValue.PageBgId[which];
                            GlobalValue.pageBGPath = null;
                            GetPageBackground();
                            RefreshPage();
                            mySetting.SavePageBgPath(GlobalValue.pageBGPath);
                            mySetting.SavePageBg(GlobalValue.pageBG);
                        } else {
                            Intent i = new Intent(ShowPageAct.this,
                                    FileList.class);
                            i.putExtra(GlobalValue.FileListType, "image");
                            startActivityForResult(i, Result_BG);
                        }
                    }
                }).show();
    }

    /**
     * Redraws the current page from PageText's existing page data without repaginating, and shows
     * it on both faces so no turn appears.
     */
    protected void RefreshPage() {
        DrawTxOnPage(pageText.getPageData(), mCurPageCanvas);
        mPageView.setBitmaps(mCurPageBitmap, mCurPageBitmap);
        mPageView.postInvalidate();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The menu key toggles the bottom popup; every key, this one included, still goes to the
        // default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:

                if (menuPopWd != null) {
                    if (!menuPopWd.isShowing()) {
                        menuPopWd
                                .showAtLocation((View) findViewById(R.id.pageviewMain),
                                        Gravity.BOTTOM, 0, 0);
                    } else
                        menuPopWd.dismiss();
                }
                break;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void colorChanged(int color) {
        mPaint.setColor(color);
        // The colour is read back from the paint and saved as the day text colour.
        GlobalValue.fontColor = mPaint.getColor();
        mySetting.SaveTextColor(GlobalValue.fontColor);
        RefreshPage();
    }

    /**
     * 当处理完成后执行此方法
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result that is not RESULT_OK, such as a cancelled picker, changes nothing.
        switch (requestCode) {
            case Result_BG:
                if (resultCode == Activity.RESULT_OK) {
                    // The stored path is tried at once; if it cannot be decoded, getBackground
                    // clears it and falls back to the built-in background.
                    GlobalValue.pageBGPath = data
                            .getStringExtra(GlobalValue.BackgroundPath);
                    mySetting.SavePageBgPath(GlobalValue.pageBGPath);
                    GetPageBackground();
                    RefreshPage();
                }

                break;
            case Result_Font:
                if (resultCode == Activity.RESULT_OK) {
                    // The picker returns the chosen file under the same extra key for fonts as for
                    // images.
                    String path = data.getStringExtra(GlobalValue.BackgroundPath);
                    Typeface temp = testFont(path);
                    // A font that fails to load leaves the current typeface and saved path
                    // unchanged; testFont has already shown the error toast.
                    if (temp != null) {

                        mPaint.setTypeface(temp);
                        GlobalValue.FontPath = path;
                        mySetting.SaveFontPath(GlobalValue.FontPath);
                        pageText.refreshPageText();
                        RefreshPage();

                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns the typeface loaded from the file, or shows a toast and returns null if loading
     * throws.
     */
    private Typeface testFont(String path) {
        Typeface tempTypeface = Typeface.DEFAULT;

        try {
            tempTypeface = Typeface.createFromFile(path);
        } catch (Exception e) {
            Toast.makeText(this, R.string.font_fail_to_open, Toast.LENGTH_SHORT)
                    .show();
            return null;
        }

        return tempTypeface;

    }
}
