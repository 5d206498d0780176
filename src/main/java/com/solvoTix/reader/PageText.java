/*
 * Splits a text asset into screen pages of wrapped lines and moves through it by a char offset,
 * FilePointer. CalculateLines turns screen size, font size and margins into a row count and a read
 * window. LdNextPageTx reads one window from FilePointer, cuts it at newlines, wraps each
 * paragraph with Paint.breakText until NumRows lines fill PageData, and records the chars used in
 * NumBytesInPage. Going forward adds that count to the pointer, while going back wraps the text
 * before the pointer to find how far to step. setAssetManager must run before any page is loaded.
 */
package com.solvoTix.reader;

import android.content.res.AssetManager;
import android.graphics.Paint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class PageText 
{

	AssetManager assets;
	private String path;
	private int ArraySize = 0;
	private int NumRows;
	private int ColumnsWidth;
	private Vector<String> PageData = new Vector<String>();
	private boolean islastPage = false;
	private boolean isfirstPage = false;
	private int NumBytesInPage = 0;
	private Paint mPaint;
	private long FilePointer = 0;
	private int mWidth;				//width of the screen
	private int mHeight;			//height of the screen
	private int mStatusHeight;		//the height of status bar
	public PageText(Paint paint)
	{
		mPaint = paint;
		CalculateLines();
	}
	public PageText(Paint paint, int width, int height, int statusheight)
	{
		mPaint = paint;
		mWidth = width;
		mHeight = height;
		mStatusHeight = statusheight;
		CalculateLines();
	}
	public void setFilePointer(long filePointer)
	{
		FilePointer = filePointer;
	}
	public long getFilePointer()
	{
		return FilePointer;
	}
	public Vector<String> refreshPageText()
	{
		CalculateLines();
		this.LdNextPageTx(FilePointer);
		// islastPage is set only when a read hits end of text, and then PageData and
		// NumBytesInPage still hold the last page, so subtracting undoes the advance. Once set, it
		// stays true until setIslastPage clears it.
		if(islastPage == true)
		{
			FilePointer = FilePointer - NumBytesInPage;
		}
	
		return PageData;
	}
	public Vector<String> getNextPageText()
	{
		FilePointer = FilePointer + NumBytesInPage;
		System.out.println("FilePointer=" + FilePointer);
		this.LdNextPageTx(FilePointer);
		if(islastPage == true)
		{
			FilePointer = FilePointer - NumBytesInPage;
		}
	
		return PageData;
	}
	
	public Vector<String> getPrevPageText()
	{
		// At the start there is nothing before the pointer, so callers get null and PageData is
		// left unchanged.
		if(FilePointer == 0)			//if it has no more page
		{
			isfirstPage = true;
			return null;
		}
		long loadfp = 0;
		long removeOffset = 0;	//number of chars to read before the current position
		// Loads up to one window ending at the pointer. Example: pointer 3000 with window 1232
		// loads chars 1768 to 2999; pointer 500 loads chars 0 to 499.
		if(FilePointer > ArraySize)
		{
			loadfp = FilePointer - ArraySize;
			removeOffset = ArraySize;
			this.LdPrvPageTx(loadfp, ArraySize);
		}
		else
		{
			removeOffset = FilePointer;
			this.LdPrvPageTx(loadfp, (int)removeOffset);
		}
				
		
		FilePointer = FilePointer - NumBytesInPage;
		
		if(FilePointer < 0)
			FilePointer = 0;
		// The backward pass leaves paragraphs in reverse order in PageData, so the page is laid
		// out again forward from the new pointer; this also resets NumBytesInPage for the next
		// step.
		this.LdNextPageTx(FilePointer);
		return PageData;
	}
	public void setAssetManager(AssetManager as, String filepath)
	{
		path = filepath;
		assets = as;
	}
	public Vector<String> getPageData()
	{
		return PageData;
	}
	public boolean getIslastPage()
	{
		return islastPage;
	}
	public void setIslastPage(boolean islastPage) {
		this.islastPage = islastPage;
	}
	public boolean getIsfirstPage()
	{
		return isfirstPage;
	}
	public void setIsfirstPage(boolean isfirstPage) {
		this.isfirstPage = isfirstPage;
	}
	public void setPageData(Vector<String> pageData) {
		PageData = pageData;
	}
	private void CalculateLines()
	{
		float aHeight = (mHeight-mStatusHeight)-(float)(GlobalValue.marginTopBm)*2;
		
		// Example: height 800, status bar 40 and top/bottom margin 5 give 750; with fontSize 21
		// and line gap 5 that is 750/26, truncated to 28 rows.
		NumRows = (int)(aHeight/((float)(GlobalValue.fontSize+GlobalValue.marginInLine))); 
		
		ColumnsWidth = mWidth-GlobalValue.marginLefRht*2;
		// Integer division, so fontSize 0 throws ArithmeticException here. Continuing the example,
		// width 480 less 2*5 gives 470 and 22 chars per row, so the window is 28*22*2 = 1232
		// chars, twice the estimated page.
		int preBytesOneRow = ColumnsWidth/GlobalValue.fontSize;
		ArraySize = NumRows*preBytesOneRow*2;
	}
	private void LdNextPageTx(long skipNum)
	{
		char m_data[] = new char[ArraySize];
		String buff= new String();	//the text read for the page
		try {
			InputStreamReader inputStreamReader = new InputStreamReader(assets.open(path), GlobalValue.FileCode);
			BufferedReader in = new BufferedReader(inputStreamReader);
			// skip counts decoded chars, so FilePointer is a char offset, not a byte offset. The
			// asset is reopened on every load.
			in.skip(skipNum);
			int numLoad = in.read(m_data);
			in.close();
			
			if(numLoad == -1)
			{
				islastPage = true;
				return;
			}
			buff = new String(m_data, 0, numLoad);
			
			String paragraph = new String();
			NumBytesInPage = 0;
			PageData.clear();
			
			// Once the text runs out, buff is empty and each pass adds one empty line, so a short
			// last page is padded to NumRows lines.
			while(PageData.size()<NumRows)
			{
				int newlinepos = buff.indexOf("\n", 0);
				if(newlinepos == -1)
				{
					paragraph = buff;
					buff = "";
				}
				else
				{
					paragraph = buff.substring(0, newlinepos+1);
					buff = buff.substring(newlinepos+1);
				}
				
				NumBytesInPage += GetParghBtsInFwd(paragraph);				
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	private int GetParghBtsInFwd(String paragraph)
	{
		int TotalNumLoad = 0;
		while(PageData.size()<NumRows)
		{
			// breakText returns how many leading chars fit in ColumnsWidth; a paragraph cut off
			// when the page fills counts only the lines placed.
			int NumLoad = mPaint.breakText(paragraph, true, ColumnsWidth, null);
			TotalNumLoad += NumLoad;
			PageData.add(paragraph.substring(0, NumLoad));
			paragraph = paragraph.substring(NumLoad, paragraph.length());
			if(paragraph.length() == 0)
				break;
		}
		return TotalNumLoad;
	}
	
	
	protected void LdPrvPageTx(long skipNum, int sizedata) 
	{
		char m_data[] = new char[sizedata];
		try {
			InputStreamReader inputStreamReader = new InputStreamReader(assets.open(path), GlobalValue.FileCode);
			BufferedReader in = new BufferedReader(inputStreamReader);
			in.skip(skipNum);
			in.read(m_data);
			in.close();
			String buff = new String(m_data);			//data of the string
			
			String paragraph = new String();
			PageData.clear();
			
			NumBytesInPage = 0;
			while(PageData.size()<NumRows)			//read the previous buffer data
			{
				// Starting at length-2 skips a newline that ends the buffer, so the last paragraph
				// keeps its own newline; with no newline, -1 makes the whole rest the paragraph.
				int newlinepos = buff.lastIndexOf("\n", buff.length()-2);		//get last line of the previous paragraph
				paragraph = buff.substring(newlinepos+1, buff.length());
				buff = buff.substring(0, newlinepos+1);
				NumBytesInPage += GetParghBtsInBwd(paragraph);
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	private int GetParghBtsInBwd(String paragraph)
	{
		int TotalNumLoad = 0;
		Boolean EOP = false;			//is the end of the paragraph;
		String cpPgh = new String(paragraph);
		int tmpSize = PageData.size();
		while(PageData.size()<NumRows)
		{
			int NumLoad = mPaint.breakText(paragraph, true, ColumnsWidth, null);
			TotalNumLoad += NumLoad;
			PageData.add(paragraph.substring(0, NumLoad));
			paragraph = paragraph.substring(NumLoad, paragraph.length());
			if(paragraph.length() == 0)
			{
				EOP = true;
				break;
			}
		}
		// the paragraph did not fit: count only the chars of its last lines
		if((!EOP)&&(PageData.size()==NumRows))
		{
			// Example: a paragraph wrapping to 10 lines with 3 rows left counts only its last 3
			// lines, the ones just above the following text.
			TotalNumLoad = reCountPghBytes(cpPgh, NumRows-tmpSize);
		}
		
		return TotalNumLoad;
	}
	/**
	 * Wraps the whole paragraph, records each line length, and sums the last loop of them; loop is
	 * within the line count here because the paragraph had more lines than free rows.
	 */
	private int reCountPghBytes(String pgh, int loop)
	{
		Vector<Integer> record = new Vector<Integer>();
		int totalBytes = 0;
		
		int num = 0;
		while(true)
		{
			if(pgh.length() == 0)
				break;
			
			
			num = mPaint.breakText(pgh, true, ColumnsWidth, null);
			
			record.add(num);
			pgh = pgh.substring(num, pgh.length());
		}
		for (int i = 0; i < loop; i++) 
		{
			totalBytes += record.get(record.size()-1-i);
		}
		
		
		return totalBytes;
		
	}

}
