/*
 * Prepares and maintains the on-disk data tree under <base>/ChartGIS, with the subfolders Export,
 * Graphics, Track, Help and Resource. Check methods test for required files. Copy and install
 * methods unpack bundled assets, or archives placed in ChartGIS, into the right subfolder,
 * deleting each archive once it has unpacked. Three unpackers do the work: one reads a raw
 * resource through the Context kept by the constructor, one reads a zip file path and one reads
 * any InputStream. CheckZipFileOK validates an archive's tail, and the remove methods clear
 * directories; failures come back as false rather than as exceptions from the unpack and copy
 * routines.
 */
package com.zennero.navigationchart;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ChartDataFile {
	
	/**
	 * Context used only by the raw-resource UnzipFile overload; the other methods take a Context
	 * argument instead.
	 */
	private Context nowcontext;

	public ChartDataFile(Context context) {
		super();
		nowcontext = context;
	}
	
	/**
	 * Ensures five data files exist in ChartGIS/Graphics, unpacking each missing one from its
	 * bundled asset archive. Checks run in the listed order and stop at the first failure, so a
	 * failing font archive leaves the tide and fishing files unchecked.
	 */
	boolean CheckOrCopyDataFiles(Context content, String strFilePath)
	{
		if (CheckOrCopyFile(content, strFilePath, "Chartfont4.ttf", "Chartfont4.zip") == false) return (false);
		if (CheckOrCopyFile(content, strFilePath, "tideval.dat", "tideval.zip") == false) return (false);
		if (CheckOrCopyFile(content, strFilePath, "tideval.cha", "tideval_a.zip") == false) return (false);
		if (CheckOrCopyFile(content, strFilePath, "chinafishrect.dat", "chinafishrect.zip") == false) return (false);
		if (CheckOrCopyFile(content, strFilePath, "fishline.dat", "fishline.zip") == false) return (false);
		return (true);
	}

	
	boolean CheckOrCopyFile(Context content, String strFilePath, String strFileName, String strAntZip)
	{
		// Reassigning the parameter changes only this method's copy; the caller's base path stays
		// as given. A missing Graphics folder is created by the unpacker when it makes each
		// entry's parent directory.
		strFilePath = strFilePath + "/ChartGIS/Graphics/";
		File nowfile = new File(strFilePath + strFileName) ;
		if (nowfile.exists() == false)
		{
			InputStream inputzip;
			try {	
					// A missing asset throws here, and the catch turns that into false.
					inputzip = content.getResources().getAssets().open(strAntZip);
					if (UnzipInputStream(inputzip, strFilePath) == false)
					{
						inputzip.close();
					    return (false);
					}
					 inputzip.close();
				     return (true);
			} catch (Exception e) {    	
				e.printStackTrace();
				return (false);
			}	
		}
		else
		{
			  return (true);
		}
	}
	/**
	 * Only tests existence; the Context argument is not used.
	 */
	boolean CheckChartFont2(Context content, String strFilePath)
	{
		File nowfile;
		strFilePath = strFilePath + "/ChartGIS/Graphics/ChartFont2.TTF";
		nowfile = new File(strFilePath) ;
		if (nowfile.exists() == false)
		{
			return (false);
		}
		return (true);
	}
	boolean CopyChartFont2(Context content, String strFilePath)
	{
		File nowfile;
		String strFontFile = strFilePath + "/ChartGIS/Graphics/ChartFont2.TTF";
		nowfile = new File(strFontFile) ;
		// The existing font is deleted before unpacking, so a failed unpack leaves no
		// ChartFont2.TTF and CheckChartFont2 then reports false.
		if (nowfile.exists() == true)
		{
			nowfile.delete();
		}
		
		String strZipFileRaw = "Chartfont2.zip";
	  	 InputStream inputzip;
		   try {	
					strFilePath = strFilePath + "/ChartGIS/Graphics/";
					inputzip = content.getResources().getAssets().open(strZipFileRaw);
					if (UnzipInputStream(inputzip, strFilePath) == false)
					{
						 inputzip.close();
					     return (false);
					}
				    inputzip.close();
				    return (true);
		 } catch (Exception e) {		
			e.printStackTrace();
		
				return (false);
		 }
	}
	/**
	 * Returns true only if all nine entries exist under ChartGIS; 'Track' is a folder, which
	 * File.exists accepts as well. The Help folder is created only when every entry is present.
	 */
	boolean CheckWorkDataFile(String strFilePath)
	{
		String strFileList[] = {"Graphics/ChartColorPaint.dat",
								"Graphics/Chartfont1.TTF",
								"Graphics/GBK_UNICODE.TBL",
								"Export/ChartAreaIndex.rec",
								"Export/MapIndex.rec",
								"Export/c101.000",
								"Export/c103.000",
								"Export/c104.000",
								"Track"
								};
		int i;
		for (i=0;i<strFileList.length;i++)
		{
			String strRealFile = strFilePath + "/ChartGIS/";
			File file = new File(strRealFile + strFileList[i]);
			if (!file.exists())
			{
				return (false);
			}
		}
		strFilePath = strFilePath + "/ChartGIS/Help";
		   File file = new File(strFilePath);
		   if (!file.exists())
		   {
		    	   file.mkdirs();
		   }

		return (true);
	}
	
	boolean CheckNewResourceFile(String strFilePath)
	{
		// The first entry is the Resource folder itself, so a missing folder fails before any
		// image is checked.
		String strFileList[] = {"Resource",
								"Resource/welcomephoto2.jpg",
								"Resource/welcomephoto4.jpg",
								"Resource/jp_exitimage2.jpg",
								"Resource/jp_exitimage.jpg",
								"Resource/d2barcode1.png",
								"Resource/d2barcode2.png",
								"Resource/logoimage.png",
								"Resource/logoimageb.png"
								};
		int i;
		for (i=0;i<strFileList.length;i++)
		{
			String strRealFile = strFilePath + "/ChartGIS/";
			File file = new File(strRealFile + strFileList[i]);
			if (!file.exists())
			{
				return (false);
			}
		}
		return (true);
	}
	
	
	/**
	 * mkdirs also creates strFilePath itself if it is missing. Folders that already exist are left
	 * untouched, so repeated calls change nothing.
	 */
	public void mkChartGISdir(String strFilePath) 
	{
	
	    File file = new File(strFilePath);
	 
	    if (file != null){
	    	file = new File(strFilePath + "/ChartGIS");
	    	if (!file.exists()){
	    		file.mkdirs();
	    	}
	    	file = new File(strFilePath + "/ChartGIS/Export");
	    	if (!file.exists()){
	    		file.mkdirs();
	    	}
	    	
	    	file = new File(strFilePath + "/ChartGIS/Graphics");
	    	if (!file.exists()){
	    		file.mkdirs();
	    	}
	    	
	    	file = new File(strFilePath + "/ChartGIS/Track");
	    	if (!file.exists()){
	    		file.mkdirs();
	    	}
	    	
	    	file = new File(strFilePath + "/ChartGIS/Help");
	    	if (!file.exists()){
	    		file.mkdirs();
	    	}
	    	file = new File(strFilePath + "/ChartGIS/Resource");
	    	if (!file.exists()){
	    		file.mkdirs();
	    	}
	    
	    	
	    }
		
	}


	/**
	 * Unpacks ChartGIS/NewResource.zip into ChartGIS/Resource/ and deletes the archive only after
	 * success, so a failed run leaves it in place for another attempt. Without the archive the
	 * method returns false, which is also what a second call returns after a successful one.
	 */
	public boolean InstallResourceFile(String strFilePathParam)
	{
		 String strFileName = "";
		 String strGISPathFile = "";
	     String strGisPath = "";
		   
		   	strGisPath = strFilePathParam + "/ChartGIS/Resource";
		   	File file = new File(strGisPath);
		    if (!file.exists()){
		    	file.mkdirs();
		    }
			strFileName = "NewResource.zip";
		    strGISPathFile = strFilePathParam + "/ChartGIS/" + strFileName;
		    strGisPath = strFilePathParam + "/ChartGIS/Resource/";
		    File file2 = new File(strGISPathFile);
		    if (!file2.exists())
		    {
		    	return (false);
		    }
		    if (!UnzipFile(strGISPathFile, strGisPath))
		    {
		    	return (false);
		    }
		    else
		    {
		    	file2.delete();
		    }
		    return (true);
	}
	
	/**
	 * Unpacks four archives placed in ChartGIS, in this order: ChartBasic.zip into ChartGIS/,
	 * export.zip into Export/, graphics.zip into Graphics/, NewResource.zip into Resource/. Each
	 * archive is deleted right after it unpacks, and the first missing or failing archive stops
	 * the run. Example: if graphics.zip is missing, the first two archives are already unpacked
	 * and deleted, so calling again returns false at once because ChartBasic.zip is gone.
	 */
	public boolean InstallDataFile(String strFilePathParam)
	{
		   String strFileName = "";
		   String strGISPathFile = "";
		   String strGisPath = "";
		   
		   	   	strFileName = "ChartBasic.zip";
			    strGISPathFile = strFilePathParam + "/ChartGIS/" + strFileName;
			    // Target folders end with '/' because the unpacker appends entry names directly to
			    // them.
			    strGisPath = strFilePathParam + "/ChartGIS/";

			    File file1 = new File(strGISPathFile);
			    if (!file1.exists())
			    {
			    	return (false);
			    }
			    if (!UnzipFile(strGISPathFile, strGisPath))
			    {
			    	return (false);
			    }
			    else
			    {
			    	file1.delete();
			    }
			    

			    strFileName = "export.zip";
			    strGISPathFile = strFilePathParam + "/ChartGIS/" + strFileName;
			    strGisPath = strFilePathParam + "/ChartGIS/Export/";

			    File file2 = new File(strGISPathFile);
			    if (!file2.exists())
			    {
			    	return (false);
			    }
			    if (!UnzipFile(strGISPathFile, strGisPath))
			    {
			    	return (false);
			    }
			    else
			    {
			    	file2.delete();
			    }

			    strFileName = "graphics.zip";
			    strGISPathFile = strFilePathParam + "/ChartGIS/" + strFileName;
			    strGisPath = strFilePathParam + "/ChartGIS/Graphics/";

			    File file3 = new File(strGISPathFile);
			    if (!file3.exists())
			    {
			    	return (false);
			    }
			    if (!UnzipFile(strGISPathFile, strGisPath))
			    {
			    	return (false);
			    }
			    else
			    {
			    	file3.delete();
			    }
			
			    strFileName = "NewResource.zip";
			    strGISPathFile = strFilePathParam + "/ChartGIS/" + strFileName;
			    strGisPath = strFilePathParam + "/ChartGIS/Resource/";
			    File file4 = new File(strGISPathFile);
			    if (!file4.exists())
			    {
			    	return (false);
			    }
			    if (!UnzipFile(strGISPathFile, strGisPath))
			    {
			    	return (false);
			    }
			    else
			    {
			    	file4.delete();
			    }
			    
	    	
			return (true);
	}

	/**
	 * Stream-fed variant: the stream's contents go into ChartGIS/ first, and the later steps then
	 * look for export.zip and graphics.zip in ChartGIS, so the stream must deliver them or they
	 * must already be present. NewResource.zip is not processed here.
	 */
	public boolean InstallDataFile(InputStream inputstream, String strFilePathParam)
	{
		   String strFileName = "";
		   String strGISPathFile = "";
		   String strGisPath = "";
		   
			strGisPath = strFilePathParam + "/ChartGIS/";
		    if (!UnzipInputStream(inputstream, strGisPath))
		    {
		    	return (false);
		    }
		    	    	
			    strFileName = "export.zip";
			    strGISPathFile = strFilePathParam + "/ChartGIS/" + strFileName;
			    strGisPath = strFilePathParam + "/ChartGIS/Export/";
	
			    File file2 = new File(strGISPathFile);
			    if (!file2.exists())
			    {
			    	return (false);
			    }
			    if (!UnzipFile(strGISPathFile, strGisPath))
			    {
			    	return (false);
			    }
			    else
			    {
			    	file2.delete();
			    }
	
			    
			    strFileName = "graphics.zip";
			    strGISPathFile = strFilePathParam + "/ChartGIS/" + strFileName;
			    strGisPath = strFilePathParam + "/ChartGIS/Graphics/";
	
			    File file3 = new File(strGISPathFile);
			    if (!file3.exists())
			    {
			    	return (false);
			    }
			   
			    if (!UnzipFile(strGISPathFile, strGisPath))
			    {
			    	return (false);
			    }
			    else
			    {
			    	file3.delete();
			    }
			
			   	    	
			return (true);
	}
	
	/**
	 * Unpacks HelpUserMenu.zip into Help/, then moves Help/UserMenu.html up to
	 * ChartGIS/UserMenu.html by copying and deleting it. If the archive has no UserMenu.html, the
	 * copy fails and false is returned, with the archive already deleted.
	 */
	boolean InstallHelpUserMenuFile(String strFilePath)
	{
		String strZipFile = strFilePath + "/ChartGIS/HelpUserMenu.zip";
		String strGisPath = strFilePath + "/ChartGIS/Help/";
		File file1 = new File(strZipFile);
	    if (!file1.exists())
	    {
	    	return (false);
	    }
	    if (!UnzipFile(strZipFile, strGisPath))
	    {
	    	return (false);
	    }
	    else
	    {
	    	file1.delete();
	    }
	    String strUserMenu = strFilePath + "/ChartGIS/Help/UserMenu.html";
	    
	    String strDesttUserMenu = strFilePath + "/ChartGIS/UserMenu.html";
		if (!copyFile(strUserMenu, strDesttUserMenu))
		{
			return (false);
		}
		file1 = new File(strUserMenu);
		file1.delete();

		return (true);
	}

	/**
	 * Same pattern as the other installers: unpack ChartGIS/HelpPhotos.zip into Help/ and delete
	 * it after success.
	 */
	boolean InstallHelpPhotoFile(String strFilePath)
	{
		String strZipFile = strFilePath + "/ChartGIS/HelpPhotos.zip";
		String strGisPath = strFilePath + "/ChartGIS/Help/";
		File file1 = new File(strZipFile);
	    if (!file1.exists())
	    {
	    	return (false);
	    }
	    if (!UnzipFile(strZipFile, strGisPath))
	    {
	    	return (false);
	    }
	    else
	    {
	    	file1.delete();
	    }
	    return (true);
	}
	
	/**
	 * Deletes only the plain files directly inside the folder; subfolders, their contents and the
	 * folder itself remain. Returns false without deleting anything when the path is not a
	 * readable directory.
	 */
	boolean RemoveFileDirect(String strPathFile)
	{
		File apkfilePath = new File(strPathFile);
		if (!apkfilePath.isDirectory())
	    {
			return (false);
	    }
	    if (!apkfilePath.canRead())
	    {
	    	return (false);
	    }
	    File[] subFile = apkfilePath.listFiles();
	    if (subFile.length>0)
	    {
		    for (File File:subFile)
		    {
		    	if (!File.isDirectory())
		    	{
		    		File.delete();
		    	}
		    }
	    }
	    return (true);
	}
	/**
	 * Deletes the folder tree bottom-up: files first, then each readable subfolder recursively,
	 * then the folder itself. An unreadable subfolder is skipped, which leaves its parent
	 * non-empty, so the parent's delete has no effect. The method still returns true because
	 * delete results are not checked.
	 */
	boolean RemoveAllFile(File apkfilePath)
	{
		if (!apkfilePath.isDirectory())
	    {
			return (false);
	    }
	    if (!apkfilePath.canRead())
	    {
	    	return (false);
	    }
	    File[] subFile = apkfilePath.listFiles();
	    if (subFile.length<=0)
	    {
	    	apkfilePath.delete();
		    return (true);
	    }
	    for (File File:subFile)
	    {
	    	if (File.isDirectory())
	    	{
	    		if (File.canRead())
	    			RemoveAllFile(File);
	    	}
	    	else
	    		File.delete();
	    }
	    apkfilePath.delete();
		return (true);
	}

	
	/**
	 * Unpacks a raw resource, given by id, into strGisPath using the Context given to the
	 * constructor. Each entry is written to strGisPath plus its entry name, creating parent
	 * folders, and copied in 4096-byte blocks. An error partway through closes the zip stream and
	 * returns false; entries already written stay on disk.
	 */
	boolean UnzipFile(int nRawFile, String strGisPath) {			
		   InputStream inputzip;
		   
		   try {	
					inputzip = nowcontext.getResources().openRawResource(nRawFile);
					ZipInputStream zipinputstream = new ZipInputStream(new BufferedInputStream(inputzip));  
				    try {   
				            ZipEntry zipentry = null;  
				            while ( (zipentry = zipinputstream.getNextEntry()) != null) {   
				                    byte[] dstbuffer = new byte[4096];  
				                    int buffers = 0;   
				                    String szzipname = zipentry.getName();
				                    String szpathfilename = strGisPath + szzipname;
										File file = new File(szpathfilename);
										File pathfile = new File(file.getParent());  
										if ( ! pathfile.exists() )  
										    pathfile.mkdirs();  
										FileOutputStream fileoutputstream = new FileOutputStream(szpathfilename);  
										BufferedOutputStream buffferout = new BufferedOutputStream(fileoutputstream,4096);   
										while ( (buffers = zipinputstream.read(dstbuffer, 0, 4096)) != -1) {   
										    buffferout.write(dstbuffer, 0, buffers);   
										}   
										buffferout.flush();
										buffferout.close();
										fileoutputstream.close();
	
				            }
						} catch (Exception e) {		
		            	e.printStackTrace();  
		    		    zipinputstream.close();
		    		    return (false);
				    }
				    zipinputstream.close();
					inputzip.close();
				    return (true);
		 } catch (Exception e) {		
			e.printStackTrace();
		
				return (false);
		 }
	}
	/**
	 * Unpacks a zip file into strGisPath, which needs a trailing separator because entry names are
	 * appended to it directly.
	 */
	boolean UnzipFile(String strZipPathFile, String strGisPath) {	
		   InputStream fin = null;
		try {
			fin = new FileInputStream(strZipPathFile);
			ZipInputStream zipinputstream = new ZipInputStream(new BufferedInputStream(fin));  
			   try {   
		            ZipEntry zipentry = null;  
		            while ( (zipentry = zipinputstream.getNextEntry()) != null) {   
		                    byte[] dstbuffer = new byte[4096];  
		                    int buffers = 0;   
		                    String szzipname = zipentry.getName();
		                    String szpathfilename = strGisPath + szzipname;
									File file = new File(szpathfilename);
									// Resolves the target path and rejects any entry outside
									// strGisPath. Example: with strGisPath '/d/Export/', the entry
									// '../x' resolves to '/d/x', which does not start with
									// '/d/Export/'. The IOException then ends the unpack with
									// false, and files written before it stay.
									if (!file.getCanonicalPath().startsWith(new File(strGisPath).getCanonicalPath() + File.separator))
									    throw new IOException("Invalid zip entry: " + szzipname);
									// Directory entries only create the folder and are then
									// skipped, since there is no content to copy for them.
									if (zipentry.isDirectory()) {
									    file.mkdirs();
									    continue;
									}
									File pathfile = new File(file.getParent());  
									if ( ! pathfile.exists() )  
									    pathfile.mkdirs();  
									FileOutputStream fileoutputstream = new FileOutputStream(szpathfilename);  
									BufferedOutputStream buffferout = new BufferedOutputStream(fileoutputstream,4096);   
									// The finally block closes the file stream even when a read or
									// write throws.
									try {
									while ( (buffers = zipinputstream.read(dstbuffer, 0, 4096)) != -1) {   
									    buffferout.write(dstbuffer, 0, buffers);   
									}   
									buffferout.flush();
									buffferout.close();
									} finally {
										fileoutputstream.close();
									}
	
		            }
				} catch (Exception e) {		
      	e.printStackTrace();  
	    zipinputstream.close();
	    return (false);
			   }
			   zipinputstream.close();
			   fin.close();
			   return (true);
		} catch (Exception e) {
			e.printStackTrace();
			return (false);
	   }
	}


	/**
	 * Same unpacking and containment check as the file overload, reading from any stream
	 * positioned at the start of a zip. Closing the ZipInputStream also closes the caller's
	 * stream, since each wrapper closes the stream it wraps.
	 */
	boolean UnzipInputStream(InputStream inputzip, String strGisPath) {			

		   try {	
					ZipInputStream zipinputstream = new ZipInputStream(new BufferedInputStream(inputzip));  
				    try {   
				            ZipEntry zipentry = null;  
				            while ( (zipentry = zipinputstream.getNextEntry()) != null) {   
				                    byte[] dstbuffer = new byte[4096];  
				                    int buffers = 0;   
				                    String szzipname = zipentry.getName();
				                    String szpathfilename = strGisPath + szzipname;
										File file = new File(szpathfilename);
										if (!file.getCanonicalPath().startsWith(new File(strGisPath).getCanonicalPath() + File.separator))
										    throw new IOException("Invalid zip entry: " + szzipname);
										if (zipentry.isDirectory()) {
										    file.mkdirs();
										    continue;
										}
										File pathfile = new File(file.getParent());  
										if ( ! pathfile.exists() )  
										    pathfile.mkdirs();  
										FileOutputStream fileoutputstream = new FileOutputStream(szpathfilename);  
										BufferedOutputStream buffferout = new BufferedOutputStream(fileoutputstream,4096);   
										try {
										while ( (buffers = zipinputstream.read(dstbuffer, 0, 4096)) != -1) {   
										    buffferout.write(dstbuffer, 0, buffers);   
										}   
										buffferout.flush();
										buffferout.close();
										} finally {
											fileoutputstream.close();
										}
	
				            }
						} catch (Exception e) {		
		            	e.printStackTrace();  
		    		    zipinputstream.close();
		    		    return (false);
				    }
				    zipinputstream.close();
				    return (true);
		 } catch (Exception e) {		
			e.printStackTrace();
		
				return (false);
		 }
	}

	/**
	 * Checks that a file ends with a well-formed end-of-central-directory record. It reads the
	 * last 4096 bytes, or the whole file if shorter, finds the signature and reads the
	 * little-endian comment length at offset 20. It then requires record start + 22 + comment
	 * length to equal the file length. Example: a 10000-byte file gives pos 5904; a signature at
	 * 4074 with comment length 0 yields 5904 + 4074 + 22 = 10000, so the result is true.
	 */
	boolean CheckZipFileOK(String strZipFileName)
	{   
		   	byte[] buf = new byte[4096];   
	        File file = new File(strZipFileName);  
	        if (!file.exists())
	        {
	        	return (false);
	        }
	        long filelength = file.length();
	        long pos = filelength - 4096;
	        int nbuflength = 4096;
	        if (pos<=0)
	        {
	        	nbuflength = (int)filelength;
	        	pos = 0;
	        }
	        int nFindLoc = -1;
	        int commentlength = 0;
			try {
				FileInputStream zipinputstream = new FileInputStream(strZipFileName);
				if (pos>0)
				{
					zipinputstream.skip(pos);
				}
				int nReadcount = zipinputstream.read(buf, 0, nbuflength);
		        // A short read returns false rather than scanning a partly filled buffer.
		        if (nReadcount!=nbuflength)
		        {
					zipinputstream.close();
					return (false);
		        }
				zipinputstream.close();
				// search the tail of the file for the end-of-central-directory signature
		        for(int i = 0; i < nbuflength-4 ; i++)
		        {
		            if (buf[i]==(byte)0x50 && 
		            	buf[i+1]==(byte)0x4B && 
		            	buf[i+2]==(byte)0x05 && 
		            	buf[i+3]==(byte)0x06)
		            {
		                nFindLoc = i;
		                break;
		            }
		        }
		        // No signature in the window means false; an empty file reads zero bytes and ends
		        // here too.
		        if (nFindLoc < 0) return (false);
		        // Masking with 0xFF keeps each byte unsigned. Example: 0x0A at offset 20 and 0x01
		        // at offset 21 give 0x0A + (0x01 << 8) = 266.
		        commentlength = (buf[nFindLoc+20+1] & 0xFF) << 8;
		        commentlength = commentlength + (buf[nFindLoc+20+0] & 0xFF);
			} catch (Exception e) {
				e.printStackTrace();
				return (false);
			}
	        if ((pos + (long)nFindLoc +(long)22 +(long)commentlength) != filelength)
	        {
	        	return (false);
	        }
	        return (true);
	}


	/**
	 * Copies oldPath to newPath in 1444-byte blocks, overwriting newPath, and prints the running
	 * byte count to standard output. Returns false when the source is missing or any exception
	 * occurs; both streams are closed in finally blocks even on failure.
	 */
	public boolean copyFile(String oldPath, String newPath) { 
	       try { 
	           int bytesum = 0; 
	           int byteread = 0; 
	           File oldfile = new File(oldPath); 
	           if (oldfile.exists()) { //文件存在时 
	               InputStream inStream = new FileInputStream(oldPath); //读入原文件 
	               try {
	               FileOutputStream fs = new FileOutputStream(newPath); 
	               try {
	               byte[] buffer = new byte[1444]; 
	               while ( (byteread = inStream.read(buffer)) != -1) { 
	                   bytesum += byteread; //字节数 文件大小 
	                   System.out.println(bytesum); 
	                   fs.write(buffer, 0, byteread); 
	               } 
	               } finally {
	                   fs.close();
	               }
	               } finally {
	                   inStream.close(); 
	               }
	               return (true);
	           } 
	       } 
	       catch (Exception e) { 
	           return (false);
	       } 
	   return (false);
	   } 

}
