/*
 * Runs one zip extraction on a background thread and reports the outcome to a Handler. run moves
 * the current HDD/APP folder under m_szDest aside, unpacks the archive at m_szSrc into m_szDest
 * through miounzip, and then either removes the old copy or puts it back. Each entry path is
 * resolved by entryTarget, whose IOException ends the extraction as a failure. The result is sent
 * to the handler as a success or error message.
 */
package com.quanotra.MioDownloadV2;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The constructor only stores the handler and both paths; all the work happens in run, which sends
 * exactly one message per run.
 */
public class ZipThread extends Thread{
	private String m_szSrc = null;
	private String m_szDest = null;
	private Handler m_hander = null;
	
	public ZipThread(Handler hander,String szSrc,String szDest)
	{
		m_szSrc = szSrc;
		m_szDest = szDest;
		m_hander = hander;
	}
	
	/**
	 * Both paths are made canonical, so ".." parts and links are resolved before the check. The
	 * separator is added to the prefix so that a sibling such as "/sd/map2" does not match base
	 * "/sd/map". Example: entry "../x" under "/sd/map" becomes "/sd/x" and throws.
	 */
	private static File entryTarget(String outFile, String name) throws IOException {
		String base = new File(outFile).getCanonicalPath();
		File target = new File(outFile + File.separator + name).getCanonicalFile();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		if (!target.getPath().equals(base) && !target.getPath().startsWith(prefix)) {
			throw new IOException("Zip entry outside target folder: " + name);
		}
		return target;
	}
	
