/*
 * Lets the user browse external storage and pick an image or font file, then returns its absolute
 * path to the caller. The requested kind comes from the GlobalValue.FileListType extra. For each
 * directory, getFileDir refills the shared items and paths lists with only folders and matching
 * files, and a new FileListAdapter is set over them. Tapping a folder descends into it. Tapping a
 * file finishes with RESULT_OK and puts the path under GlobalValue.BackgroundPath.
 */
package com.solvoTix.filemgr;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvoTix.eNovel.diming.R;
import com.solvoTix.reader.GlobalValue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileList extends ListActivity 
{
	/**
	 * This is the browser root. getFileDir adds no parent entry here, so the list never climbs
	 * above it.
	 */
	private final String sdPath = Environment.getExternalStorageDirectory().toString();

	private List<String> items;
	private List<String> paths;
	private TextView currentPath;
	private String type;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// Must be requested before setContentView; the title layout itself is installed afterwards
		// in setCustomerTitle.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 

		setContentView(R.layout.filemgn_filelist);
		
		Intent intent = getIntent();
		type = intent.getStringExtra(GlobalValue.FileListType); 
		
		// Has to run before getFileDir, because getFileDir writes the current path into the
		// currentPath view that this call looks up.
		setCustomerTitle();

		items = new ArrayList<String>();
		paths = new ArrayList<String>();
		getFileDir(sdPath, currentPath, items, paths, sdPath);
		this.setListAdapter(new FileListAdapter(FileList.this, items, paths));
		getListView().setBackgroundResource(GlobalValue.pageBG);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		File file = new File(paths.get(position));
		// Unreadable entries, folders included, are not opened; an alert about permissions is
		// shown instead.
		if (file.canRead())
		{
			if (file.isDirectory()) 
			{	
				getFileDir(paths.get(position), currentPath, items, paths, sdPath);
				this.setListAdapter(new FileListAdapter(FileList.this, items, paths));
			} 
			else 
			{
				Intent intent = new Intent();				
				intent.putExtra(GlobalValue.BackgroundPath, file.getAbsolutePath()); 
				setResult(RESULT_OK, intent); 
				finish();
			}
		}
		else
			AlertToUsers();
	}

	private void AlertToUsers()
	{
		new AlertDialog.Builder(this).setTitle(R.string.warn).setMessage(R.string.perm)
									 .setPositiveButton(android.R.string.ok, null).show();
	}

	private void setCustomerTitle()
	{
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.filemgn_filelist_title);
		currentPath = (TextView) findViewById(R.id.filemgr_filelist_path);
		// This text is replaced right away by getFileDir, which writes the directory path here.
		currentPath.setText("hah");
	}

	private void getFileDir(String filePath, TextView mPath, List<String> items, List<String> paths, String SdcardPath) 
	{
		items.clear();
		paths.clear();

		mPath.setText(filePath);

		File f = new File(filePath);
		File[] files = f.listFiles();

		// listFiles returns null when the path is not a readable directory, for example when
		// storage is not mounted. In that case the lists stay empty and a toast is shown.
		if (files == null)
		{
			int resID;
			
			if (SdcardPath.equals(sdPath))
				resID = R.string.sd_not_available;
			else
				resID = R.string.phone_not_available;

			Toast.makeText(this, resID, Toast.LENGTH_SHORT).show();
		} 
		else 
		{
			// items and paths stay index-aligned. The marker "b1" pairs with the parent path, and
			// FileListAdapter shows that row as a back entry.
			if (!filePath.equals(SdcardPath)) {
				items.add("b1");
				paths.add(f.getParent());
			}

			for (int i = 0; i < files.length; i++) 
			{
				File file = files[i];
				
				if(isNeedFile(file))
				{
					items.add(file.getName());
					paths.add(file.getPath());
				}
			}
		}
	}

	private boolean isNeedFile(File file)
	{
		boolean Need = false;
		
		// Folders are always listed, whatever the kind, so the user can keep navigating.
		if(file.isDirectory())
			Need = true;
		else
		{
			// Takes the text after the last dot and lowercases it, so "Cover.JPG" gives "jpg". A
			// name with no dot yields the whole name, since lastIndexOf returns -1 and the start
			// becomes 0.
			String Filetype = file.getName().subSequence(file.getName().lastIndexOf(".") + 1, file.getName().length()).toString().toLowerCase();
			
			// The kind "image" accepts jpg, bmp and png, and "font" accepts ttf; any other kind
			// lists folders only.
			if((type.equals("image") && (Filetype.equals("jpg") || Filetype.equals("bmp") || Filetype.equals("png"))) ||
			   (type.equals("font")  && (Filetype.equals("ttf"))))
				Need = true;
		}
		
		return Need;	
	}	
}
