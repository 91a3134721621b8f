/*
 * Application object that loads the native "navchart" library when the class initialises and
 * supplies bitmaps to views. SetWorkDir sets the resource folder, and getBitmap looks there first,
 * then falls back to a packaged resource or a placeholder. SetWorkDir needs to run before any file
 * lookup.
 */
package com.zennero.navigationchart;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ChartApplication extends Application
{
	private final static String VALUE="Jordan";
	/**
	 * Ends with a slash, so file names are appended directly.
	 */
	private String m_sResourceDir;

	// 海图引擎
	static {
		System.loadLibrary("navchart");
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	
	public void SetWorkDir(String sWorkDir)
	{
		m_sResourceDir=sWorkDir;
		m_sResourceDir=m_sResourceDir+"/ChartGIS/Resource/";
	}
	
	public  Bitmap getBitmap(Context context, int nDrawableID, String strDrawableName)
	{
		Bitmap bitmap;
		String sFileNamePath;
        int nPos;
        
        //"R.drawable.name" の name で作業フォルダの画像を探す
        nPos=strDrawableName.indexOf('.');
        // Uses the text after the second dot: "R.drawable.d2barcode1" is tried as d2barcode1.png,
        // then .jpg; with fewer than two dots the file search is skipped.
        if(nPos>=0)
        {
        	String sString=strDrawableName.substring(nPos+1);
	        nPos=sString.indexOf('.');
	        if(nPos>=0)
	        {
	        	sString=sString.substring(nPos+1);
	        	sFileNamePath=m_sResourceDir+sString;
	        	sFileNamePath=sFileNamePath+".png";
	        	File file=new File(sFileNamePath);
				if(file.isFile() && file.exists())
				{
					bitmap=BitmapFactory.decodeFile(sFileNamePath);
					return bitmap;
				}
				
				sFileNamePath=m_sResourceDir+sString;
	        	sFileNamePath=sFileNamePath+".jpg";
	        	file=new File(sFileNamePath);
				if(file.isFile() && file.exists())
				{
					bitmap=BitmapFactory.decodeFile(sFileNamePath);
					return bitmap;
				}
	        }
        }
        if(nDrawableID>=0)
        {
			// The stream is closed in finally even if decoding throws.
			InputStream inputStream=context.getResources().openRawResource(nDrawableID);
			try
			{
				bitmap=BitmapFactory.decodeStream(inputStream);
			}
			finally
			{
				try { inputStream.close(); } catch (IOException e) { }
			}
        }
        else
        {
        	// Negative ID: returns a 64x64 bitmap filled with one fixed colour.
        	int width=64;
        	int height=64;
        	bitmap=Bitmap.createBitmap(width, height, Config.ARGB_8888);
        	Canvas canvas=new Canvas(bitmap);
        	Paint paint=new Paint();
        	paint.setStyle(Style.FILL);
        	paint.setColor(0xff0022b0);
        	Rect rect=new Rect(0, 0, width, height);
        	canvas.drawRect(rect, paint);
        }
		return bitmap;
	}
	
}
