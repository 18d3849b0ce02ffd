/*
 * Keeps a list of completed downloads in mio_tempv2/DownloadInfo.txt under the download root, one
 * name per CRLF-ended line. Reading the list drops any entry whose file name is no longer present
 * in the temp map folder. Adding a name first reads that filtered list and skips the write when
 * the name is already in it, compared without case.
 */
package com.quanotra.MioDownloadV2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class MapDownloadStatus
{
	/**
	 * Only the last path part of the entry is used: "a/b/x.dat" is looked up as download root +
	 * temp map path + "/x.dat".
	 */
	private boolean checkMapExisterOrNot(String i_szFileName)
	{
		boolean bCheck=false;
		
		try
		{
			File temp=new File(i_szFileName);
			String szFileName=temp.getName();
			String szOriFilePath=MioDownloadService.m_szMioMapDownloadPath + MioDownloadService.m_szMapTempRelativePath + "/" + szFileName;
			temp=new File(szOriFilePath);
			bCheck=temp.exists();
			
			if(bCheck==false)
			{
				String log_contents=String.format("The file %1$s has been downloaded according with DownloadInfo.txt record, but it can't be found in temp_Map.", i_szFileName);
				MioDownloadService.m_log.writeToLog(log_contents);
			}
		}
		catch(Exception e)
		{
			String log_contents=String.format("checkMapExisterOrNot failed: %1$s", e.toString());
			MioDownloadService.m_log.writeToLog(log_contents);
		}
		return bCheck;
	}
	
	/**
	 * Appends one name to the record unless the filtered list already holds it. An entry whose
	 * file has gone from the temp folder is not in that list, so the same name can be appended
	 * again.
	 */
	public void addDownloadCompletedFileToLog(String i_szDownloadCompletedFileName)
	{
		String szFilePath;
		
		szFilePath = MioDownloadService.m_szMioMapDownloadPath+"/mio_tempv2/DownloadInfo.txt";
		
		File f = new File(MioDownloadService.m_szMioMapDownloadPath+"/mio_tempv2");
		if(f.exists() == false)
		{
			try
			{
				// mkdir creates only the last folder, so the download root must already exist for
				// the record to be written.
				f.mkdir();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		ArrayList<String> szTemp=new ArrayList<String>();
		szTemp.clear();
		szTemp=getDownloadCompletedFileName();
		
		for(int i=0;i<szTemp.size();i++)
		{
			if(szTemp.get(i).equalsIgnoreCase(i_szDownloadCompletedFileName))
			{
				return;
			}
		}
		
		FileOutputStream fileOutputStream=null;
		OutputStreamWriter outStream=null;
		File fRecord=new File(szFilePath);
		
		try
		{					
			// Append mode keeps the earlier records.
			fileOutputStream=new FileOutputStream(fRecord, true);
			outStream=new OutputStreamWriter(fileOutputStream,"UTF-8");
			outStream.write(i_szDownloadCompletedFileName + "\r\n");
			outStream.flush();		
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if(outStream != null)
				{
					outStream.close();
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
	}
	
	/**
	 * Reads the whole record as UTF-8 one char at a time, trims it and splits it on CRLF. Only
	 * entries whose file still exists are returned; a missing record or an IOException gives the
	 * list built so far.
	 */
	public ArrayList getDownloadCompletedFileName()
	{
		ArrayList<String> szTemp=new ArrayList<String>();
		szTemp.clear();
		StringBuffer szBuffer=new StringBuffer();
		String szFilePath=MioDownloadService.m_szMioMapDownloadPath+"/mio_tempv2/DownloadInfo.txt";
		try
		{
			File f=new File(szFilePath);			
			if(f.exists())
			{
				FileInputStream mInput=new FileInputStream(szFilePath);
				InputStreamReader inputReader=new InputStreamReader(mInput,"UTF-8");
				BufferedReader bufferreader=new BufferedReader(inputReader);
				int nContent;
				
				while((nContent=bufferreader.read())>-1)
				{
					szBuffer.append((char)nContent);
				}			
				bufferreader.close();			
			
				// Lines must end in "\r\n", as addDownloadCompletedFileToLog writes them; the trim
				// drops the trailing line end.
				String[] szArray= szBuffer.toString().trim().split("\r\n");		
				int nCounter=0;
				for(nCounter=0;nCounter<szArray.length;nCounter++)
				{
					if(checkMapExisterOrNot(szArray[nCounter])==true)
					{
						szTemp.add(szArray[nCounter]);				
					}
				}
			}
		}
		catch(IOException e)
		{			
			return szTemp;
		}
		return szTemp;	
	}
}
