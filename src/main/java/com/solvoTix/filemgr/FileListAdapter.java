/*
 * Renders the entries that FileList collected as rows, each with an icon and a name. It reads by
 * position from the same items and paths lists that FileList fills, so both lists must stay the
 * same length and in the same order. Icons are decoded once in the constructor. getView reuses row
 * views through a ViewHolder tag and picks each icon from the back marker, from whether the path
 * is a folder, or from the file extension.
 */
package com.solvoTix.filemgr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvoTix.eNovel.diming.R;

import java.io.File;
import java.util.List;

public class FileListAdapter extends BaseAdapter 
{
	private LayoutInflater myInflater;

	// items, paths, and icons
	private List<String> items;
	private List<String> paths;
	private Bitmap mIconBack;
	private Bitmap mIconFolder;
	private Bitmap mIcontxt;
	private Bitmap mIconjpg;
	private Bitmap mIconpng;
	private Bitmap mIconbmp;
	private Bitmap mIconfont;

	/**
	 * The lists are kept by reference, so when FileList refills them, the adapter reads the new
	 * contents.
	 */
	public FileListAdapter(Context c, List<String> items, List<String> paths) 
	{
		myInflater = LayoutInflater.from(c);

		this.items = items;
		this.paths = paths;

		mIconBack = BitmapFactory.decodeResource(c.getResources(), R.drawable.back01);
		mIconFolder = BitmapFactory.decodeResource(c.getResources(), R.drawable.folder);
		mIcontxt = BitmapFactory.decodeResource(c.getResources(), R.drawable.filemgr_icon_txt);
		mIconjpg = BitmapFactory.decodeResource(c.getResources(), R.drawable.filemgr_icon_jpg);
		mIconpng = BitmapFactory.decodeResource(c.getResources(), R.drawable.filemgr_icon_png);
		mIconbmp = BitmapFactory.decodeResource(c.getResources(), R.drawable.filemgr_icon_bmp);
		mIconfont = BitmapFactory.decodeResource(c.getResources(), R.drawable.filemgr_icon_font);
	}

	public int getCount() 
	{
		return items.size();
	}

	public Object getItem(int position) 
	{
		return items.get(position);
	}

	public long getItemId(int position) 
	{
		// The row position serves as the id, since rows have no other stable key.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;

		// A null convertView means no recycled row is available. Otherwise the holder saved in the
		// row's tag avoids repeated findViewById calls.
		if (convertView == null) 
		{
			convertView = myInflater.inflate(R.layout.filemgr_listitem, null);

			holder = new ViewHolder();
			holder.textview = (TextView) convertView.findViewById(R.id.text);
			holder.image = (ImageView) convertView.findViewById(R.id.icon);

			convertView.setTag(holder);
		} 
		else 
		{
			holder = (ViewHolder) convertView.getTag();
		}

		File f = new File(paths.get(position));

		// The parent entry added by FileList carries the marker "b1". Its text comes from the
		// back_to string resource and its icon is mIconBack.
		if (items.get(position).equals("b1")) 
		{
			holder.textview.setText(R.string.back_to);
			holder.image.setImageBitmap(mIconBack);
		} 
		else 
		{
			holder.textview.setText(f.getName());

			if (f.isDirectory()) 
				holder.image.setImageBitmap(mIconFolder);
			else 
			{
				// Takes the text after the last dot and lowercases it, so "Font.TTF" gives "ttf".
				String Filetype = f.getName().subSequence(f.getName().lastIndexOf(".") + 1, f.getName().length()).toString().toLowerCase();
				
				if (Filetype.equals("txt"))
					holder.image.setImageBitmap(mIcontxt);
				else if (Filetype.equals("jpg"))
					holder.image.setImageBitmap(mIconjpg);
				else if (Filetype.equals("png"))
					holder.image.setImageBitmap(mIconpng);
				else if (Filetype.equals("bmp")) 
					holder.image.setImageBitmap(mIconbmp);
				else if (Filetype.equals("ttf") || Filetype.equals("TTF")) 
					holder.image.setImageBitmap(mIconfont);
			}
		}

		return convertView;
	}

	/**
	 * Caches a row's icon and text views; it is stored as the row view's tag.
	 */
	public class ViewHolder 
	{
		ImageView image;
		TextView textview;
	}
}
