/*
 * Appends timestamped text lines to log files and removes the default log file at construction
 * once it reaches 100 MB. Both print overloads write only when the debug flag given to the
 * constructor is true, and otherwise return at once. Each write call opens its file in append
 * mode, writes, flushes and closes it, so no stream is held between calls. The puttime method
 * writes a bare time prefix to the default file whatever the flag.
 */
package com.zennero.navigationchart;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;

public class LogClass 
{
	private boolean m_bCheckDebugLogFile = false;
	private String m_sLogFileName;
	public LogClass(String sLogFileName, boolean bCheckDebugLogFile) 
	{
		m_bCheckDebugLogFile = bCheckDebugLogFile;
		m_sLogFileName = sLogFileName;
		File file = new File(m_sLogFileName);
		// The limit is 100 * 1024 * 1024 = 104,857,600 bytes, and it is checked only here, so the
		// file can grow past it during a run.
		if (file.exists() && file.length() >= 100 * 1024 * 1024) // >= 100MB
		{
			file.delete();
		}
	}

	public boolean print(String sFileName, String sData) 
	{
		if(!m_bCheckDebugLogFile)
		{
			return true;
        }

        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
        String mCurrentTime = mSimpleDateFormat.format(System.currentTimeMillis());
        // The line is the timestamp, two spaces, the data and a CRLF, encoded with the platform
        // default charset by getBytes.
        String sTime = String.format("%s  %s\r\n", mCurrentTime, sData);

        OutputStream outStream = null;
		try 
		{
			File file = new File(sFileName);
			// Passing true appends to the file and creates it if it is absent.
			outStream = new FileOutputStream(file, true);
			outStream.write(sTime.getBytes());
            outStream.flush();
        } 
        catch (IOException e) 
        {
			// write failures are silently ignored
		}
		finally 
		{
			if (outStream != null)
			{
				try
				{
					outStream.close();
				} 
				catch (IOException e)
				{
					e.printStackTrace();
				}
        	}
        }

		return true;
	}

	/**
	 * Same steps as the overload above, but it targets the file named in the constructor.
	 */
	public boolean print(String sData) 
	{
		if(!m_bCheckDebugLogFile)
		{
			return true;
        }

        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
        String mCurrentTime = mSimpleDateFormat.format(System.currentTimeMillis());
        String sTime = String.format("%s  %s\r\n", mCurrentTime, sData);

        OutputStream outStream = null;
		try 
		{
			File file = new File(m_sLogFileName);
			outStream = new FileOutputStream(file, true);
			outStream.write(sTime.getBytes());
            outStream.flush();
        } 
        catch (IOException e) 
        {
			// write failures are silently ignored
		}
		finally 
		{
			if (outStream != null)
			{
				try
				{
					outStream.close();
				} 
				catch (IOException e)
				{
					e.printStackTrace();
				}
        	}
        }

		return true;
	}
	
	boolean puttime(String sData) 
	{
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        String mCurrentTime = mSimpleDateFormat.format(System.currentTimeMillis());
        // This has no line break, so a later print continues on the same line after the "+HH:mm:ss
        // " prefix.
        String sTime = String.format("+%s ", mCurrentTime);

        OutputStream outStream = null;
        try
        {
            File file = new File(m_sLogFileName);
            outStream = new FileOutputStream(file, true);
            outStream.write(sTime.getBytes());
            outStream.flush();
        }
        catch (IOException e)
        {
            // write failures are silently ignored
        }
        finally
        {
            if (outStream != null)
            {
                try
                {
                    outStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return true;
	}

}