	/**
	 * Returns true only after every entry has been written. Any IOException, including one from
	 * entryTarget, is logged and returns false, and files written before it stay on disk.
	 */
	private boolean miounzip(InputStream inFile, String outFile) {
		ZipInputStream instream = null;
		BufferedOutputStream bos = null;
		try {
			instream = new ZipInputStream(inFile);

			ZipEntry zipentry = instream.getNextEntry();
			int count = 0;
			while (zipentry != null) {
				File  file = new File(outFile);
				// mkdir creates only the last path level and does nothing when the folder exists,
				// so the parent of outFile must already exist.
				file.mkdir();
				
				if (!zipentry.isDirectory())
				{
					int n = 0;
					count++;
					
					byte[] buffer = new byte[2048];
					// Parent folders of a file entry are not created here; they must come from an
					// earlier directory entry, or FileOutputStream throws FileNotFoundException
					// and the method returns false.
					FileOutputStream fileoutputstream = new FileOutputStream(
							entryTarget(outFile, zipentry.getName()));
					bos = new BufferedOutputStream(fileoutputstream, buffer.length);
					// read returns -1 at the end of the current entry, not of the whole archive.
					while ((n = instream.read(buffer, 0, buffer.length)) != -1) {
						bos.write(buffer, 0, n);
					}
					
					bos.flush();
					bos.close();
				}
				else
				{
					//for create directory
					String dirName = zipentry.getName();
					// Directory entry names end with "/", which is dropped here; for example
					// "res/img/" becomes "res/img". Only that last level is created.
					dirName = dirName.substring(0, dirName.length() - 1);
					file = entryTarget(outFile, dirName);
					file.mkdir();
				}
				
				zipentry = instream.getNextEntry();
			}
			instream.close();
			return true;
		} catch (FileNotFoundException e) {
			MioDownloadService.m_log.writeToLog(String.format("extractZip error: %1$s", e.toString()));
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			MioDownloadService.m_log.writeToLog(String.format("extractZip error: %1$s", e.toString()));
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (bos != null)
					bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (instream != null)
					instream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Writes a single file into a new archive whose one entry is named by the full input path. Any
	 * error is printed and swallowed.
	 */
	private void zipFile(String inFileName, String outFileName) {
		int n = 0;
		try {
			FileInputStream inFile = new FileInputStream(inFileName);
			FileOutputStream outfile = new FileOutputStream(outFileName);
			ZipOutputStream out = new ZipOutputStream(outfile);
			ZipEntry entry = new ZipEntry(inFileName);
			out.putNextEntry(entry);
			int data;
			byte[] buffer = new byte[1024];
			while ((data = inFile.read(buffer)) != -1) {
				out.write(buffer, 0, data);
				n++;
			}
			out.close();
			outfile.close();
			inFile.close();
		} catch (Exception e) {
			System.out.println(e);
		}
	}
	
	/**
	 * Returns false for null, missing or non-directory input, and when anything in the folder is
	 * left, so true means everything was removed.
	 */
	public boolean deleteDir(File dir) {
		if (dir == null)
		{
			return false;
		}
	    try
	    {
			if (!dir.exists() || !dir.isDirectory())
			{
				return false;
			}
			// Children go first because File.delete removes only an empty directory. The results
			// of the inner deletes are not checked; anything left makes the final delete fail.
			for (File file : dir.listFiles()) {
			    if (file.isFile())
			        file.delete();
			    else if (file.isDirectory())
			        deleteDir(file);
			}
			return dir.delete();
	    }
		catch (Exception e) 
		{
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void run() {
		try
		{
			MioDownloadService.m_log.writeToLog(String.format("Start extract ZIP to %1$s", m_szDest));
			
					File old = null;
					File cur = null;
					boolean bBackup = false;
					// APP is moved to Old_APP before extracting. Old_APP is deleted after a
					// successful extraction; after a failed one it is moved back to APP.
					String oldpath = m_szDest + "/HDD/Old_APP";
					String curpath = m_szDest + "/HDD/APP";
					old = new File(oldpath);
					cur = new File(curpath);

					// move the current APP folder aside as Old_APP
					try {
						
						// Any leftover Old_APP is cleared first so that the current APP can take
						// its name.
						if (old.exists()) {
							deleteDir(old);
						}
						if (cur.exists()) {
							// bBackup is true only when the rename succeeded, and only then is the
							// restore step taken after a failed extraction.
							bBackup = cur.renameTo(old);
						}

					} catch (Exception e) {
						e.printStackTrace();
						MioDownloadService.m_log.writeToLog("rename HDD/APP to HDD/Old_APP faild:" + e.toString());
					}

					//unzip
					boolean bZip = miounzip(new FileInputStream(m_szSrc), m_szDest);
					
					//delete cache dir
					if (bZip) {
						// temp_Res is resolved under MioDownloadService.m_szMioMapDownloadPath,
						// not under m_szDest.
						String szTempPath = MioDownloadService.m_szMioMapDownloadPath + "/HDD/temp_Res";
						File temp = new File(szTempPath);
						if (temp.exists()) {
							try {
								deleteDir(temp);
							} catch (Exception e) {
								e.printStackTrace();
								MioDownloadService.m_log.writeToLog("delete temp_res  faild: %1$s" + e.toString());
							}
						}

					} else if (bBackup) {
						// put the previous APP back in place of the partly extracted one
						deleteDir(cur);
						// The result of this rename is not checked.
						old.renameTo(cur);
					}
					try {
						//delete old_app
						if (bZip && old.exists()) {
							// Old_APP is removed only after a successful extraction; after a
							// failure it has already been renamed back.
							deleteDir(old);
						}
					} catch (Exception e) {
						e.printStackTrace();
						MioDownloadService.m_log.writeToLog("delete Old_APP  faild:" + e.toString());
					}
			
			// MESSAGE_TAG_EXTRACT_RES_ERROR is sent when miounzip returned false or an exception
			// escapes, such as when m_szSrc cannot be opened.
			Message m = new Message();
			m.what = bZip ? MioDownloadService.MESSAGE_TAG_EXTRACT_RES_SUCCESS : MioDownloadService.MESSAGE_TAG_EXTRACT_RES_ERROR;
			m_hander.sendMessage(m);
		}
		catch (Exception e) {
			MioDownloadService.m_log.writeToLog("extractZip faild:" + e.toString());
			Message m = new Message();
			m.what = MioDownloadService.MESSAGE_TAG_EXTRACT_RES_ERROR;
			// Only this path attaches data, the exception text under "extract_error".
			m.getData().putString("extract_error", e.toString());
			m_hander.sendMessage(m);
		}
	}
}
