/*
 * Persists the reader's settings in the private SharedPreferences file named by Setting, with one
 * Save and one Load method per value sharing a key constant. Each Save opens the file, puts one
 * value and commits. Each Load returns the stored value, or the matching def constant when none
 * was saved. Bookmarks use the same file, keyed by a caller-supplied string, while the night
 * colours are plain fields that are never stored.
 */
package com.solvoTix.reader;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvoTix.eNovel.diming.R;

public class SettingProcess 
{
	private Context mycontext;
	/**
	 * All keys below live in this one file, so they must stay distinct from each other and from
	 * any bookmark key.
	 */
	final String Setting = "MySetting";
	final String pageBg = "PageBg";
	final String pageBgPath = "pageBgPath";
	
	final String FontPath = "FontPath";
	final String NightMode = "NightMode";
	
	final String textColor = "TextColor";
	final String Brightness = "Brightness";
	final String TextSize = "TextSize";
	final String PageEffect = "PageEffect";
	
	/**
	 * The stored text of this key is used as written; changing it would leave values already saved
	 * under it unread.
	 */
	final String LRMargin = "LRMaring";
	final String TBMargin = "TBMargin";
	final String LineMargin = "LineMargin";
	/**
	 * Default used when no background was saved; this and the other defaults apply only to reads
	 * and are never written back.
	 */
	final int defPageBg = R.drawable.bg1;
	final int defTextColor = 0xFF000000;
	final int defPageEffect = 0;
	/**
	 * These margin defaults of 5 match the initial GlobalValue margin fields.
	 */
	final int defLRMargin = 5;
	final int defTBMargin = 5;
	final int defLineMargin = 5;
	final long defBookmark = 0;
	final float defBright = 0.2f;
	final int defTextSize=21;
	//night mode
	
	
	int NightbgColor= 0xFF192632;
	/**
	 * Night colours are fixed ARGB ints; the getters return them, and nothing here persists or
	 * changes them.
	 */
	int NighttextColor = 0xFF3A5269;
	public SettingProcess(Context context)
	{
		mycontext = context;
	}
	public int getNightbgColor() 
	{
		return NightbgColor;
	}
	public int getNighttextColor() 
	{
		return NighttextColor;
	}

