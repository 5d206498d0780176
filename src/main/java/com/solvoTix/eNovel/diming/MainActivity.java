/*
 * Shows the book cover in a gallery and opens the reader for a tapped cover. onCreate reads the
 * screen size, builds an ImageAdapter over the cover drawables and attaches it to the GalleryFlow.
 * The click listener then builds an Intent for ShowPageAct that carries two extras: a book file
 * name derived from the tapped position, and the status bar height.
 */
package com.solvoTix.eNovel.diming;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.solvoTix.bookstyle.GalleryFlow;
import com.solvoTix.bookstyle.ImageAdapter;
import com.solvoTix.reader.GlobalValue;
import com.solvoTix.reader.ShowPageAct;

public class MainActivity extends Activity 
{      
    private int mWidth=0;
    private int mHeight=0;
    private DisplayMetrics mDm;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_gallery);
        mDm = getApplicationContext().getResources().getDisplayMetrics(); 
        mWidth=mDm.widthPixels;
        mHeight=mDm.heightPixels; 
        // Only one cover is listed, so the only position a click can deliver is 0, which maps to
        // book0.mp3.
        Integer[] images = {R.drawable.cover1};
        ImageAdapter adapter = new ImageAdapter(this,images);
        adapter.setScreenSize(mWidth, mHeight);
        adapter.createReflectedImages();
        GalleryFlow galleryFlow = (GalleryFlow) findViewById(R.id.Gallery01);
        galleryFlow.setFadingEdgeLength(0);
        galleryFlow.setSpacing(-100);
        galleryFlow.setAdapter(adapter);
        galleryFlow.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
				// Open the book that belongs to the tapped cover
		        Intent intent = new Intent(MainActivity.this,ShowPageAct.class);
		        intent.putExtra(GlobalValue.FilePath, getfilename(position));
		        intent.putExtra(GlobalValue.STATUSHEIGHT, getStatusHeight());
		        // Logs the screen width, screen height and status bar height in pixels under the
		        // tag NovelBook.
		        Log.d("NovelBook",mWidth+" "+mHeight+" "+getStatusHeight());
		        startActivity(intent);
			}
        });
    }
    
    /**
     * Returns the top edge of the window's visible frame, which is the height in pixels taken by
     * the status bar above the window. It is read at click time, once the window is shown.
     */
    private int getStatusHeight(){
		Rect frame = new Rect(); 
		   getWindow().getDecorView().getWindowVisibleDisplayFrame(frame); 
		   return frame.top; 
	}
    
    /**
     * Builds the name from "book", the position and ".mp3", so 3 gives "book3.mp3". The name is
     * passed to the reader as is, with no directory.
     */
    String getfilename(int num){
    	String filename = "book";
    	filename += String.valueOf(num)+".mp3";
    	return filename;
    }
    
}
