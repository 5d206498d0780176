/*
 * Keeps the reader's shared settings as mutable statics, read and written from anywhere in the
 * process, alongside fixed key strings. PageText reads fontSize, the three margin fields and
 * FileCode on every layout, so these must hold current values before a page is built.
 */
package com.solvoTix.reader;

import com.solvoTix.eNovel.diming.R;

public class GlobalValue
{	
	
	
	
	public static int FeatureOption = 0;
	
	public static String KEY="YOUR_SDK_KEY";
	
	
	
	public static final String TAG = "PomeloBook";
	public static float Brightness;
	
	public final static String STATUSHEIGHT = "statusHeight";
	
	public final static String FileListType = "file_list_type";
	public final static String FilePath = "filepath";
	public final static String BackgroundPath = "BackgroundPath";
	//ad
	public static int AD_TIME = 10;
	
    public static int PageBgId[] = {R.drawable.bg1,R.drawable.bg2, R.drawable.bg3,R.drawable.bg4,R.drawable.bg5};
	public static int pageBG;		//the background of the screen
	public static int fontColor;	//the font color of the screen
	public static int fontSize;		//the font size of the screen
	public static String FontPath;	//the font path
	public static String pageBGPath; //the background pic path
	public static boolean isNightMode;	//night mode or not
	/**
	 * Charset used to decode the book; PageText offsets count decoded chars, so changing it shifts
	 * every stored position.
	 */
	public static String FileCode = "GBK";
	public static int marginTopBm = 5;
	public static int marginLefRht = 5;
	public static int marginInLine = 5;
	public static int pageEffect;
	public static int Menu_Bg_Frame = R.drawable.menu_bg_frame_standard;

}
