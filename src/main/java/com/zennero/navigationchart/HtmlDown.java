/*
 * Downloads a chart file from a URL and unpacks downloaded archives, reporting each stage as a
 * broadcast through the DownLoadService given to Init. StartdownloadFile streams a URL into a
 * local file, procUnzipFile expands a standard zip archive, and Unzip004File splits a custom
 * packed file into a .002 index, one .000 file per area and an optional .003 block. All three
 * report through passBroadcast, whose intents carry the chart index, a numeric status and read and
 * total byte counts, so Init must run before any of them. AbortWork sets a flag that only the
 * download loop reads.
 */
package com.zennero.navigationchart;

import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class HtmlDown {

	/**
	 * Content length reported by the server, or -1 when it is unknown; sent as the total with
	 * every download status.
	 */
	private int 	m_nfileLength = 0;
	/**
	 * Bytes written so far. It only grows, so on a fresh instance it counts from zero, and the
	 * final equality test against m_nfileLength decides success.
	 */
	private int 	m_nReadLength = 0;
	/**
	 * Set by AbortWork and checked after each chunk write in StartdownloadFile.
	 */
	private boolean m_bAbort = false;
	private String 	m_chartIndex;		//海图唯一标识
	/**
	 * Service whose sendBroadcast carries every status intent; it is null until Init runs.
	 */
	private DownLoadService m_downloadservice;
	
	/**
	 * Copies the URL body into fileout in 8 KB chunks and returns true only when the byte count
	 * matches the advertised length. A failure during setup (URL, connection or opening the file)
	 * sends status 4 with zero counts. After that, status 3 goes out once with zero read and again
	 * after every chunk, and the run ends with status 2 or 4.
	 */
	public boolean StartdownloadFile(String urlstr,File fileout)
	{
	        InputStream inStream = null;
	        FileOutputStream outStream;
	        byte[] buffer;
	        try {
	            URL url = new URL(urlstr);
	            URLConnection conn = url.openConnection();
	            // getContentLength gives -1 when the server sends no length; the final comparison
	            // then never matches, so such a download reports status 4 and returns false.
	            m_nfileLength = conn.getContentLength();
	            inStream = conn.getInputStream();
	            buffer = new byte[1024*8];
	            outStream = new FileOutputStream(fileout);
	        } catch (Exception e) {
	            e.printStackTrace();
	            if (inStream != null) { try { inStream.close(); } catch (IOException ignored) {} }
	            passBroadcast(4,0,0);
	            return false;
	        }
	        
	        passBroadcast(3,0,m_nfileLength);

	        try {
	            int len = 0;
	            while ((len = inStream.read(buffer)) != -1) {
	            	outStream.write(buffer, 0, len);
	            	m_nReadLength += len;
	            	//检查退出消息
	            	if (m_bAbort)
	            	{
	            		// Abort is seen only after the current chunk has been written, so the
	            		// partial file stays on disk and the last broadcast shows the bytes
	            		// already saved.
	            		outStream.close();
	            		inStream.close();
	            		passBroadcast(4,m_nReadLength,m_nfileLength);
	            		return false;
	            	}
	            	else
	            	{
	            		passBroadcast(3,m_nReadLength,m_nfileLength);
	            	}
	            }
	            outStream.close();
            	inStream.close();
	            // Example: a length of 20000 with reads of 8192, 8192 and 3616 reaches 20000 and
	            // sends status 2; a connection that closes early at 16384 sends status 4.
	            if (m_nReadLength == m_nfileLength)
	            {
	                passBroadcast(2,m_nReadLength,m_nfileLength);
	                return true;
	            }
	            else
	            {
            		passBroadcast(4,m_nReadLength,m_nfileLength);
	                return false;
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	            // A read or write error closes both streams, ignores any close errors, and reports
	            // status 4 with the counts reached so far.
	            try { outStream.close(); } catch (IOException ignored) {}
	            try { inStream.close(); } catch (IOException ignored) {}
        		passBroadcast(4,m_nReadLength,m_nfileLength);
	            return false;
	        }
	        
	}
	public void AbortWork()
	{
		m_bAbort = true;
	}
	void Init(DownLoadService downloadservice,String chartIndex)
	{
		m_chartIndex = chartIndex;
		m_downloadservice = downloadservice;
	}
    /**
     * Sends an intent with the service's action. Every extra is a string, so receivers must parse
     * status and lengths back into numbers. chartareano carries the index set by Init so a
     * receiver can tell which chart the event belongs to.
     */
    void passBroadcast(int status, int nReadLength,int FileLength)
    {
    	
    	Intent intent = new Intent();
    	intent.putExtra("chartareano", m_chartIndex);
    	intent.putExtra("status", "" + status);
    	intent.putExtra("readlength", "" + nReadLength);
    	intent.putExtra("totallength", "" + FileLength);
    	intent.setAction("com.zennero.navigationchart.DownLoadService");
    	m_downloadservice.sendBroadcast(intent);
    }

    /**
     * Extracts every entry of the zip at unfilename. savepath is joined to entry names by plain
     * concatenation, so it needs its trailing separator for files to land inside it. Success
     * returns true without a broadcast; any failure sends status 5 and returns false, and entries
     * already written stay in place.
     */
    boolean procUnzipFile(String unfilename,String savepath)
    {
        float fProcess = 0;
        try
        {
            FileInputStream fis = new FileInputStream(unfilename);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry ze;
            
            while((ze = zis.getNextEntry()) != null)
            {
                FileOutputStream fout = null;
                try
                {
                    byte[] buffer = new byte[4096];
                    int count;
                    int nReadLen = 0;
                    int nNowlen = 0;
                    // getSize is -1 when the entry header has no size; the progress fraction then
                    // stays negative and no status 6 is sent for that entry.
                    int filesize = (int) ze.getSize();
                    String filename = ze.getName();
        
                    //write file
                    File file = new File(savepath + filename);
                    // Rejects names such as ../x that resolve outside savepath; the IOException is
                    // caught below like any other failure.
                    checkInsideFolder(savepath, file);
                    if (ze.isDirectory())
                    {
                        file.mkdirs();
                        continue;
                    }
                    // Parent folders are created because an entry may come before its directory
                    // entry, or have none.
                    File dir = new File(file.getParent());
                    if (!dir.exists()) 
                    {
                        dir.mkdirs();
                    }
                    fout = new FileOutputStream(file);
                    BufferedOutputStream bos = new BufferedOutputStream(fout, 4096);
                    while((count = zis.read(buffer, 0, 4096)) != -1)
                    {
                        bos.write(buffer, 0, count);
                        nReadLen += count;
                        // Progress is sent once more than 1% of this entry has arrived since the
                        // last report. With a 100000-byte entry, each full 4096-byte read passes
                        // the 1000-byte step, so nearly every read broadcasts. The counts are for
                        // this entry, not the whole archive.
                        fProcess = (float)(nReadLen - nNowlen)/filesize;
                        if (fProcess > 0.01)
                        {
                            passBroadcast(6,nReadLen,filesize);
                            nNowlen = nReadLen;
                        }
                    }
                    bos.flush();
                    bos.close();
                    fout.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();	
                    passBroadcast(5,0,0);
                    if (fout != null) { try { fout.close(); } catch (IOException ignored) {} }
                    // Closing zis also closes the buffered stream and fis beneath it, because
                    // closing a wrapping stream closes the one it wraps.
                    zis.close();
                    return false;
                }
            }
            zis.close();
            fis.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();	
            passBroadcast(5,0,0);
            return false;
        }
        return true;
    }
    
    /**
     * Splits a packed file laid out as a header, nAreaNum fixed 176-byte area records, the area
     * bodies in record order, and an optional length-prefixed trailer. Under savePath, records are
     * copied unchanged to sHtmlNo.002, each body goes to its area number plus .000, and the
     * trailer goes to sHtmlNo.003. Header and trailer problems return false without a broadcast;
     * other I/O errors and short reads send status 5; success sends status 8.
     */
    boolean Unzip004File(String unfilename,String sHtmlNo,String savePath)
    {
        ArrayList<ChartAreaIndex> maparealist = new ArrayList<ChartAreaIndex>();
        int nbuflen = 4096;
        float fProcess = 0;
        try
        {
	        FileInputStream fis = new FileInputStream(unfilename);
            byte[] buffer = new byte[nbuflen];
            // The basic header holds a little-endian total length in bytes 0-3 and the area count
            // in bytes 5-8; byte 4 is skipped. Any short read is treated as a truncated file.
            int nRead = fis.read(buffer,0,9);
            if (nRead != 9)
            {
                fis.close();
                return false;
            }
            int nFileLeng = byteToint(buffer[0],buffer[1],buffer[2],buffer[3]);
            int nAreaNum = byteToint(buffer[5],buffer[6],buffer[7],buffer[8]);
            
            int npos = 9;
            // A zero length together with a zero count marks the extended 18-byte header, which
            // holds length and count at offsets 9-12 and 14-17 after the checked flag and version.
            // npos then becomes 27, the header size that is counted into progress.
            if (nFileLeng == 0 && nAreaNum == 0)
            {
            	//extended header: flag, version 9000, total file size, area count
            	nRead = fis.read(buffer,0,18);
            	if (nRead != 18)
                {
                    fis.close();
                    return false;
                }
            	//check flag, bytes 0-3
            	if (byteToint(buffer[0],buffer[1],buffer[2],buffer[3]) != 0xEBEBEBEB)
            	{
                    fis.close();
                    return false;
            	}
            	//check map unit list version number
            	if (byteToint(buffer[5],buffer[6],buffer[7],buffer[8]) != 9000)
            	{
                    fis.close();
                    return false;
            	}
            	//get total file size and unit list size
            	nFileLeng = byteToint(buffer[9],buffer[10],buffer[11],buffer[12]);
            	nAreaNum = byteToint(buffer[14],buffer[15],buffer[16],buffer[17]);
            	
            	npos += 18;
            }
            FileOutputStream fout = null;
            try{
        		//write file
                File file = new File(savePath + sHtmlNo + ".002");
                fout = new FileOutputStream(file);
            }catch(Exception e){
                e.printStackTrace();
                passBroadcast(5,0,0);
                fis.close();
                return false;
            }
            //写map unit list file
            int nReadLen = npos,nNowlen=0;
            for (int i = 0;i < nAreaNum;i ++)
            {
                try{
                    // Each record must be read whole; a short read means the file ends partway
                    // through the list.
                    if ((nRead = fis.read(buffer,0,176)) != 176)
                    {
                        fout.close();
                        fis.close();
                        passBroadcast(5,0,0);
                        return false;
                    }
                    fout.write(buffer, 0, nRead);
                    nReadLen += nRead;
                    fProcess = (float)(nReadLen - nNowlen)/nFileLeng;
                    if (fProcess > 0.01)
                    {
                        passBroadcast(6,nReadLen,nFileLeng);
                        nNowlen = nReadLen;
                    }
                    // The parsed index keeps only the area number and body size, which drive the
                    // body loop below.
                    maparealist.add(byteToMapIndex(buffer));
                }catch(Exception e){
                    e.printStackTrace();
                    passBroadcast(5,0,0);
                    fis.close();
                    return false;
                }
            }
            try{
                fout.close();
            }catch(Exception e){
                e.printStackTrace();
                passBroadcast(5,0,0);
                fis.close();
                return false;
            }
            //写.000文件
            FileOutputStream foutmapunit = null;
            for (int i = 0;i < nAreaNum;i ++)
            {
		        ChartAreaIndex mapindex = maparealist.get(i);
                // Bodies follow the list in record order, so this record's m_FileSize is exactly
                // the number of bytes that belong to this area.
                int nlen = mapindex.m_FileSize;
                try{
        	        //write file
	                File file = new File(savePath + mapindex.m_sAreaNo + ".000");
	                // The area number comes from the file's data, so the resulting path is checked
	                // against savePath before the file is opened.
	                checkInsideFolder(savePath, file);
	                foutmapunit = new FileOutputStream(file);
                }catch(Exception e){
	                e.printStackTrace();
	                passBroadcast(5,0,0);
	                fis.close();
	                return false;
	            }
                // Copies the body in chunks of at most 4096 bytes; for example, a size of 10000
                // reads 4096, 4096 and then 1808. A size of 0 runs once, reads 0 bytes and leaves
                // an empty file. A negative size makes read throw, which ends in status 5.
                do
                {
                    int nreadlen = nlen;
                    if (nreadlen >= nbuflen)
                    {
                        nreadlen = nbuflen;
                    }

                    try{
                        nRead = fis.read(buffer,0,nreadlen);
                    }catch(Exception e){
                        e.printStackTrace();
                        passBroadcast(5,0,0);
                        fis.close();
                        return false;
                    }
                    if (nRead != nreadlen)
                    {
                        foutmapunit.close();
                        fis.close();
                        passBroadcast(5,0,0);
                        return false;
                    }
                    try{
                        foutmapunit.write(buffer, 0, nRead);
                    }
                    catch(Exception e){
                        e.printStackTrace();
                        passBroadcast(5,0,0);
                        fis.close();
                        return false;
                    }
        
                    nReadLen += nRead;
                    fProcess = (float)(nReadLen - nNowlen)/nFileLeng;
                    if (fProcess > 0.01)
                    {
                        passBroadcast(6,nReadLen,nFileLeng);
                        nNowlen = nReadLen;
                    }
                    
                    nlen -= nreadlen;
                } while(nlen > 0);
                try{
                    foutmapunit.close();
                }catch(Exception e){
                    e.printStackTrace();
                    passBroadcast(5,0,0);
                    fis.close();
                    return false;
                }
            }
    
            //读.003文件
            if(nFileLeng > nReadLen)
            {
	            try{
	                // Any bytes left beyond everything read so far form the trailer: a 4-byte
	                // little-endian length followed by that many bytes. The length must fit the
	                // 4096-byte buffer; a larger one makes read throw, and the method returns
	                // false.
	                nRead = fis.read(buffer,0,4);
	                if (nRead != 4)
	                {
		                fis.close();
	                	return false;
	                }
	                int fileflag003len = byteToint(buffer[0],buffer[1],buffer[2],buffer[3]);
	                nRead = fis.read(buffer,0,fileflag003len);
	                if (nRead != fileflag003len)
	                {
		                fis.close();
	                	return false;
	                }

			        FileOutputStream fileflag003 = null;
	                File file003 = new File(savePath + sHtmlNo + ".003");
	                fileflag003 = new FileOutputStream(file003);
		            fileflag003.write(buffer,0,nRead);
		            fileflag003.close();
            	}
            	catch (Exception e)
            	{
            		e.printStackTrace();
            		fis.close();
                	return false;
            	}
            }
            fis.close();
            // Status 8 marks the whole split as finished.
            passBroadcast(8,0,0);
        }
        catch (Exception e)
        {
            e.printStackTrace();	
            passBroadcast(5,0,0);
            return false;
        }
        return true;
    }
    
    /**
     * Reads the area number from up to 30 bytes, stopping at the first zero byte and taking each
     * byte as one char. The body size is a little-endian int at offsets 156-159. The rest of the
     * 176-byte record is ignored, and m_sAreaName stays empty.
     */
    ChartAreaIndex byteToMapIndex(byte[] buffer)
    {
        int i = 0;
        ChartAreaIndex MapIndex = new ChartAreaIndex();
        MapIndex.m_sAreaName = new String();
        MapIndex.m_sAreaNo = new String();
        while (i < 30)
        {
            if (buffer[i] == 0)
            {
                break;
            }
            MapIndex.m_sAreaNo += (char)buffer[i];
            i++;
        }
        MapIndex.m_FileSize = byteToint(buffer[156],buffer[157],buffer[158],buffer[159]);
        return MapIndex;
    }
    
    
    /**
     * Throws unless file's canonical path lies under the base folder. A savepath ending in a
     * separator is itself the base; otherwise its parent is the base, which fits a name prefix
     * being joined to entry names. An empty savepath uses the working folder. Example: base /a/b/
     * with entry ../x resolves to /a/x and is rejected.
     */
    private static void checkInsideFolder(String savepath, File file) throws IOException
    {
        File base;
        if (savepath.isEmpty())
        {
            base = new File(".");
        }
        else if (savepath.endsWith("/") || savepath.endsWith(File.separator))
        {
            base = new File(savepath);
        }
        else
        {
            base = new File(savepath).getAbsoluteFile().getParentFile();
        }
        String basePath = base.getCanonicalPath();
        // The trailing separator stops a sibling such as /a/bc from counting as inside /a/b.
        if (!basePath.endsWith(File.separator))
        {
            basePath += File.separator;
        }
        if (!file.getCanonicalPath().startsWith(basePath))
        {
            throw new IOException("Entry is outside of the target folder: " + file.getPath());
        }
    }

    /**
     * Builds a little-endian int; the masks stop negative bytes from sign-extending. Example:
     * 0x28, 0x23, 0x00, 0x00 gives 0x2328, which is 9000.
     */
    int byteToint(byte byte0,byte byte1,byte byte2,byte byte3)
    {
        return ((byte0 & 0x000000FF) | ((byte1<<8) & 0x0000FF00) | ((byte2<<16) & 0x00FF0000) | ((byte3<<24) & 0xFF000000));
    }
    
            

}
