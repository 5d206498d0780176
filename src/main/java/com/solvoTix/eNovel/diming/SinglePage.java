/*
 * Single-cover entry screen with one button that opens ShowPageAct on the first book. onCreate
 * binds the button and reads the screen size, which is used only for logging. onClick sends the
 * reader the name book0.mp3 and the status bar height, the same extras MainActivity sends for its
 * first cover.
 */
package com.solvoTix.eNovel.diming;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.solvoTix.reader.GlobalValue;
import com.solvoTix.reader.ShowPageAct;

public class SinglePage extends Activity implements View.OnClickListener{
	
	private int mWidth=0;
    private int mHeight=0;
    private DisplayMetrics mDm;
	private Button mBt;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.singlecover);
		
		mBt = (Button)findViewById(R.id.enter);
		mBt.setOnClickListener(this);
		
		mDm = getApplicationContext().getResources().getDisplayMetrics(); 
        mWidth=mDm.widthPixels;
        mHeight=mDm.heightPixels;
	}

	public void onClick(View view) 
	{
		Intent intent = new Intent(this,ShowPageAct.class);
        // The position is always 0, so this screen reaches only book0.mp3.
        intent.putExtra(GlobalValue.FilePath, getfilename(0));
        intent.putExtra(GlobalValue.STATUSHEIGHT, getStatusHeight());
        Log.d("NovelBook",mWidth+" "+mHeight+" "+getStatusHeight());
		startActivity(intent);
	}

	
	/* Builds the book file name, e.g. book0.mp3 */
	String getfilename(int num){
    	String filename = "book";
    	filename += String.valueOf(num)+".mp3";
    	return filename;
    }
    
    /**
     * Returns the top of the window's visible display frame, which is the status bar height in
     * pixels when a status bar is shown.
     */
    private int getStatusHeight(){
		Rect frame = new Rect(); 
		   getWindow().getDecorView().getWindowVisibleDisplayFrame(frame); 
		   return frame.top; 
	}

}