	public void SavePageBg(int bgId)
	{
		SharedPreferences settings = mycontext.getSharedPreferences(Setting, android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(pageBg, bgId);
		// commit() writes synchronously on the calling thread and its boolean result is not
		// checked, so a failed write is not reported; every Save method here behaves the same.
		editor.commit();
	}
	public int LoadPageBg()
	{
		SharedPreferences settings = mycontext.getSharedPreferences(Setting, android.content.Context.MODE_PRIVATE);
		// getInt throws ClassCastException if this key was stored with another type, and the same
		// holds for every typed Load here.
		int pageBgId = settings.getInt(pageBg, defPageBg);
		return pageBgId;
	}
	public void SavePageBgPath(String bg)
	{
		SharedPreferences settings = mycontext.getSharedPreferences(Setting, android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(pageBgPath, bg);
		editor.commit();
	}
	public String LoadPageBgPath()
	{
		SharedPreferences settings = mycontext.getSharedPreferences(Setting, android.content.Context.MODE_PRIVATE);
		// Returns null when no path was saved, as LoadFontPath does, so callers must handle null.
		String pageBgpath = settings.getString(pageBgPath, null);
		return pageBgpath;
	}
	public void SaveTextColor(int colorId)
	{
		SharedPreferences settings = mycontext.getSharedPreferences(Setting, android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(textColor, colorId);
		editor.commit();
	}
	public int LoadTextColor()
	{
		SharedPreferences settings = mycontext.getSharedPreferences(Setting, android.content.Context.MODE_PRIVATE);
		int colorId = settings.getInt(textColor, defTextColor);
		return colorId;
	}
	public void SaveBrightness(float value)
	{
		SharedPreferences settings = mycontext.getSharedPreferences(Setting, android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putFloat(Brightness, value);
		editor.commit();
	}
	public float LoadBrightness()
	{
		SharedPreferences settings = mycontext.getSharedPreferences(Setting, android.content.Context.MODE_PRIVATE);
		// Falls back to 0.2 when nothing was saved; no range is checked on save.
		float brightness = settings.getFloat(Brightness, defBright);
		return brightness;
	}
	public void SaveTextSize(int value)
	{
		SharedPreferences settings = mycontext.getSharedPreferences(Setting, android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(TextSize, value);
		editor.commit();
	}
	public int LoadTextSize()
	{
		SharedPreferences settings = mycontext.getSharedPreferences(Setting, android.content.Context.MODE_PRIVATE);
		int textSize = settings.getInt(TextSize, defTextSize);
		return textSize;
	}
	public void SaveFontPath(String path)
	{
		SharedPreferences settings = mycontext.getSharedPreferences(Setting, android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(FontPath, path);
		editor.commit();
	}
	public String LoadFontPath()
	{
		SharedPreferences settings = mycontext.getSharedPreferences(Setting, android.content.Context.MODE_PRIVATE);
		String fontPath = settings.getString(FontPath, null);
		return fontPath;
	}
	/**
	 * putBoolean takes a primitive, so passing null here throws NullPointerException on unboxing.
	 */
	public void saveNightState(Boolean nightmode)
	{
		SharedPreferences settings = mycontext.getSharedPreferences(Setting, android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(NightMode, nightmode);
		editor.commit();
	}
	public boolean isNightMode()
	{
		SharedPreferences settings = mycontext.getSharedPreferences(Setting, android.content.Context.MODE_PRIVATE);
		// Reads false until saveNightState has stored a value.
		boolean isnightMode = settings.getBoolean(NightMode, false);
		return isnightMode;
	}
	
	public void SavePageEffect(int type)
	{
		SharedPreferences settings = mycontext.getSharedPreferences(Setting, android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(PageEffect, type);
		editor.commit();
	}
	public int LoadPageEffect()
	{
		SharedPreferences settings = mycontext.getSharedPreferences(Setting, android.content.Context.MODE_PRIVATE);
		int type = settings.getInt(PageEffect, defPageEffect);
		return type;
	}
	public void SaveLRMargin(int value)
	{
		SharedPreferences settings = mycontext.getSharedPreferences(Setting, android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(LRMargin, value);
		editor.commit();
	}
	public int LoadLRMargin()
	{
		SharedPreferences settings = mycontext.getSharedPreferences(Setting, android.content.Context.MODE_PRIVATE);
		int type = settings.getInt(LRMargin, defLRMargin);
		return type;
	}
	public void SaveTBMargin(int value)
	{
		SharedPreferences settings = mycontext.getSharedPreferences(Setting, android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(TBMargin, value);
		editor.commit();
	}
	public int LoadTBMargin()
	{
		SharedPreferences settings = mycontext.getSharedPreferences(Setting, android.content.Context.MODE_PRIVATE);
		int type = settings.getInt(TBMargin, defTBMargin);
		return type;
	}
	public void SaveLinesMargin(int value)
	{
		SharedPreferences settings = mycontext.getSharedPreferences(Setting, android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(LineMargin, value);
		editor.commit();
	}
	public int LoadLinesMargin()
	{
		SharedPreferences settings = mycontext.getSharedPreferences(Setting, android.content.Context.MODE_PRIVATE);
		int type = settings.getInt(LineMargin, defLineMargin);
		return type;
	}
	
	/**
	 * booknum is used directly as the key, so a book key equal to a setting key name would
	 * overwrite that setting or fail on read with a type mismatch.
	 */
	public void SaveBookmark(long value, String booknum)
	{
		SharedPreferences settings = mycontext.getSharedPreferences(Setting, android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(booknum, value);
		editor.commit();
	}
	public long LoadBookmark(String booknum)
	{
		SharedPreferences settings = mycontext.getSharedPreferences(Setting, android.content.Context.MODE_PRIVATE);
		// Returns 0 for a book with no saved position.
		long value = settings.getLong(booknum, defBookmark);
		return value;
	}
	
}
