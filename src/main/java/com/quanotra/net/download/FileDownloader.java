/*
 * The constructor connects on the caller's thread and, on a 200 answer, stores the content length
 * and starts a thread that copies the body into the file. getFileSize is how a watcher reads the
 * state, the length or -3 after a failure, and stopDownload ends the copy at the next chunk.
 */
package com.quanotra.net.download;

import com.quanotra.MioDownloadV2.ConnectServer;
import com.quanotra.MioDownloadV2.MapDownloadStatus;
import com.quanotra.MioDownloadV2.MioDownloadService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL into saveDir/fileName on its own thread, so the file grows while the caller
 * watches its length. A finished download is recorded with
 * MapDownloadStatus.addDownloadCompletedFileToLog.
 */
public class FileDownloader {
	private String m_szUrl;
	private File m_saveFile;
	private volatile int m_nFileSize = -3;	// -3: the connection or the download failed
	private volatile boolean m_bExit = false;

	public FileDownloader(File saveDir, String url, int threadNum, String fileName, int seq, int count) {
		m_szUrl = url;
		m_saveFile = new File(saveDir, fileName);
		try {
			// Blocks the caller for up to 20 s to connect and up to 20 s more to read the response
			// status.
			final HttpURLConnection conn = (HttpURLConnection) new URL(ConnectServer.toServer(url)).openConnection();
			conn.setConnectTimeout(20 * 1000);
			conn.setReadTimeout(20 * 1000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				MioDownloadService.m_log.writeToLog(String.format("Download %1$s failed, HttpCode: %2$s", url, conn.getResponseCode()));
				return;
			}
			// -1 when the server sends no length.
			m_nFileSize = conn.getContentLength();
			// The folder is created before the copy thread opens the file inside it.
			saveDir.mkdirs();
			new Thread(new Runnable() {
				public void run() {
					download(conn);
				}
			}).start();
		} catch (Exception e) {
			MioDownloadService.m_log.writeToLog(String.format("Connect %1$s failed: %2$s", url, e.toString()));
		}
	}

	private void download(HttpURLConnection conn) {
		try {
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(m_saveFile);
			byte[] buffer = new byte[8192];
			int n;
			// m_bExit is tested before each 8192-byte read, so a stop takes effect after at most
			// one more chunk; the file is written from its start, replacing any earlier content.
			while (!m_bExit && (n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			out.close();
			in.close();
			// A stopped download is closed but not logged as completed.
			if (!m_bExit)
				new MapDownloadStatus().addDownloadCompletedFileToLog(m_szUrl);
		} catch (Exception e) {
			m_nFileSize = -3;
			MioDownloadService.m_log.writeToLog(String.format("Download %1$s failed: %2$s", m_szUrl, e.toString()));
		} finally {
			conn.disconnect();
		}
	}

	public int getFileSize() {
		return m_nFileSize;
	}

	public void stopDownload(boolean bStop) {
		m_bExit = bStop;
	}
}
