/*
 * Loads a symbol bitmap, trying in turn a PNG or JPG file in the configured resource folder, then
 * a raw resource, then a plain 64x64 square.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class BmpProcess{   
	public BmpProcess(){
		
	}
	static public Bitmap getBitmap(Context context, int nIndex, String sSymbolIndex) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("ChartGIS_KEY",
				Context.MODE_PRIVATE); 
		
		// The folder comes from the WorkDirectory_Data preference; if that is unset, the path
		// becomes /ChartGIS/Resource/.
		String sResourceDir=sharedPreferences.getString("WorkDirectory_Data", "");
		sResourceDir+="/ChartGIS/Resource/";
	
		// symbol file name is the part after the second '.'
		int nPos=sSymbolIndex.indexOf('.');
		
		// For "a.b.c" the name is "c", and <dir>/ChartGIS/Resource/c.png is tried before c.jpg;
		// with fewer than two dots no file is tried.
		if (nPos>=0){
			sSymbolIndex=sSymbolIndex.substring(nPos+1);
			
			nPos=sSymbolIndex.indexOf('.');
			
			if (nPos>=0){
				sSymbolIndex=sSymbolIndex.substring(nPos+1);
				
				String sFileName=sResourceDir+sSymbolIndex+".png" ;
				File  file=new File(sFileName);
				if (file.isFile()&&file.exists()){
					return BitmapFactory.decodeFile(sFileName);
				}
			
				sFileName=sResourceDir+sSymbolIndex+".jpg" ;
				file=new File(sFileName);
				if (file.isFile()&&file.exists()){
					return BitmapFactory.decodeFile(sFileName);
				}
			}		
		}

		// A negative nIndex means there is no raw resource, so a 64x64 square filled with one
		// colour is drawn instead; otherwise the stream is closed in finally after decoding.
		if (nIndex>=0){
		    InputStream is = context.getResources().openRawResource(nIndex);
		    try {
		        return BitmapFactory.decodeStream(is);
		    } finally {
		        try {
		            is.close();
		        } catch (IOException e) {
		        }
		    }
		}
		else{
			Bitmap mBitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
			Canvas canvas=new Canvas(mBitmap);
			Paint paint=new Paint();
			
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xff0022b0);
			
			canvas.drawRect(new Rect(0,0,64,64),paint);
			
			return mBitmap;
		}
    }
}
