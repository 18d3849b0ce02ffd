/*
 * Downloads over HttpURLConnection. downloadFile removes any old copy of the target, opens the
 * address rewritten by ConnectServer.toServer, and saves it with FileUtil, returning 0 on success
 * and -1 on failure. fetchPage reads a page as text, and the url field is overwritten by both
 * fetchPage and openStream on each call.
 */
package com.quanotra.download;

import com.quanotra.MioDownloadV2.ConnectServer;
import com.quanotra.MioDownloadV2.MioDownloadService;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpDownloader {
	private URL url = null;
	
	public int downloadFile(String urlStr,String path,String fileName){
		FileUtil fileUtil=new FileUtil();
		InputStream stream=null;

		try{

			if (fileUtil.fileExists(path+"/"+fileName))
			{
				fileUtil.deleteFile(path + "/" + fileName);
			}

			// This branch is reached only if the old file could not be deleted, and it returns 0,
			// the same code as success.
			if (fileUtil.fileExists(path+"/"+fileName))
			{
				return 0;
			}

			// openStream returns null on failure. saveStream then returns null, and so -1 is returned.
			stream = openStream(urlStr);

			File file = fileUtil.saveStream(path, fileName, stream);


			if(file==null)
				return -1;
		}
		catch(Exception e)
		{
			MioDownloadService.m_log.writeToLog(String.format("Download file failed. Error info:%1$s", e.toString()));
			e.printStackTrace();
			return -1;
		}
		finally 
		{
			try {
				// saveStream has already closed this stream, so this is a second close.
				if (stream != null)
					stream.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return 0;
	}
	
	/**
	 * Uses urlStr as given, without ConnectServer.toServer. readLine drops line breaks, so "a\nb"
	 * comes back as "ab". On error, whatever was read so far is returned, possibly an empty
	 * string.
	 */
	public String fetchPage(String urlStr) {
		StringBuffer sb = new StringBuffer();
		String line = null;
		BufferedReader br = null;
		try {
			url = new URL(urlStr);
			
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			br = new BufferedReader(new InputStreamReader(connection.getInputStream()));//Input stream

			while ((line = br.readLine()) != null) {
				sb.append(line);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (br != null)
					br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}
	
	public InputStream openStream(String urlStr)
	{
		InputStream inputStream = null;
		try 
		{
			url = new URL(ConnectServer.toServer(urlStr));
			
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			// getInputStream throws an IOException for an error status such as 404, which is
			// logged below and gives a null result.
			inputStream = connection.getInputStream();//Input stream

		} 
		catch (MalformedURLException e) 
		{
			e.printStackTrace();
		}
		catch (IOException e) 
		{
			MioDownloadService.m_log.writeToLog(String.format("getInputStream error. Error info:%1$s", e.toString()));
			e.printStackTrace();
		}
		
		return inputStream; 
	}
}
