/*
 * Appends timestamped lines to MioDownload.log, in MioDownloadV2_Log on external storage when it
 * is mounted or under the service's download root otherwise.
 */
package com.quanotra.MioDownloadV2;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SaveLogFile
{
	/**
	 * Recomputed on every write, so the log moves if the external storage state changes.
	 */
	private String	m_szLogFilePath="";
	
	/**
	 * Each call builds its own formatter, so no SimpleDateFormat instance is shared between calls.
	 */
	public String getSystemTime()
	{
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss"); 
		Date currentTime = new Date(); 
		return formatter.format(currentTime); 
	}	
	
	/**
	 * Returns true on every path; write and close failures are only printed as stack traces.
	 */
	public boolean writeToLog(String szStringContents)
	{
		boolean bResult = true;
		FileOutputStream fileOutputStream=null;
		OutputStreamWriter bufferedWrite=null;
		
		if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED) == true)
		{
			m_szLogFilePath=Environment.getExternalStorageDirectory() + "/MioDownloadV2_Log";
		}
		else
		{
			m_szLogFilePath = MioDownloadService.m_szMioMapDownloadPath + "/MioDownloadV2_Log";
		}
                
		File temp = new File(m_szLogFilePath);
        	        
        if( temp.exists() == false )
        {
        	try
        	{
        		temp.mkdir();
        	}
        	catch (Exception e)
        	{
        		e.printStackTrace();
        	}
        }
                
    	String szLogFile = m_szLogFilePath + "/MioDownload.log";

        temp = new File(szLogFile);
    	// A log larger than 2 * 1024 * 1024 = 2,097,152 bytes is deleted, so the next line starts
    	// a new file.
    	if(temp.exists() == true && temp.length() > 2 * 1024 * 1024)
    	{
    		try
    		{
    			temp.delete();
    		}        		
        	catch (Exception e)
        	{
        		e.printStackTrace();
        	}
    	}
       		                
        File twoFile=new File(szLogFile);

		try
		{
            fileOutputStream=new FileOutputStream(twoFile, true);
            // No charset is given, so the platform default encoding is used.
            bufferedWrite=new OutputStreamWriter(fileOutputStream);
            
            bufferedWrite.write(getSystemTime() + ": " + szStringContents + "\r\n");
            bufferedWrite.flush();	            
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if(bufferedWrite != null)
				{
					bufferedWrite.close();
				}
				if(fileOutputStream != null)
				{
					fileOutputStream.close();
				}
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
		
		return bResult;
	}
}
