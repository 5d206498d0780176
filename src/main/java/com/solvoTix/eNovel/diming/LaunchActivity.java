/*
 * Shows a splash layout with a loading dialog, then after a one-second delay hands off to another
 * screen and closes itself. onCreate posts this Runnable to a Handler. run picks the target from
 * GlobalValue.FeatureOption: SinglePage for the single-cover option, MainActivity for the 3D-cover
 * option.
 */
package com.solvoTix.eNovel.diming;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.solvoTix.reader.GlobalValue;

public class LaunchActivity extends Activity implements Runnable{
	private static final int DLG_WAITING = 0;	
	private Handler mHandler;
	
	/**
	 * These values are compared against GlobalValue.FeatureOption in run to choose the next
	 * screen.
	 */
	private static final int SINGLE_COVER = 0;
	private static final int ThreeD_COVER = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.launchpage);
		showDialog(DLG_WAITING);
		
		mHandler = new Handler();
		// Calls run() on the main thread about 1000 ms later.
		mHandler.postDelayed(this, 1000);
	}
	
	protected Dialog onCreateDialog(int id)
	{
		if (id == DLG_WAITING) 
		{
			return ProgressDialog.show(LaunchActivity.this, null, 
									   getString(R.string.launch_dlg_msg_loading));
		}

		return super.onCreateDialog(id);
	}

	public void run() 
	{
		Intent intent = new Intent();
		
		switch(GlobalValue.FeatureOption)
		{
		case SINGLE_COVER:
			intent.setClass(LaunchActivity.this, SinglePage.class);
			break;
		case ThreeD_COVER:
			intent.setClass(LaunchActivity.this, MainActivity.class);
			break;
		default:
			break;
		}

		startActivity(intent);
		// Finishing removes the splash from the back stack, so Back from the next screen does not
		// return here.
		finish();
	}
}
