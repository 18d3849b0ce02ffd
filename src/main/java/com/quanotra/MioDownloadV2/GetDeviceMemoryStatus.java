/*
 * Measures storage use: it sums the byte sizes of files under a directory tree, lists "name,size"
 * entries for files in a folder, and reports free or total space in megabytes for several mount
 * points. The total and the list are fields that keep growing across calls, so reset() must be
 * called between separate measurements. getMapNameAndSize also calls getDirSize for subfolders,
 * which raises the byte total but adds nothing to the list. Every space query returns 0 when the
 * path cannot be read.
 */
package com.quanotra.MioDownloadV2;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.ArrayList;

public class GetDeviceMemoryStatus {
	/**
	 * Running byte total shared by all getDirSize calls, including the recursive ones, until
	 * reset().
	 */
	public double m_dAllFileSize = 0;
	/**
	 * Entries are strings of the form "name,size in bytes".
	 */
	public ArrayList m_allMapNameAndSizeList = new ArrayList();

	// 取得目錄所有子檔案和子目錄大小的位元組資料 (Byte)
	public double getDirSize(String dirPath) {
		double result = 0;

		File f = new File(dirPath);

		// A missing directory is logged and returns 0, leaving the running total unchanged.
		if (!f.exists()) {
			String errorMessage = String.format(
					"getDirSize faild,source folder->%1$s can't find",
					dirPath);
			MioDownloadService.m_log.writeToLog(errorMessage);
		} else {
			try {
				// If dirPath names a file rather than a directory, listFiles returns null; reading
				// its length then throws, and the catch below returns 0.
				File[] total = f.listFiles();
				for (int i = 0; i < total.length; i++) {
					if (total[i].isDirectory()) {
						// the recursive call already adds into m_dAllFileSize
						getDirSize(total[i].getPath());
					} else {
						File temp = new File(total[i].getPath());
						// MapLoad.xml is left out of the total at every depth of the tree.
						if (!temp.getName().equalsIgnoreCase("MapLoad.xml"))
							m_dAllFileSize += temp.length();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return result;
			}
			// Returns the shared total, not just this directory's size: calling twice on a
			// 100-byte folder without reset() returns 200.
			result = m_dAllFileSize;
		}

		return result;
	}

	// 列出目錄下各檔案的名稱與大小 ("名稱,大小")
	public ArrayList getMapNameAndSize(String dirPath) {
		File sourceFolder = new File(dirPath);
		ArrayList result;

		// A missing folder returns the list as it is, with nothing added.
		if (!sourceFolder.exists()) {
			result = m_allMapNameAndSizeList;
		}
		else {
			String sourceMapName = null;
			
			try {
				File[] total = sourceFolder.listFiles();
				for (int i = 0; i < total.length; i++) {
					if (total[i].isDirectory()) {
						// Only top-level files are listed; files in subfolders add to
						// m_dAllFileSize alone, and MapLoad.xml is not skipped here.
						getDirSize(total[i].getPath());
					} else {
						sourceMapName = total[i].getPath();
						File temp = new File(sourceMapName);
						sourceMapName = temp.getName();
						// For example, a 2048-byte file named a.map gives "a.map,2048".
						String mapNameAndSize = sourceMapName + "," + temp.length();
						m_allMapNameAndSizeList.add(mapNameAndSize);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return m_allMapNameAndSizeList;
			}
			result = m_allMapNameAndSizeList;
		}
		
		return result;
	}
	
	public double getSdcard2FreeSize() {
		double result = 0;
		
		try{
			// If this fixed path is not present, StatFs throws, the catch leaves result at 0, and
			// 0 MB is returned.
			File path = new File("/mnt/sdcard2");
			StatFs stat = new StatFs(path.getPath());
			double blockSize = stat.getBlockSize();
			double availableBlocks = stat.getAvailableBlocks();
			// Doubles keep the product of block size and block count from overflowing an int;
			// dividing by 1048576 (2^20) gives MB, so 1000 blocks of 4096 bytes give about 3.9.
			result = (availableBlocks * blockSize) / 1048576;	
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}

	public double getDownloadTempFolderFreeSize(String folder) {
		double result = 0;
		
		try{
			File path =  new File(folder);
			StatFs stat = new StatFs(path.getPath());
			double blockSize = stat.getBlockSize();
			double availableBlocks = stat.getAvailableBlocks();
			result = (availableBlocks * blockSize) / 1048576;	
		}catch(Exception e){
			e.printStackTrace();			
		}
		
		return result;
	}
	
	public double getSdcardFreeSize() {
		double result = 0;
		
		String sdStatus = Environment.getExternalStorageState();
		// Read-only media still counts as mounted, because free space can be read from it.
		if (sdStatus.equals(Environment.MEDIA_MOUNTED_READ_ONLY))
			sdStatus = Environment.MEDIA_MOUNTED;
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) { // check sdcard
			// status
			return result;
		} else {
			try {
				File path = Environment.getExternalStorageDirectory();
				StatFs stat = new StatFs(path.getPath());// Retrieve overall
				// information
				// about the space on a filesystem
				double blockSize = stat.getBlockSize(); // size each block
				double availableBlocks = stat.getAvailableBlocks(); // number
				// of
				// blocks
				// available to the user
				result = (availableBlocks * blockSize) / 1048576;// into mb unit
			} catch (IllegalArgumentException e) {
				return result;
			}
			return result;
		}
	}

	public double getSdcardTotalSize() {
		double result = 0;
		
		String sdStatus = Environment.getExternalStorageState();
		if (sdStatus.equals(Environment.MEDIA_MOUNTED_READ_ONLY))
			sdStatus = Environment.MEDIA_MOUNTED;
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) { // check sdcard
			// status

			return result;
		} else {
			try {
				File path = Environment.getExternalStorageDirectory();
				StatFs stat = new StatFs(path.getPath());// Retrieve overall
				// information
				// about the space on a filesystem
				double blockSize = stat.getBlockSize(); // size each block
				// Uses every block on the filesystem, not only the available ones, so the result
				// is capacity rather than free space.
				double totalBlocks = stat.getBlockCount(); // number of blocks
				result = (totalBlocks * blockSize) / 1048576;// into mb unit
			} catch (IllegalArgumentException e) {
				return result;
			}
			return result;
		}
	}

	/**
	 * Clears both accumulators so the next getDirSize or getMapNameAndSize call starts from zero.
	 */
	public void reset() {
		m_dAllFileSize = 0;
		m_allMapNameAndSizeList.clear();
	}
}
