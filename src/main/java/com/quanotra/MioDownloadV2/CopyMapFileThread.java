/*
 * Worker thread that copies a directory tree of map files from a source path to a destination
 * path. After each file is copied it posts the progress as a percentage to a Handler. The file
 * total is counted once in the constructor, and m_nFinishNum is raised per copied file. When the
 * last counted file is done, it deletes mio_tempv2 on every storage and HDD/MAP on the other
 * storages. A fully successful copy then deletes the source tree; a failure posts
 * MESSAGE_TAG_COPY_MAP_ERROR instead.
 */
package com.quanotra.MioDownloadV2;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class CopyMapFileThread extends Thread {
	private String m_szSrc = "";
	private String m_szDest = "";
	private Handler m_hander = null;
	/**
	 * Number of files copied so far across the whole recursive copy; it is the numerator of the
	 * progress percentage.
	 */
	private int m_nFinishNum = 0;
	/**
	 * Total file count gathered by getAllMapFile in the constructor; the percentage divides by it.
	 */
	private int m_nTotalMapNum = 0;
	
	/**
	 * Set to -1 only when run catches an exception.
	 */
	private int m_nCopyResult = 0;
	

	public CopyMapFileThread(Handler hander, String szSrc, String szDest) {
		this.m_szSrc = szSrc;
		this.m_szDest = szDest;
		this.m_hander = hander;
		
		// The total is fixed here, before the thread starts, so files added to the source after
		// construction are copied but not counted in the total.
		m_nTotalMapNum = getAllMapFile(new File(m_szSrc));
		MioDownloadService.m_log.writeToLog(String.format("copyDir: total Map file=%1$s", m_nTotalMapNum));
	}

	 /**Execute the copy operation behavior
	 * @param szSrc
	 *            Source folder path
	 * @param szDest
	 *            Target folder path
	 * @return
	 *         0 if the copy succeeded
	 */
	private int copyDir(String szSrc, String szDest) {
		
		// The result starts at 1 and becomes 0 only when every entry copied. The value -1 means
		// the source folder was missing.
		int nRet = 1;
		File fSrcFile = new File(szSrc);
		
		if(!fSrcFile.exists()){
			String szTempMessage = String.format("Copy Map faild,source folder->%1$s can't find", szSrc);
			MioDownloadService.m_log.writeToLog(szTempMessage);
			nRet = -1;
			return nRet;
		}else{
			try {
				File srcFiles[] = fSrcFile.listFiles();
				File destDir = new File(szDest);
				
				if (!destDir.exists()) {
					try {
						destDir.mkdirs();
					} catch (Exception e) {
						e.printStackTrace();
						MioDownloadService.m_log.writeToLog(String.format("Create target folder failed! Error info:%1$s", e.toString()));
						return nRet;
					}

				}
				boolean bCopied = true;
				// '&=' evaluates both sides, so one failed entry marks the result as failed but
				// the remaining entries are still copied.
				for (int nFileIndex = 0; nFileIndex < srcFiles.length; nFileIndex++) {
					if (srcFiles[nFileIndex].isDirectory()) {
						// A subdirectory returns 0 on success, and that result is folded into
						// bCopied as a boolean. Trailing slashes give doubled separators in the
						// paths, which the file APIs accept.
						bCopied &= copyDir(srcFiles[nFileIndex].getPath() + "/", szDest+ "/" + srcFiles[nFileIndex].getName() + "/") == 0;
					} else {
						bCopied &= copyFileToDestDir(srcFiles[nFileIndex].getPath(), szDest+ "/" + srcFiles[nFileIndex].getName());
					}
				}
				
				if (bCopied)
					nRet = 0;
			} catch (Exception e) {

				e.printStackTrace();
				MioDownloadService.m_log.writeToLog(String.format("copyDir failed! Error info:%1$s", e.toString()));
			}
			
			return nRet;
		}
	}

	/**Copy file to the file in the target directory
	 * @param szSrcFile
	 *           source file
	 * @param szDestFile
	 *            target file
	 * @return
	 *         The copy is successful
	 */
	private boolean copyFileToDestDir(String szSrcFile, String szDestFile) {
		
		boolean bRet = true;
		int nCount;
		InputStream fis = null;
		OutputStream fos = null;
		try {

			//Delete target file 
			File file = new File(szDestFile);
			try{
				if(file.exists()){
					file.delete();
				}
			}catch(Exception e){
				MioDownloadService.m_log.writeToLog(String.format("delete %1$s failed! Error info:%2$s", szDestFile, e.toString()));
				e.printStackTrace();
			}
			
			// The destination is deleted above and then recreated here, so an existing file is
			// always replaced.
			fis = new FileInputStream(szSrcFile);
			fos = new FileOutputStream(szDestFile);
			byte[] buffer = new byte[1024];

			// Reads 1024-byte chunks until read returns 0 or -1.
			while ((nCount = fis.read(buffer)) > 0) {
				fos.write(buffer, 0, nCount);
			}
			// The counter is raised only after the whole file is written. A file that fails midway
			// is not counted, so progress then never reaches 100.
			++m_nFinishNum;
			sendCopyPercentMessage(m_nFinishNum);
			
			fis.close();
			fos.close();
		} catch (Exception e) {
			bRet = false;
			e.printStackTrace();
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (fos != null)
					fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return bRet;
	}

	/**
	 * Deletes the mio_tempv2 folder on every storage listed in m_szAllAvailableStorage. Each
	 * failed delete is only logged, and the method returns false only if an exception escapes.
	 */
	private boolean deleteMiotempFolder() {
		
		ArrayList<String> allStorage = new ArrayList<String>();
		allStorage.clear();
		
		boolean bRet = true;
		
		try {
			allStorage = MioDownloadService.m_szAllAvailableStorage;
			if(allStorage.size()<=0)
			{
				MioDownloadService.m_log.writeToLog("deleteMiotempFolder: allStorage.size()<=0");
				return true;
			}
			
			String sztempFolder = "";
			
			for(int i=0; i<allStorage.size();i++)
			{
				
				sztempFolder = allStorage.get(i)+"/mio_tempv2";
				
				File dFile = new File(sztempFolder);
				if(dFile.exists())
				{
					if(deleteDir(dFile))
					{
						MioDownloadService.m_log.writeToLog(String.format("Delete %1$s success.", sztempFolder));
					}
					else
					{
						MioDownloadService.m_log.writeToLog(String.format("Delete %1$s failed.", sztempFolder));
					}
				}
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
			MioDownloadService.m_log.writeToLog(String.format("Delete %1$s failed.", ex.toString()));
			bRet = false;
		}
		return bRet;
	}
	
	/**
	 * Deletes HDD/MAP on every storage except the one whose path equals szMapPath, ignoring case.
	 * The match is on the exact path string, with no other normalisation.
	 */
	private boolean deleteTheMapInOtherStorage(String szMapPath)
	{
		ArrayList<String> allStorage = new ArrayList<String>();
		allStorage.clear();
		
		boolean bRet = true;
		
		try {
			allStorage = MioDownloadService.m_szAllAvailableStorage;
			// With one storage or fewer, nothing can be a second copy, so nothing is deleted.
			if(allStorage.size()<=1)
			{
				MioDownloadService.m_log.writeToLog("deleteTheMapInOtherStorage: allStorage.size()<=1");
				return true;
			}
			
			String sztempFolder = "";
			
			for(int i=0; i<allStorage.size();i++)
			{
				sztempFolder = allStorage.get(i)+ "/HDD/MAP";
				File dFile = new File(sztempFolder);
				
				if(dFile.exists() && !(sztempFolder.equalsIgnoreCase(szMapPath)))
				{
					if(deleteDir(dFile))
					{
						MioDownloadService.m_log.writeToLog(String.format("Delete %1$s success.", sztempFolder));
					}
					else
					{
						MioDownloadService.m_log.writeToLog(String.format("Delete %1$s failed.", sztempFolder));
					}
				}
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
			MioDownloadService.m_log.writeToLog(String.format("Delete %1$s failed.", ex.toString()));
			bRet = false;
		}
		return bRet;
	}

	/**
	 * Counts files recursively by incrementing the m_nTotalMapNum field, so the return values of
	 * the recursive calls are not needed. An exception returns 0 but leaves whatever count the
	 * field had reached.
	 */
	private int getAllMapFile(File dir) {

		try {
			File[] files = dir.listFiles();
			if (files != null) {
				for (File file : files) {
					if (file.isDirectory()) {
						getAllMapFile(file);
					} else {
						++m_nTotalMapNum;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		return m_nTotalMapNum;
	}
	
	private void sendCopyPercentMessage(int nCurrentFinishFile){
		try {
			Message copyMessag = new Message();
			
			// copy percent message
			copyMessag.what = MioDownloadService.MESSAGE_TAG_COPY_MAP;
			
			// Percentage truncated to an int; for example 3 of 8 files gives 0.375 × 100 = 37.5,
			// stored as 37.
			int nPer = (int) (((float) nCurrentFinishFile / (float) m_nTotalMapNum) * 100);
			
			// The cleanup runs on the copy thread before the final 100% message is posted. That
			// message is the only completion signal this class sends.
			if(nCurrentFinishFile==m_nTotalMapNum && m_nTotalMapNum != 0)
			{
				deleteMiotempFolder();
				MioDownloadService.m_log.writeToLog("start deleteTheMapInOtherStorage()");
				deleteTheMapInOtherStorage(m_szDest);
			}
			
			copyMessag.arg1 = nPer;
			m_hander.sendMessage(copyMessag);
		} catch (Exception e) {

			Message errorCopyMessage = new Message();
			// copy error message
			errorCopyMessage.what = MioDownloadService.MESSAGE_TAG_COPY_MAP_ERROR;
			errorCopyMessage.getData().putString("copy_error", e.toString());
			m_hander.sendMessage(errorCopyMessage);
			e.printStackTrace();
		}
	}

	/**
	 * Empties the directory depth-first and then removes it. It returns false for null, missing or
	 * non-directory arguments, or if anything inside could not be deleted.
	 */
	public boolean deleteDir(File dir) {
		boolean bRet = false;
		try {
			if (dir == null || !dir.exists() || !dir.isDirectory())
				return bRet;
			for (File file : dir.listFiles()) {
				 if (file.isFile()) {
					 file.delete();
				 }else if(file.isDirectory()) {
					deleteDir(file);
				 }
			 }
			 // fails while anything inside is left
			 bRet = dir.delete();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return bRet;
	}

	@Override
	public void run() {
		try{
			MioDownloadService.m_log.writeToLog(String.format("Start copy map to %1$s", m_szDest));
			// The source tree is deleted only if copyDir returned 0, so after a partial copy both
			// trees remain.
			int nRet = copyDir(m_szSrc, m_szDest);
			if(nRet == 0){	
				File ft = new File(m_szSrc);
				try{
					boolean bRet = deleteDir(ft);
					if(!bRet){
						MioDownloadService.m_log.writeToLog("Copy map success,but delete temp_MAP dir error.");
					}else{
						MioDownloadService.m_log.writeToLog("delete temp_MAP dir success.");
					}
				}catch(Exception e){
					e.printStackTrace();
					MioDownloadService.m_log.writeToLog(String.format("Copy map success,but delete temp_MAP dir error: %1$s.", e.toString()));
				}
			}else{
				// Any non-zero copy result, including a missing source (-1), is reported to the
				// handler with the same "CopyDir failed." text.
				Message errorCopyMessage = new Message();
				errorCopyMessage.what = MioDownloadService.MESSAGE_TAG_COPY_MAP_ERROR;
				errorCopyMessage.getData().putString("copy_error", "CopyDir failed.");
				m_hander.sendMessage(errorCopyMessage);
			}
			
		}catch(Exception e){
			// An exception thrown anywhere in the copy or cleanup ends up here and is reported
			// with its own text.
			m_nCopyResult = -1;
			MioDownloadService.m_log.writeToLog("CopyMapFileThread faild:"+e.toString());
			Message errorCopyMessage = new Message();
			errorCopyMessage.what = MioDownloadService.MESSAGE_TAG_COPY_MAP_ERROR;
			errorCopyMessage.getData().putString("copy_error", e.toString());
			m_hander.sendMessage(errorCopyMessage);
		}
    }
}
