package com.quanotra.MioDownloadV2;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.miomap.MiNavi2012.R;
import com.quanotra.download.HttpDownloader;
import com.quanotra.net.download.FileDownloader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class MioDownloadService extends Service {
	private static final String TAG = "MioDownloadService";
	/**
	 * Built by popupNotification and popupFindUpdateNotification, then updated in place by
	 * updateNotifcationUI on every progress tick; it stays null until one of them has run.
	 */
	Notification m_Notif;
	/**
	 * Looked up in the popup methods rather than in onCreate, so clearNotification meets a null
	 * manager if nothing was shown yet and relies on its catch block.
	 */
	NotificationManager m_Notifmanager;
	private MountPoint mountPoint;
	public static final String MIOMAP_HDD_MAP = "/HDD/MAP";
	/**
	 * Several fixed absolute paths below serve as keys: switchToSDCardPath matches m_szMapFolder,
	 * m_szMioTempFolder and m_szDownloadMapTempFolder by exact string and rebuilds them on the
	 * storage root that init chose.
	 */
	public static final String m_szMioTempFolder_SD = "/mnt/sdcard/mio_tempv2";
	public static final String m_szResTempRelativePath = "/HDD/temp_Res";
	public static final String m_szLogFile = "MioDownload.log";
	public static final String m_szMapLoadFile = "MapLoad.xml";
	public static final String m_szServerResponseXML = "Response.xml";
	public static final String m_szSDRootFolder = "/mnt/sdcard";
	public static final String m_szZeusRootFolder = "/mnt/sdcard2/HDD";
	public static final String m_szMapFolder = "/mnt/sdcard2/HDD/MAP";
	public static final String m_szMapFolder_SD = "/mnt/sdcard/HDD/MAP";
	public static final String m_szMioTempFolder = "/mnt/sdcard2/mio_tempv2";
	public static final String m_szMioDownloadTempFolder = "/mio_tempv2";
	public static final String m_szResPath = "/HDD/APP";
	public static final String m_szDownloadMapTempFolder_SD = "/mnt/sdcard/HDD/temp_MAP";
	public static final String m_szDownloadMapTempFolder = "/mnt/sdcard2/HDD/temp_MAP";
	/**
	 * Appended to a storage root to form the temp map folder; getDownloadMapTempPath counts the
	 * bytes already in it as reusable space, and getAlreadyDownloadMapSize looks up finished files
	 * in it.
	 */
	public static String m_szMapTempRelativePath = "/HDD/temp_MAP";
	public int m_nMapDownloadPercent = 0;
	public int m_nMapRemoveOrInstallPercent = 0;
	public String m_szDownloadErrorInfo = "";
	public String m_szMapVersion = "";
	public String m_szMapDownloadCompleteInfo = ""; 
	public String m_szProductID = "";
	public String m_szUserID = "";
	public String m_szHardwareType = "";
	public String m_szRegionid = "";
	public String m_szFUD = "";
	public String m_szSKUID = "";
	public String m_szProductKey = "";
	public String m_szDeviceMapVersion = "";
	public String m_szLocation = "";
	public String m_szApkSign = "";
	public String m_szApVersin = "";
	public String m_szProtect = "";
	/**
	 * Storage root used for every temp, map and resource path; init overwrites it with
	 * getDownloadMapTempPath, and an empty value means no writable storage was found, which
	 * onCreate and onDestroy test before touching the battery receiver.
	 */
	public static String m_szMioMapDownloadPath = "/mnt/sdcard";
	/**
	 * Static, so it is shared by every instance of the service; getAllAvailableStorage clears it
	 * and refills it with each mount root that passed the write probe.
	 */
	public static ArrayList m_szAllAvailableStorage = new ArrayList();
	int m_nCurrentDownloadMapSize = 0;
	/**
	 * Parsed from the last entry of the map-load list as bytes; it is divided by 1024 twice for
	 * the megabyte figures sent to clients and is the denominator of the map download percentage.
	 */
	long m_lTotalMapSize = 0;												// all maps need download size(it get from mapload.xml)
	long m_lPartialUpdateTotalMapSize = 0;									// total need update maps size.
	/**
	 * Cached copy of the last getAlreadyDownloadMapSize result; that method resets it to zero
	 * before it starts summing.
	 */
	long m_lAlreadyDownloadMapSize = 0;
	/**
	 * Position in m_allMapURLArray of the file being fetched; startDownloadMap and init reset it
	 * to 0, the polling thread advances it after each finished file, and downloadMapFile advances
	 * it past files that are already complete.
	 */
	int m_nDownloadIndex = 0;
	ArrayList m_allMapURLArray = new ArrayList();
	/**
	 * This list and m_needUpdateMapList are only appended to by checkPartialUpdate, so
	 * getMapVersionFromServer and init clear them before a new comparison.
	 */
	private ArrayList m_needlessUdpateMapList = new ArrayList();
	private ArrayList m_needUpdateMapList = new ArrayList();
	/**
	 * Passed to every new FileDownloader as its thread count; setDownloadThreadNum changes it for
	 * later downloads only.
	 */
	int m_nThreadNum = 3;  
	/**
	 * Stays 0 until the first battery broadcast; since ACTION_BATTERY_CHANGED is a sticky
	 * broadcast, registering the receiver in onCreate delivers the current level at once.
	 */
	int m_nBatteryPercent = 0;
	/**
	 * Set only when getMapVersionFromServer succeeds; getMapTotalSizeFromServer refuses to run
	 * while it is empty.
	 */
	private String m_szMapLoadDownloadUrl = "";
	int notification_id = 19830221;
	/**
	 * Last percentage sent to clients; the polling loop sends a new value only when it differs, so
	 * callbacks fire at most once per whole percent.
	 */
	int m_nCurrentPercent = 0;
	boolean m_bBusy = false;
	/**
	 * Becomes true in checkPartialUpdate as soon as one server map matches an installed map by
	 * name and size; it then limits the download list to the changed maps and makes installMap
	 * take the partial install path.
	 */
	boolean m_bPartialUpdate = false;
	boolean m_bDownloading = false;
	/**
	 * Reported as-is by checkDownloaderStatus; failures set it back to 0, and both the success and
	 * the failure of resource extraction set it to 4.
	 */
	int m_nMioDownloadStatus = 0;										// 1--download map success,2--extract map success,3--download res sucess,4--extract res success.
	/**
	 * The downloader of the file currently in flight; stopDownloadMapFromMioMap asks it to stop,
	 * and a finished resource download sets it back to null.
	 */
	FileDownloader m_fileDownloader = null;
	int count=0;	
	/**
	 * Static stop request read by the polling loop on every 50 ms tick and by the battery
	 * receiver; startDownloadMap and init clear it, so a stopped download stays stopped until a
	 * new start.
	 */
	public static boolean m_bStopDownload = false;
	/**
	 * Switches download() between resource mode, where progress is measured against the single
	 * archive, and map mode, where it is measured against the whole map set; it also lowers the
	 * free space that getDownloadMapTempPath requires from 300 to 50 MB.
	 */
	public static boolean m_bDownloadResource = false;
	/**
	 * Message codes for the handler; MESSAGE_TAG_DOWNLOAD_RES is sent by the polling thread once
	 * the archive is complete, and the copy codes reach the handler through the InstallMap
	 * instance that receives it.
	 */
	public static final int MESSAGE_TAG_EXTRACT_RES_ERROR = 1113;	
	public static final int MESSAGE_TAG_COPY_MAP_ERROR = 1111;
	public static final int MESSAGE_TAG_COPY_MAP = 1110;
	public static final int MESSAGE_TAG_EXTRACT_RES_SUCCESS = 1112;
	public static final int MESSAGE_TAG_DOWNLOAD_ERROR = -1;
	public static final int MESSAGE_TAG_BUSY = 20;
	public static final int MESSAGE_TAG_DOWNLOAD_RES = 10;
	public static final int MESSAGE_TAG_DOWNLOAD_MAP = 1;
	private static final String MD_ERROR_MESSAGE_KEY = "error.message";
	/**
	 * One version file and one archive location for each supported resolution; getScreenResolution
	 * selects the archive, but the version check always reads the 480x272 version file and
	 * extractResZip takes its archive file name from the 480x272 archive location.
	 */
	public static String m_szResourcesVersionURL_480272 = "http://download.navmaps.example/android/twn/retailer/resources/480x272/version.txt";
	public static String m_szResourcesURL_480272 = "http://download.navmaps.example/android/twn/retailer/resources/480x272/HDD.zip";
	public static String m_szResourcesVersionURL_800480 = "http://download.navmaps.example/android/twn/retailer/resources/800x480/version.txt";
	public static String m_szResourcesURL_800480 = "http://download.navmaps.example/android/twn/retailer/resources/800x480/HDD.zip";
	public static String m_szResourcesVersionURL_1280720 = "http://download.navmaps.example/android/twn/retailer/resources/1280x720/version.txt";
	public static String m_szResourcesURL_1280720 = "http://download.navmaps.example/android/twn/retailer/resources/1280x720/HDD.zip";
	/**
	 * Static log shared by the whole service and its threads; most failures are only written here,
	 * and the client sees at most a posted code.
	 */
	public static SaveLogFile m_log = new SaveLogFile(); 	
	private static final String MD_MAPVER_KEY = "mapver.value";
	private static final String MD_MAPVER_SIZE_KEY = "mapsize.value";
	private static final String MD_PROGRESS_VALUE_KEY = "progress.value";
	/**
	 * Static and loaded by init, so getStr and every method that formats a resource string fail
	 * until onCreate has run.
	 */
	private static Resources m_Res;
	
	/**
	 * Check update type(full or partial) and total map size.
	 */
	public boolean checkUpdateTypeAndMapSize(String szServerMapLoadURL){
		// Downloads the map-load list into the temp map folder and decides between a full and a
		// partial update without starting a download; it returns true only when the list arrived
		// and parsed to a non-empty result and its last entry is a whole number.
		boolean bRet = false;
		try {
			ParseXML p = new ParseXML();
			ArrayList allMapInfo = new ArrayList();
			allMapInfo.clear();
			if(downloadXMLFile(szServerMapLoadURL,switchToSDCardPath(m_szDownloadMapTempFolder))){
				// Older platforms use the DOM parser and newer ones the pull parser; both must
				// yield the same layout, in which the entries between the first and the last are
				// comma-separated name and size lines and the last entry is the total size.
				if(android.os.Build.VERSION.SDK_INT < 11)
					allMapInfo = p.domParseMapLoadXML(switchToSDCardPath(m_szDownloadMapTempFolder)+"/"+m_szMapLoadFile,true);
				else
					allMapInfo = p.pullParseMapLoadXml(switchToSDCardPath(m_szDownloadMapTempFolder)+"/"+m_szMapLoadFile,true);
			
				if(allMapInfo.size()!=0){
					ArrayList allMapURLArray = new ArrayList();
					allMapURLArray.clear();
					ArrayList allMapNameAndSizeInServer = new ArrayList();
					allMapNameAndSizeInServer.clear();
					//check version is Quarter.
					String szDeviceMapVersion = m_szDeviceMapVersion;
					String szServerMapVersion = m_szMapVersion;
					String szMapDownloadFolder = getMapFolder();
					// An empty result from getMapFolder means no installed map list was found, so
					// the flag is preset to a full update before the comparison below.
					if(szMapDownloadFolder.equalsIgnoreCase(""))
						m_bPartialUpdate = false;
					//the first and the last entries are not map files.
					for(int i = 0; i < allMapInfo.size(); i++){
						String szMapFileName = (String)allMapInfo.get(i);
						if(i != 0 && i != allMapInfo.size()-1)
							allMapNameAndSizeInServer.add(szMapFileName);
					}
				
					// A differing major version, or a device version that is empty or "0.00",
					// forces a full update; otherwise checkPartialUpdate compares each server map
					// with the installed ones by name and size.
					if(checkQuarterUpdate(szDeviceMapVersion,szServerMapVersion))
						m_bPartialUpdate = false;
					else
						checkPartialUpdate(allMapNameAndSizeInServer,szMapDownloadFolder);
				
					if(!m_bPartialUpdate){
						m_allMapURLArray =  allMapURLArray;
						m_log.writeToLog("Full update.");
					}else if(m_needUpdateMapList.size()<=0)
						m_log.writeToLog("All of the maps on server are the same as the ones in device, it is unnecessary to re-download");
					
					//get total map size,display on the notification.
					m_lTotalMapSize = Long.parseLong(allMapInfo.get(allMapInfo.size()-1).toString().trim());
					bRet = true;
				}else{
					bRet = false;
					m_log.writeToLog("It is failed to parse file mapload.xml, please make sure this file is available");
				}
			}else{
				bRet = false;
				m_log.writeToLog("Download Mapload.xml faild,please check your network.");
			}
		} catch (Exception e) {
			bRet = false;
			m_log.writeToLog(String.format("checkUpdateTypeAndMapSize failed:%1$s.", e.toString()));
			e.printStackTrace();
		}
		return bRet;
	}
	
	/**
	 * Get version txt on server.
	 */
	public String getResourceVersionOnServer(){
		// Fetches the version file into the mio_tempv2 folder on the chosen storage and returns
		// its trimmed text; it returns an empty string on any failure, and a failed download also
		// posts E123014.
		String szDownloadTempFolder = "";
		String szVersion = "";
		try{
			File downloadTempFolder= new File(m_szMioMapDownloadPath+"/mio_tempv2");
			if(!downloadXMLFile(m_szResourcesVersionURL_480272,downloadTempFolder.toString())){
				m_log.writeToLog(String.format("download %1$s faild.", m_szResourcesVersionURL_480272));
				postErrorMessageToMapApp("E123014:Check resource version failed.");
			}else{
				szDownloadTempFolder = downloadTempFolder.toString();
				// downloadXMLFile names the saved file after the last segment of the location it
				// fetched, which is why the local path is rebuilt here with the same file name.
				File versionTXT = new File(szDownloadTempFolder+"/version.txt");
				String szInfo = versionTXT.toString();
				szVersion = parseResourceVersionTxt(szInfo);
			}
		}catch(Exception e){
			m_log.writeToLog(String.format("getResourceVersionOnServer failed: %1$s",e.toString()));
		}
		return szVersion;
	}
	
	/**
	 * parse resource version txt
	 * @param szVersionTxtPath
	 * @return return version
	 */
	public String parseResourceVersionTxt(String szVersionTxtPath){
		// Reads the whole file as UTF-8 one character at a time and trims the result; a missing
		// file returns an empty string without posting anything, while a read error posts E123014.
		String szVersion = "";
		StringBuffer txtContent = new StringBuffer();
		try{
			File txtFile = new File(szVersionTxtPath);
			if(txtFile.exists()){
				FileInputStream in=new FileInputStream(szVersionTxtPath);
				InputStreamReader input=new InputStreamReader(in,"UTF-8");
				BufferedReader bufreader=new BufferedReader(input);
				int character = 0;
				while((character = bufreader.read()) > -1)
					txtContent.append((char)character);
				bufreader.close();
				szVersion = txtContent.toString().trim();
			}
		}catch(IOException e){
			postErrorMessageToMapApp("E123014:Check resource version failed.");
		}
		return szVersion;
	}
	
	/**
	 * Download resource zip file from MioMap.
	 * @param szVersion
	 */
	public boolean downloadResourceZip(String szVersion){
		try{
			// Resets the shown percentage, targets the temp_Res folder on the chosen storage,
			// shows the progress notification and starts the polling thread.
			m_nCurrentPercent = 0;
			String szResZipFileTemp = m_szMioMapDownloadPath+m_szResTempRelativePath;
			File resPathTemp = new File(szResZipFileTemp);
			popupNotification();
			// download() only starts a thread, so the method always returns true at once; the
			// result reaches the client later through callbacks and the handler.
			download(szVersion,resPathTemp);
		}catch(Exception e){
			m_log.writeToLog(String.format("downloadResourceZip failed: %1$s",e.toString()));
		}
		return true;
	}
	
	/**
	 * Extract the downloaded resource zip.
	 */
	public boolean extractResZip(){
		boolean bRet = true;
		try {
			// Clears the busy flag before extraction starts; bRet only says whether the ZipThread
			// was created and started, not whether extraction worked.
			m_bBusy = false;
			String resZipName = new File(m_szResourcesURL_480272).getName();
			// Example: with storage root "/storage/ext" and an archive named HDD.zip, extraction
			// reads "/storage/ext/HDD/temp_Res/HDD.zip" and writes under "/storage/ext/", with the
			// trailing slash added here.
			String szExtractFromPath = m_szMioMapDownloadPath + m_szResTempRelativePath + "/" +resZipName;	
			ZipThread zip = new ZipThread(handler,szExtractFromPath,m_szMioMapDownloadPath+"/");
			zip.start();
		} catch (Exception e) {
			bRet = false;
			m_log.writeToLog(String.format("downloadResourceZip failed: %1$s",e.toString()));
		}
		return bRet;
	}
	
	/**
	 * Created with no looper argument while the service is being built, so its messages run on the
	 * main thread; this lets the polling thread start extraction and lets worker classes report
	 * progress through it.
	 */
	Handler handler = new Handler() {
		 
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_TAG_COPY_MAP:
				// One progress value from the copy work drives both the removal and the install
				// progress reported to clients.
				sendMapRemovePercent(msg.arg1);
				sendMapInstallPercent(msg.arg1);
				break;
			case MESSAGE_TAG_COPY_MAP_ERROR:
				postErrorMessageToMapApp("E123010:Install map failed.");
				break;
			case MESSAGE_TAG_DOWNLOAD_ERROR:
				m_bBusy = false;
				// For a download error the integer in arg1 itself is sent to clients as the
				// message text.
				postErrorMessageToMapApp(msg.arg1+"");
				break;
			case MESSAGE_TAG_DOWNLOAD_RES:
				extractResZip();
				break;
			case MESSAGE_TAG_BUSY:
				popupDialog();
				break;
			case MESSAGE_TAG_EXTRACT_RES_ERROR:
				m_bBusy = false;
				// Both extraction outcomes leave status 4; clients tell them apart by the status
				// string and the E or S code that follow.
				m_nMioDownloadStatus = 4;
				sendMioDownloadStatusInfoToMioApp("postIntent:extract res error.");
				postErrorMessageToMapApp("E122009:install res failed.");
				m_log.writeToLog("install res failed.");
				break;
			case MESSAGE_TAG_EXTRACT_RES_SUCCESS:
				m_bBusy = false;
				m_nMioDownloadStatus = 4;
				sendMioDownloadStatusInfoToMioApp("postIntent:extract res success.");
				m_log.writeToLog("install res success.");
				postErrorMessageToMapApp("S122008:install res success.");
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * All six broadcast methods are synchronized on the service, so two threads never overlap one
	 * beginBroadcast and finishBroadcast pair on the shared callback list.
	 */
	private synchronized void callBack_GetMapVersionFromServer(String szMapVersion){
		int nCount = mCallbacks.beginBroadcast();
		try{
			Bundle b = new Bundle();
			b.putString(MD_MAPVER_KEY, szMapVersion);
			// A RemoteException from one client leaves the loop, so clients after it in the list
			// miss this event.
			for(int i = 0; i < nCount; i++)
				((IMioDownloadServiceCallback)mCallbacks.getBroadcastItem(i)).getMapVersionFromServer(b);
		}catch(RemoteException e){
			Log.e(TAG, "callBack_GetMapVersionFromServer fail", e);
		}
		// Kept outside the try so the broadcast is closed even after a RemoteException, which
		// frees the list for the next broadcast.
		mCallbacks.finishBroadcast();
	}
	
	private synchronized void callBack_MapDownloadErrorInfo(int nType, String szErrorInfo){
		int nCount = mCallbacks.beginBroadcast();
		try{
			Bundle b = new Bundle();
			// nType is not read; every status and error string reaches clients through
			// getMapDownloadError under the error.message key.
			b.putString(MD_ERROR_MESSAGE_KEY, szErrorInfo);
			for(int i = 0; i < nCount; i++)
				((IMioDownloadServiceCallback)mCallbacks.getBroadcastItem(i)).getMapDownloadError(b);
		}catch(RemoteException e){
			Log.e(TAG, "callBack_MapDownloadErrorInfo fail.", e);
		}
		mCallbacks.finishBroadcast();
	}
	
	private synchronized void callBack_MapDownloadPercent(int nPercent){
		int nCount = mCallbacks.beginBroadcast();
		try{
			Bundle b = new Bundle();
			// The map download, install and removal percentage broadcasts all use the
			// progress.value key and differ only in the client method they call.
			b.putInt(MD_PROGRESS_VALUE_KEY, nPercent);
			for(int i = 0; i < nCount; i++)
				((IMioDownloadServiceCallback)mCallbacks.getBroadcastItem(i)).getMapDownloadPercent(b);
		}catch(RemoteException e){
			Log.e(TAG, "", e);
		}
		mCallbacks.finishBroadcast();
	}
	
	private synchronized void callBack_MapInstallPercent(int nPercent){
		int nCount = mCallbacks.beginBroadcast();
		try{
			Bundle b = new Bundle();
			b.putInt(MD_PROGRESS_VALUE_KEY, nPercent);
			for(int i = 0; i < nCount; i++)
				((IMioDownloadServiceCallback)mCallbacks.getBroadcastItem(i)).getMapInstallProgress(b);
		}catch(RemoteException e){
			Log.e(TAG, "callBack_MapRemoveOrInstallPercent fail", e);
		}
		mCallbacks.finishBroadcast();
	}
	
	private synchronized void callBack_MapRemovePercent(int nPercent){
		int nCount = mCallbacks.beginBroadcast();
		try{
			Bundle b = new Bundle();
			b.putInt(MD_PROGRESS_VALUE_KEY, nPercent);
			for(int i = 0; i < nCount; i++)
				((IMioDownloadServiceCallback)mCallbacks.getBroadcastItem(i)).getMapDataRemoveProgress(b);
		}catch(RemoteException e){
			Log.e(TAG, "callBack_MapRemoveOrInstallPercent fail", e);
		}
		mCallbacks.finishBroadcast();
	}
	
	private synchronized void callBack_getMapDownloadTotalSize(int nSize){
		int nCount = mCallbacks.beginBroadcast();
		try{
			Bundle b = new Bundle();
			// The size sent here is in whole megabytes, because the callers divide byte counts by
			// 1024 twice before passing them.
			b.putInt(MD_MAPVER_SIZE_KEY, nSize);
			for(int i = 0; i < nCount; i++)
				((IMioDownloadServiceCallback)mCallbacks.getBroadcastItem(i)).getMapDownloadTotalSize(b);
		}catch(RemoteException e){
			Log.e(TAG, "", e);
		}
		mCallbacks.finishBroadcast();
	}
	
	/**
	 * check register ap.
	 * return 1--register success, 0--unregister, -1--parse response data error.
	 */
	private int checkRegisterAPOnServer(){
		// Returns 1 when the server says the product is registered, 0 when it says it is not, and
		// -1 on a failed request, an unknown flag or an error code; a request that ConnectServer
		// reports as failed returns -1 and posts nothing.
		String szUUID = m_szProductID;
		String szSKUID = m_szSKUID;
		int nRet = -1;
		try{
			ConnectServer cs = new ConnectServer();
			m_log.writeToLog(String.format("checkRegisterAP: ProductID= %1$s,SkuID= %2$s.", szUUID,szSKUID));
			if(cs.checkRegisterAP(szUUID,szSKUID,m_szApkSign,m_szApVersin,m_szProtect)){
				ArrayList responseContent = new ArrayList();
				ParseXML p = new ParseXML();
				// The reply is parsed as layout 2: five entries hold the flag first and the code
				// and description last, three entries hold flag, code and description, and any
				// other count holds only the code and description of an error reply.
				responseContent = p.pullParseXml(switchToSDCardPath(m_szMioTempFolder)+"/"+m_szServerResponseXML,2);
				String szRegisterdFlag = "";
				String szRetCode = "";
				String szDescription = "";
				if(responseContent.size()==5){
					szRegisterdFlag = (String)responseContent.get(0);
					szRetCode = (String)responseContent.get(3);
					szDescription = (String)responseContent.get(4);
				}else if(responseContent.size()==3){
					szRegisterdFlag = (String)responseContent.get(0);
					szRetCode = (String)responseContent.get(1);
					szDescription = (String)responseContent.get(2);
				}else{
					szRetCode = (String)responseContent.get(0);
					szDescription = (String)responseContent.get(1);
				}
				if(szRetCode.trim().equalsIgnoreCase("S00000")){
					m_log.writeToLog("check register ap success.");
					 if(szRegisterdFlag.equalsIgnoreCase("true"))
						 nRet = 1;
					 else if(szRegisterdFlag.equalsIgnoreCase("false"))
						 nRet = 0;
					 else
						 nRet = -1;					 
				}else{
					String szErrorInfo = "server return error: "+szRetCode+" "+szDescription;
					m_log.writeToLog("check register ap failed,"+szErrorInfo);
					// When the server rejects the call, its own code is posted to clients instead
					// of a local E code.
					postErrorMessageToMapApp(szRetCode);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			m_log.writeToLog("checkRegisterAPOnServer failed.");
			postErrorMessageToMapApp("E123013:Check register ap failed.");
		}
		return nRet;		
	}
	
	/**
	 * Check register ap with imei,WiFi address,android_id and download the license when registered.
	 * return -1:failed,1：is supported key，0：not supported key.
	 */
	private int checkRegisterAPOnServer(String szIMEI, String szWiFiAdress, String szAndroidID) {
		// Overload that identifies the device by hardware identifiers and, when the server
		// confirms registration, also stores the license and checksum files next to the maps; it
		// returns 1, 0 or -1 like the plain overload.
		String szUUID = m_szProductID;
		String szSKUID = m_szSKUID;
		int nRet = -1;
		try{
			// A region id is needed for the request; when setUserInfo did not provide one it is
			// fetched here, and a failed lookup returns -1 before any registration request is
			// sent.
			if(m_szRegionid.trim().equals("")){
				if(!getMapRegionIDFromServer()){
					m_log.writeToLog("get m_szRegionid faild.");
					return nRet;
				}		
			}
			m_log.writeToLog(String.format("check register ap: UUID=%1$s, SKUID=%2$s, IMEI=%3$s, WiFiMac=%4$s,AndroidId=%5$s,RegionId=%6$s,DeviceMapVer=%7$s.", 
				szUUID,szSKUID,szIMEI,szWiFiAdress,szAndroidID,m_szRegionid,m_szDeviceMapVersion));
			ConnectServer cs = new ConnectServer();
			if(cs.recoverySigreg(szUUID,szSKUID,m_szApkSign,m_szApVersin,m_szProtect,szIMEI,szWiFiAdress,szAndroidID,m_szRegionid,m_szDeviceMapVersion)){
				ArrayList responseContent = new ArrayList();
				ParseXML p = new ParseXML();
				responseContent = p.pullParseXml(switchToSDCardPath(m_szMioTempFolder)+"/"+m_szServerResponseXML,2);
				String szRegisterdFlag = "";
				String szLicense = "";
				String szChksum = "";
				String szRetCode = "";
				String szDescription = "";
				if(responseContent.size()==5){
					szRegisterdFlag = (String)responseContent.get(0);
					// In the five-entry reply, entries 1 and 2 hold the locations of the license
					// file and of the checksum file.
					szLicense = (String)responseContent.get(1);
					szChksum = (String)responseContent.get(2);
					szRetCode = (String)responseContent.get(3);
					szDescription = (String)responseContent.get(4);
				}else if(responseContent.size()==3){
					szRegisterdFlag = (String)responseContent.get(0);
					szRetCode = (String)responseContent.get(1);
					szDescription = (String)responseContent.get(2);
				}else{
					szRetCode = (String)responseContent.get(0);
					szDescription = (String)responseContent.get(1);
				}
				if(szRetCode.trim().equalsIgnoreCase("S00000")){
					if(szRegisterdFlag.equalsIgnoreCase("true")){
						m_log.writeToLog("check register ap success,begin download license.");
						nRet = 1;
						String szMapDownloadFolder = getMapFolder();
						// The license goes into the installed map folder, or into the temp map
						// folder on the chosen storage when no installed map list exists yet.
						if(szMapDownloadFolder.equals(""))
							szMapDownloadFolder = switchToSDCardPath(m_szDownloadMapTempFolder);
						m_log.writeToLog(String.format("download license file to %1$s",szMapDownloadFolder));
						// The license download is tried twice; the checksum file is optional, so
						// its failure is only logged and clients still receive S00000.
						if(!downloadXMLFile(szLicense.trim(),szMapDownloadFolder)){
							if(!downloadXMLFile(szLicense.trim(),szMapDownloadFolder)){
								m_log.writeToLog(String.format("download %1$s faild,Chksum.ini file is optional.", szLicense));
								nRet = -1;
								postErrorMessageToMapApp("E123013:Check register ap failed.");
							}else{
								if(!downloadXMLFile(szChksum.trim(),szMapDownloadFolder))
									m_log.writeToLog(String.format("download %1$s faild.", szChksum));
								m_log.writeToLog("get license file success.Post S00000 to MiNavi App.");
								postErrorMessageToMapApp("S00000");
							}
						}else{
							nRet = 1;
							if(!downloadXMLFile(szChksum.trim(),szMapDownloadFolder))
								m_log.writeToLog(String.format("download %1$s faild.", szChksum));
							m_log.writeToLog("get license file success.Post S00000 to MiNavi App.");
							postErrorMessageToMapApp("S00000");
						}
					}else if(szRegisterdFlag.equalsIgnoreCase("false")){
						nRet = 0;
						m_log.writeToLog("This device hasn't been registered");
					}else{
						nRet = -1;
						m_log.writeToLog(String.format("The value returned from server has problem: %1$s",szRegisterdFlag));
						postErrorMessageToMapApp("E123013:Check register ap failed.");
					}
				}else{
					nRet = -1;
					String szErrorInfo = "server return error: "+szRetCode+" "+szDescription;
					m_log.writeToLog("check register ap failed,"+szErrorInfo);
					postErrorMessageToMapApp(szRetCode);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			m_log.writeToLog("register Device failed.");
			postErrorMessageToMapApp("E123013:Check register ap failed.");
		}
		return nRet;
	}
	
	/**
	 * Get checksum from server.
	 */
	private int getCheckSumOnServer(){
		// Returns 1 or 0 from the server's checksum flag, or -1 on a failed request, an unknown
		// flag or an error code.
		String szUUID = m_szProductID;
		String szSKUID = m_szSKUID;
		int nRet = -1;
		try{
			ConnectServer cs = new ConnectServer();
			if(cs.getCheckSum(szUUID,szSKUID,m_szApkSign,m_szApVersin,m_szProtect)){
				ArrayList responseContent = new ArrayList();
				ParseXML p = new ParseXML();
				// Layout 6: with three or more entries the flag, code and description come first,
				// in that order.
				responseContent = p.pullParseXml(switchToSDCardPath(m_szMioTempFolder)+"/"+m_szServerResponseXML,6);
				String szChecksumFlag = "";
				String szRetCode = "";
				String szDescription = "";
				if(responseContent.size()>=3){
					szChecksumFlag = (String)responseContent.get(0);
					szRetCode = (String)responseContent.get(1);
					szDescription = (String)responseContent.get(2);
				}else{
					szRetCode = (String)responseContent.get(0);
					szDescription = (String)responseContent.get(1);
				}
				if(szRetCode.trim().equalsIgnoreCase("S00000")){
					m_log.writeToLog("get checkSum success.");
					if(szChecksumFlag.equalsIgnoreCase("true"))
						nRet = 1;
					else if(szChecksumFlag.equalsIgnoreCase("false"))
						nRet = 0;
					else
						nRet = -1;
				}else{
					String szErrorInfo = "server return error: "+szRetCode+" "+szDescription;
					m_log.writeToLog("get checkSum failed,"+szErrorInfo);
					postErrorMessageToMapApp(szRetCode);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			m_log.writeToLog("get checkSum failed.");
			postErrorMessageToMapApp("E123018:Get checkSum failed.");
		}
		return nRet;
	}
	
	/**
	 * Check available map download from where.
	 */
	public String getDownloadMapTempPath(){
		// Picks the storage root for downloads; on any exception it falls back to the external
		// storage directory.
		String szAvailableStorage = "";
		try{
			String szDownloadTempFolder = Environment.getExternalStorageDirectory().getPath();
			// MountPoint keeps its scan between calls, so it is reset first to see cards inserted
			// or removed since the last scan.
			MountPoint.reset();
			
			boolean bFlag = MountPoint.hasMultiple(this);
			int nCount = 0;
			int nUnavailableCount = 0;
			boolean bF = false;
			if(bFlag){
				Collection<MountPoint> v = MountPoint.getMountPoints(this).values();
				for(Iterator<MountPoint> ii = v.iterator(); ii.hasNext();){
					MountPoint p = ii.next();
					nCount++;
					File map_sdcard = new File(p.root+MIOMAP_HDD_MAP);
					// Bytes already in the temp map folder count as free, because a resumed
					// download reuses them; dividing by Math.pow(2,20) turns bytes into MB, for
					// example 1 GB free gives 1024 MB against the 300 MB threshold.
					long nfreesize = new File(p.root).getFreeSpace();
					double nDownloadTempUsedSize = 0;
					GetDeviceMemoryStatus gdm = new GetDeviceMemoryStatus();
					if(new File(p.root + m_szMapTempRelativePath).exists()){
						gdm.reset();
						nDownloadTempUsedSize = gdm.getDirSize(p.root + m_szMapTempRelativePath);
					}
					int nFreeSpaceTemp = 300;
					if(m_bDownloadResource)
						nFreeSpaceTemp = 50;
					// A root that already holds a map folder and has room wins at once and ends
					// the scan.
					if(map_sdcard.exists()&&((nfreesize + nDownloadTempUsedSize)/Math.pow(2,20)) > nFreeSpaceTemp){
						szDownloadTempFolder = p.root;
						break;
					}
					// Otherwise the last writable root with room wins and sets bF; before any such
					// root is seen, a writable root without room is kept as a fallback. Example: A
					// has 200 MB and B has 1 GB, both writable and without maps; either order ends
					// on B.
					if(((nDownloadTempUsedSize + nfreesize)/Math.pow(2,20)) > nFreeSpaceTemp){
						if(testStorageAvailable(p.root)){
							szDownloadTempFolder = p.root;
							bF = true;
						}
					}else if(!bF){
						if(testStorageAvailable(p.root))
							szDownloadTempFolder = p.root;
						else
							nUnavailableCount++;
					}
				}
				// nUnavailableCount grows only for roots without room that also fail the write
				// probe, so an empty result means every root failed that way.
				if(nUnavailableCount == nCount)
					szDownloadTempFolder = "";
			}else{
				// With one storage, its root is used if a probe file can be written there;
				// otherwise the empty result tells onCreate that no storage is available.
				MountPoint p = MountPoint.getDefaultStorage(this);
				szDownloadTempFolder = testStorageAvailable(p.root) ? p.root : "";
			}
			szAvailableStorage = szDownloadTempFolder;
		}catch(Exception e){
			e.printStackTrace();
			m_log.writeToLog("scan all mount disk failed.");
			szAvailableStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return szAvailableStorage;
	}
	
	/**
	 * Test if can write data to storage.
	 * @param szDownloadTempFolder
	 */
	public boolean testStorageAvailable(String szDownloadTempFolder){
		// Creates and deletes a probe file in the root; the result is false only when one of these
		// calls throws.
		boolean bL = true;
		try{
			File testFolder = new File(szDownloadTempFolder+"/miodownloadtemp.txt");
			if(!testFolder.exists()){
				testFolder.createNewFile();
			}
			if(testFolder.exists()){
				testFolder.delete();
			}
		}catch(Exception e){
			e.printStackTrace();
			bL = false;
		}
		return bL;
	}
	
	/**
	 * Get all storage with available.
	 */
	public boolean getAllAvailableStorage(){
		// Refills the static list of writable roots; it returns true whenever the mount points
		// could be listed, even if none of them was writable.
		boolean bRet = false;
		try{
			m_szAllAvailableStorage.clear();
			Collection<MountPoint> v = MountPoint.getMountPoints(this).values();
			for(Iterator<MountPoint> ii = v.iterator(); ii.hasNext();){
				MountPoint p = ii.next();
				if(testStorageAvailable(p.root))
					m_szAllAvailableStorage.add(p.root);
			}
			bRet = true;
		}catch(Exception e){
			e.printStackTrace();
			m_log.writeToLog("getAllAvailableStorage failed.");
		}
		return bRet;
	}
	

	public void clearNotification(){
		try{
			// Cancels by the shared notification_id, so it removes whichever of the two popups was
			// shown last.
			m_Notifmanager.cancel(notification_id);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Apply Map Update 
	 */
	private boolean applyMapUpdate(boolean isTrial){
		// Asks the server for map rights and stores the license and checksum files next to the
		// maps; it returns true only when the license file arrived, and every failure also posts a
		// code to clients.
		boolean nRet = false;
		ConnectServer cs = null;
		try{
			// The region id is filled lazily as in the other license calls;
			// getMapRegionIDFromServer also replaces m_szMapVersion when it succeeds.
			if(m_szRegionid.trim().equals("")){
				if(!getMapRegionIDFromServer()){
					m_log.writeToLog("get m_szRegionid faild.");
					return nRet;
				}					
			}
			String szSKUID = m_szSKUID;
			String szUUID = m_szProductID;
			m_log.writeToLog(String.format("ApplyMapData: ProductID=%1$s, SKUID=%2$s, RegionID=%3$s, DeviceMapVersion=%4$s,Location=%5$s.",szUUID,szSKUID,m_szRegionid,m_szDeviceMapVersion,m_szLocation));
			cs = new ConnectServer();
			if(cs.applyMapData(isTrial,m_szRegionid,szSKUID,szUUID,m_szDeviceMapVersion,m_szLocation,m_szApkSign,m_szApVersin,m_szProtect)){
				ArrayList responseContent = new ArrayList();
				ParseXML p = new ParseXML();
				// Layout 5 shares its shape with the key recovery and trial registration replies:
				// entries 2 and 3 hold the license and checksum locations and entries 4 and 5 the
				// code and description.
				responseContent = p.pullParseXml(switchToSDCardPath(m_szMioTempFolder)+"/"+m_szServerResponseXML,5);

				String szRetCode = "";
				String szDescription = "";
				if(responseContent.size()>=3){
					szRetCode = (String)responseContent.get(4);
					szDescription = (String)responseContent.get(5);
				}else{
					szRetCode = (String)responseContent.get(0);
					szDescription = (String)responseContent.get(1);
				}
				if(szRetCode.trim().equals("S00000")){
					String szLicenseURL = (String)responseContent.get(2);
					String szChksumURL = (String)responseContent.get(3);
					String szMapDownloadFolder = getMapFolder();
					if(szMapDownloadFolder.equals(""))
						szMapDownloadFolder = switchToSDCardPath(m_szDownloadMapTempFolder);
					m_log.writeToLog(String.format("download license file to %1$s",szMapDownloadFolder));
					// Same retry rule as registration: the license is tried twice, and a missing
					// checksum file is only logged.
					if(!downloadXMLFile(szLicenseURL.trim(),szMapDownloadFolder)){
						if(!downloadXMLFile(szLicenseURL.trim(),szMapDownloadFolder)){
							m_log.writeToLog(String.format("download %1$s faild,Chksum.ini file is optional.", szLicenseURL));
							nRet = false;
							postErrorMessageToMapApp("E123005:Get map license failed.");
						}else{
							if(!downloadXMLFile(szChksumURL.trim(),szMapDownloadFolder))
								m_log.writeToLog(String.format("download %1$s faild.", szChksumURL));
							m_log.writeToLog("get license file success.");
							nRet = true;
							postErrorMessageToMapApp("S00000");
						}
					}else{
						if(!downloadXMLFile(szChksumURL.trim(),szMapDownloadFolder))
							m_log.writeToLog(String.format("download %1$s faild.", szChksumURL));
						m_log.writeToLog("get license file success.");
						nRet = true;
						postErrorMessageToMapApp("S00000");
					}
				}else{
					// The error text comes from the string resources, so this branch needs init to
					// have loaded m_Res.
					String szErrorInfo = getStr(R.string.server_return_error)+szRetCode+" "+szDescription;
					m_log.writeToLog(szErrorInfo);
					postErrorMessageToMapApp(szRetCode);
				}
			}else{
				nRet = false;
				m_log.writeToLog("Apply Map update faild!");
				postErrorMessageToMapApp("E123005:Get map license failed.");
			}
		}catch(Exception e){
			nRet = false;
			m_log.writeToLog(String.format("applyMapUpdate faild, error esg: %1$s", e.toString()));
			postErrorMessageToMapApp("E123005:Get map license failed.");
			e.printStackTrace();
		}
		return nRet;
	}
	
	/**
	 * Recover the key and download the license.
	 */
	private boolean recoverKeyFun(String szUUID, String szSKUID, String szApkSign, String szApVersin, String szProtect, String szIMEI, String szWiFiAdress, String szAndroidID ,String szDeviceMapVersion){
		// Same flow as applyMapUpdate, but it identifies the device by its hardware identifiers
		// through recoverySigreg and reports failures as E123020.
		boolean nRet = false;
		ConnectServer cs = null;
		try{
			// The context argument is ignored by isWiFiActive, so passing null is allowed.
			if(!isWiFiActive(null)){
				nRet = false;
				postErrorMessageToMapApp("E123001:WIFI is not available.");
				m_log.writeToLog("recoverKeyFun: WIFI is not available.");
			}else{
				if(m_szRegionid.trim().equals("")){
					if(!getMapRegionIDFromServer()){
						m_log.writeToLog("get m_szRegionid faild.");
						return nRet;
					}					
				}
				m_log.writeToLog(String.format("Recover key: UUID=%1$s, SKUID=%2$s, IMEI=%3$s, WiFiMac=%4$s,AndroidId=%5$s,RegionId=%6$s,DeviceMapVer=%7$s.",szUUID,szSKUID,szIMEI,szWiFiAdress,szAndroidID,m_szRegionid,szDeviceMapVersion));
				cs = new ConnectServer();
				if(cs.recoverySigreg(szUUID,szSKUID,szApkSign,szApVersin,szProtect,szIMEI,szWiFiAdress,szAndroidID,m_szRegionid,szDeviceMapVersion)){
					ArrayList responseContent = new ArrayList();
					ParseXML p = new ParseXML();
					responseContent = p.pullParseXml(switchToSDCardPath(m_szMioTempFolder)+"/"+m_szServerResponseXML,5);
	
					String szRetCode = "";
					String szDescription = "";
					if(responseContent.size()>=3){
						szRetCode = (String)responseContent.get(4);
						szDescription = (String)responseContent.get(5);
					}else{
						szRetCode = (String)responseContent.get(0);
						szDescription = (String)responseContent.get(1);
					}
					if(szRetCode.trim().equals("S00000")){
						String szLicenseURL = (String)responseContent.get(2);
						String szChksumURL = (String)responseContent.get(3);
						String szMapDownloadFolder = getMapFolder();
						if(szMapDownloadFolder.equals(""))
							szMapDownloadFolder = switchToSDCardPath(m_szDownloadMapTempFolder);
						m_log.writeToLog(String.format("download license file to %1$s",szMapDownloadFolder));
						if(!downloadXMLFile(szLicenseURL.trim(),szMapDownloadFolder)){
							if(!downloadXMLFile(szLicenseURL.trim(),szMapDownloadFolder)){
								m_log.writeToLog(String.format("download %1$s faild,Chksum.ini file is optional.", szLicenseURL));
								nRet = false;
								postErrorMessageToMapApp("E123020:Recover key failed.");
							}else{
								if(!downloadXMLFile(szChksumURL.trim(),szMapDownloadFolder))
									m_log.writeToLog(String.format("download %1$s faild.", szChksumURL));
								m_log.writeToLog("get license file success.");
								nRet = true;
								postErrorMessageToMapApp("S00000");
							}
						}else{
							if(!downloadXMLFile(szChksumURL.trim(),szMapDownloadFolder))
								m_log.writeToLog(String.format("download %1$s faild.", szChksumURL));
							m_log.writeToLog("get license file success.");
							nRet = true;
							postErrorMessageToMapApp("S00000");
						}
					}else{
						String szErrorInfo = getStr(R.string.server_return_error)+szRetCode+" "+szDescription;
						m_log.writeToLog(szErrorInfo);
						postErrorMessageToMapApp(szRetCode);
					}
				}else{
					nRet = false;
					m_log.writeToLog("Recover key faild!");
					postErrorMessageToMapApp("E123020:Recover key failed.");
				}
			}
		}catch(Exception e){
			nRet = false;
			m_log.writeToLog(String.format("Recover key faild, error esg: %1$s", e.toString()));
			postErrorMessageToMapApp("E123020:Recover key failed.");
			e.printStackTrace();
		}
		return nRet;
	}
	
	/**
	 * Get map region id from server
	 */
	public boolean getMapRegionIDFromServer(){
		// Clears m_szRegionid first, so a failed lookup leaves it empty and the next license call
		// will try again.
		String szRegion = "";
		boolean nRet = false;
		ConnectServer cs = null;
		m_szRegionid = "";
		try{
			if(!isWiFiActive(null)){
				nRet = false;
				postErrorMessageToMapApp("E123001:WIFI is not available.");
				m_log.writeToLog("getMapRegionIDFromServer: WIFI is not available.");
			}else{
				String szSKUID = m_szSKUID;
				String szUUID = m_szProductID;
				String szListOfAvailableMapFiles = "";
				cs = new ConnectServer();
				// Sends the device's own map version; a getMapData result of 0 is the only one
				// treated as a usable reply.
				int nResp = cs.getMapData(szListOfAvailableMapFiles,szSKUID,szUUID,m_szDeviceMapVersion,m_szLocation,"",m_szApkSign,m_szApVersin,m_szProtect,false);
				if(nResp==0){
					ArrayList responseContent = new ArrayList();
					ParseXML p = new ParseXML();
					responseContent = p.pullParseXml(switchToSDCardPath(m_szMioTempFolder)+"/"+m_szServerResponseXML,1);
		
					String szMapVersion = "";
					String szRetCode = "";
					String szDescription = "";
					if(responseContent.size()>=3){
						// Layout 1: entry 1 is the server map version, entry 3 the region id and
						// entries 4 and 5 the code and description.
						szRegion = (String)responseContent.get(3);
						szMapVersion = (String)responseContent.get(1);
						szRetCode = (String)responseContent.get(4);
						szDescription = (String)responseContent.get(5);
					}else{
						szRetCode = (String)responseContent.get(0);
						szDescription = (String)responseContent.get(1);
					}
					if(szRetCode.trim().equals("S00000")){
						m_szMapVersion = szMapVersion;
						m_szRegionid = szRegion;
						m_log.writeToLog(String.format("Server return RegionID: %1$s", m_szRegionid));
						nRet = true;
					}else{
						String szErrorInfo = "Server return error: "+szRetCode+" "+szDescription;
						m_log.writeToLog(szErrorInfo);
						postErrorMessageToMapApp(szRetCode);
						nRet = false;
					}
				}else{
					m_log.writeToLog("getMapRegionIDFromServer error.");
					postErrorMessageToMapApp("E123005:Get map license failed.");
					nRet = false;
				}
				
			}
		}catch(Exception e){
			m_log.writeToLog(String.format("getMapRegionIDFromServer failed: %1$s",e.toString()));
			postErrorMessageToMapApp("E123005:Get map license failed.");
			nRet = false;
			e.printStackTrace();
		}
		return nRet;
	}
	
	/**
	 * Get map total size.
	 */
	public boolean getMapTotalSizeFromServer(){
		// Rebuilds the list of map locations from the stored map-load list and sends the total
		// size to clients in MB; it needs a successful getMapVersionFromServer first, because that
		// is what sets m_szMapLoadDownloadUrl.
		boolean bRet = false;
		try{
			if(m_szMapLoadDownloadUrl.equals("")){
				bRet = false;
				m_log.writeToLog("MapLoad.xml download url is empty.");
			}else{
				ParseXML p = new ParseXML();
				ArrayList allMapInfo = new ArrayList();
				allMapInfo.clear();
				if(downloadXMLFile(m_szMapLoadDownloadUrl,switchToSDCardPath(m_szDownloadMapTempFolder))){
					if(android.os.Build.VERSION.SDK_INT < 11)
						allMapInfo = p.domParseMapLoadXML(switchToSDCardPath(m_szDownloadMapTempFolder)+"/"+m_szMapLoadFile,true);
					else
						allMapInfo = p.pullParseMapLoadXml(switchToSDCardPath(m_szDownloadMapTempFolder)+"/"+m_szMapLoadFile,true);
					if(allMapInfo.size()!=0){
						ArrayList allMapURLArray = new ArrayList();
						allMapURLArray.clear();
						//the first and the last entries are not map files.
						for(int i = 0; i < allMapInfo.size(); i++){
							String szMapFileName = (String)allMapInfo.get(i);
							if(i != 0 && i != allMapInfo.size()-1)
								allMapURLArray.add(m_szMapLoadDownloadUrl.replace(m_szMapLoadFile, "")+szMapFileName.trim().split(",")[0]);
						}
						m_allMapURLArray =  allMapURLArray;
						// Unlike startDownload, this accepts an MB suffix and decimals; for
						// example "524288000" becomes 524288000.0 bytes and the integer division
						// gives 500 MB.
						double dTotalMapSize = Double.valueOf(allMapInfo.get(allMapInfo.size()-1).toString().replace("MB", "").trim());
						int i = (int)(dTotalMapSize/1024/1024);
						sendMapTotalSizeToMioApp(i);
						m_log.writeToLog(String.format("Map total size %1$s MB",i));
						bRet = true;
					}else{
						m_log.writeToLog("It is failed to parse file mapload.xml, please make sure this file is available");
						bRet = false;
					}
				}else{
					m_log.writeToLog("Download Mapload.xml faild,please check your network.");
					bRet = false;
				}
			}
		}catch(Exception e){
			bRet = false;
			m_log.writeToLog("getMapTotalSizeFromServer failed.");
			// Even on failure clients receive a fixed size of 590, so a waiting screen still gets
			// a value.
			sendMapTotalSizeToMioApp(590);
			e.printStackTrace();
		}
		return bRet;
	}
	
	/**
	 * Get version from server.
	 */
	public boolean getMapVersionFromServer(boolean isTrial){
		// Resets the partial-update state, asks the server for the current map version and, for a
		// non-trial check, works out the update type; it returns true when the server answered
		// with S00000.
		boolean nRet = false;
		ConnectServer cs = null;
		try{
			m_needlessUdpateMapList.clear();
			m_needUpdateMapList.clear();
			m_lTotalMapSize = 0;
			m_lPartialUpdateTotalMapSize = 0;
			m_bPartialUpdate = false;
			m_bBusy = false;
			if(!isWiFiActive(null)){
				nRet = false;
				postErrorMessageToMapApp("E123001:WIFI is not available.");
				m_log.writeToLog("getMapVersionFromServer: WIFI is not available.");
			}else{
				String szSKUID = m_szSKUID;
				String szUUID = m_szProductID;
				String szListOfAvailableMapFiles = "";
				cs = new ConnectServer();
				// The device version is sent as "0.00" here, whereas checkMapUpdate sends the real
				// device version.
				int nResp = cs.getMapData(szListOfAvailableMapFiles,szSKUID,szUUID,"0.00",m_szLocation,"",m_szApkSign,m_szApVersin,m_szProtect,isTrial);
				if(nResp==0){
					ArrayList responseContent = new ArrayList();
					ParseXML p = new ParseXML();
					// Layout CHECK_MAP_UPDATE_XML: entry 0 is the map-load list location, entry 1
					// the map version and entries 4 and 5 the code and description.
					responseContent = p.pullParseXml(switchToSDCardPath(m_szMioTempFolder)+"/"+m_szServerResponseXML,ParseXML.CHECK_MAP_UPDATE_XML);
		
					String szMapLoadXMLURL = "";
					String szRetCode = "";
					String szDescription = "";
					if(responseContent.size()>=3){
						szMapLoadXMLURL = (String)responseContent.get(0);
						szRetCode = (String)responseContent.get(4);
						szDescription = (String)responseContent.get(5);
					}else{
						szRetCode = (String)responseContent.get(0);
						szDescription = (String)responseContent.get(1);
					}
					if(szRetCode.trim().equals("S00000")){
						m_szMapVersion = (String)responseContent.get(1);
						m_szMapLoadDownloadUrl = szMapLoadXMLURL;
						// Trial checks skip the update-type and size check, so m_lTotalMapSize
						// stays at the 0 set above; the result of that check is not used for the
						// return value.
						if(!isTrial)
							checkUpdateTypeAndMapSize(m_szMapLoadDownloadUrl);
						sendMapVersionToMioApp(m_szMapVersion);
						nRet = true;
						postErrorMessageToMapApp("S122006:Check map version success.");
					}else{
						String szErrorInfo = "Server return error: "+szRetCode+" "+szDescription;
						m_log.writeToLog(szErrorInfo);
						postErrorMessageToMapApp(szRetCode);
						nRet = false;
					}
				}else{
					// A 408 from getMapData gets its own code, E123019; every other failure is
					// posted as E123006.
					if(nResp == 408){
						postErrorMessageToMapApp("E123019:HTTP Error 408 Request timeout.");
						m_log.writeToLog("E123019:HTTP Error 408 Request timeout.");
					}else{
						m_log.writeToLog("getMapVersionFromServer error.");
						postErrorMessageToMapApp("E123006:Get map version failed.");
					}
					nRet = false;
				}
				
			}
		}catch(Exception e){
			nRet = false;
			m_log.writeToLog("getMapVersionFromServer failed: server no response.");
			postErrorMessageToMapApp("E123006:Get map version failed.");
			e.printStackTrace();
		}
		return nRet;
	}
	
	/**
	 * Check which maps need update by comparing name and size on server with the ones in device.
	 * @param szAllMapNameAndSizeInServer
	 * @param szMapFolder
	 */
	public boolean checkPartialUpdate(ArrayList szAllMapNameAndSizeInServer,String szMapFolder) {
		// Splits server and device entries at commas into name and size and matches them
		// case-insensitively; matches go into m_needlessUdpateMapList and other server maps go
		// into m_needUpdateMapList with their sizes summed. It always returns true.
		ArrayList<String> szAllMapNameAndSizeInDeviceList = new ArrayList<String>();
		szAllMapNameAndSizeInDeviceList.clear();
		long lNeedUpdateMapSize = 0;
		try{
			szAllMapNameAndSizeInDeviceList = getAllMapNameAndSizeInDevice(szMapFolder);
			
			for(int i=0;i<szAllMapNameAndSizeInServer.size();i++){
				String[] szServerMapNameAndSizeInfo = ((String)szAllMapNameAndSizeInServer.get(i)).trim().split(",");
				String szServerMapName = szServerMapNameAndSizeInfo[0];
				String szServerMapSize = szServerMapNameAndSizeInfo[1];
				
				boolean bNeedUpdate = true;
				for(int j=0;j<szAllMapNameAndSizeInDeviceList.size();j++){
					String[] szMapNameAndSizeInfo = ((String)szAllMapNameAndSizeInDeviceList.get(j)).trim().split(",");
					String szMapName = szMapNameAndSizeInfo[0];
					String szMapSize = szMapNameAndSizeInfo[1];
					// Example: server "a,100" and "b,200" against device "a,100" and "b,150" give
					// need list [b], partial size 200 and m_bPartialUpdate true.
					if(szServerMapName.equalsIgnoreCase(szMapName)&&szServerMapSize.equalsIgnoreCase(szMapSize)){
						m_needlessUdpateMapList.add(szMapName);
						bNeedUpdate = false;
						m_bPartialUpdate = true;
						break;
					}
				}
		
				if(bNeedUpdate){
					m_needUpdateMapList.add(szServerMapName);
					lNeedUpdateMapSize += Long.parseLong(szServerMapSize.trim());
				}
			}		
			// Only written when the loop finishes; an entry without a comma throws before this
			// point, is logged, and leaves the lists partly filled.
			m_lPartialUpdateTotalMapSize = lNeedUpdateMapSize;
		}catch(Exception e){
			m_log.writeToLog(String.format("checkPartialUpdate failed: %1$s",e.toString()));
		}
		return true;
	}
	
	/**
	 * Check version if Quarter version.
	 * @param szLocalVersion
	 * @param szServerVersion
	 */
	public boolean checkQuarterUpdate(String szLocalVersion,String szServerVersion){
		// Compares only the text before the first dot: "12.10" against "13.01" compares "12" with
		// "13" and returns true for a full update, while "12.10" against "12.40" returns false; a
		// version without a dot counts as main version "0.00".
		boolean isUpdateWholeMap = true;
		try{
			String[] szLocalMapMainVersion = szLocalVersion.split("\\.");
			String szLocalMainVersion = "0.00";
			if(szLocalMapMainVersion.length>1)
				szLocalMainVersion = szLocalMapMainVersion[0].toString().trim();
			// An empty or "0.00" device version means no maps are installed, so a full update is
			// needed whatever the server version is.
			if(szLocalVersion.trim().equalsIgnoreCase("")||szLocalVersion.trim().equalsIgnoreCase("0.00"))
				return true;
			String[] szServerVersionMapMainVersion = szServerVersion.split("\\.");
			String szServerMainVersion = "0.00";
			if(szServerVersionMapMainVersion.length>1)
				szServerMainVersion = szServerVersionMapMainVersion[0].toString().trim(); 
			if(szLocalMainVersion.equalsIgnoreCase(szServerMainVersion))
				return false;
			m_log.writeToLog(String.format("Main version number of these two MAP are different: local=%1$s, server=%2$s;",szLocalVersion,szServerVersion));
			m_log.writeToLog("Quarter update!");
		}catch(Exception e){
			// A parse failure returns false, which lets the caller try a partial update instead.
			isUpdateWholeMap = false;
			m_log.writeToLog(String.format("checkQuarterUpdate failed: %1$s",e.toString()));
		}
		return isUpdateWholeMap;
	}
	
	/**
	 * Get map size of Map that need to be updated.
	 */
	public long getNeedUpdateOldMapSizeInDevice() {
		// Sums the sizes of the installed files whose names are on the need-update list; files
		// that do not exist add nothing, and no installed map folder gives 0.
		long nSize = 0;
		try{
			String szMapFolder = getMapFolder();
			if(szMapFolder.equalsIgnoreCase(""))
				return nSize;
			for(int i=0;i<m_needUpdateMapList.size();i++){
				String szTempMapDownload = szMapFolder+"/"+m_needUpdateMapList.get(i);
				File szNeedUpdateMap = new File(szTempMapDownload);
				if(szNeedUpdateMap.exists())
					nSize += szNeedUpdateMap.length();
			}
		}catch(Exception e){
			nSize = 0;
			m_log.writeToLog(String.format("oldMapSize failed: %1$s",e.toString()));
		}
		return nSize;
	}
	
	/**
	 * Check network type,wifi,cmnet,...
	 */
	public String getNetworkType(Context context) {
		// The context argument is not used; any failure, such as having no active network, returns
		// null, and a non-Wi-Fi network returns the lowercased extra info of that network.
		String result = null;  
		try {  
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);   
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();   
			result = networkInfo.getTypeName().toLowerCase();
			if(!result.equalsIgnoreCase("wifi"))
				result = networkInfo.getExtraInfo().toLowerCase();  
		} catch(Exception e) {  
			result = null;  
		}  
		return result;  
	}  
	
	/**
	 * Check wifi or mobile network status.
	 * @param context
	 */
	public boolean isWiFiActive(Context context) {  
		// Returns true as soon as any Wi-Fi or mobile network is connected, so despite its name a
		// mobile connection also passes every network check in this service.
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  
		if (connectivity != null) {  
			NetworkInfo[] info = connectivity.getAllNetworkInfo();  
			if (info != null) {  
				for (int i = 0; i < info.length; i++) {  
					if (info[i].getTypeName().equalsIgnoreCase("WIFI") && info[i].isConnected()) {  
						return true;  
					}
					if(info[i].getTypeName().equalsIgnoreCase("mobile")&&info[i].isConnected()){
						return true;
					}
				}  
			}  
		}  
		return false;  
	}

	/**
	 * Download MapLoad.xml from server and start downloading the maps it lists.
	 */
	private boolean startDownload(String szServerMapLoadURL){
		// Main map download entry, reached from checkMapUpdate: it fetches and parses the map-load
		// list, decides between a full and a partial update, checks free space and starts the
		// download chain; it returns false on any stop along the way.
		ParseXML p = new ParseXML();
		boolean bRet = true;
		try{
			ArrayList allMapInfo = new ArrayList();
			allMapInfo.clear();
			if(downloadXMLFile(szServerMapLoadURL,switchToSDCardPath(m_szDownloadMapTempFolder))){
				if(android.os.Build.VERSION.SDK_INT < 11)
					allMapInfo = p.domParseMapLoadXML(switchToSDCardPath(m_szDownloadMapTempFolder)+"/"+m_szMapLoadFile,true);
				else
					allMapInfo = p.pullParseMapLoadXml(switchToSDCardPath(m_szDownloadMapTempFolder)+"/"+m_szMapLoadFile,true);
				if(allMapInfo.size()!=0){
					ArrayList allMapURLArray = new ArrayList();
					allMapURLArray.clear();
					ArrayList allMapNameAndSizeInServer = new ArrayList();
					allMapNameAndSizeInServer.clear();
					//check version is Quarter.
					String szDeviceMapVersion = m_szDeviceMapVersion;
					String szServerMapVersion = m_szMapVersion;
					String szMapDownloadFolder = getMapFolder();
					m_log.writeToLog(String.format("Map folder in device: %1$s", szMapDownloadFolder));
					if(szMapDownloadFolder.equalsIgnoreCase(""))
						m_bPartialUpdate = false;
					//get all url for download in map,RTMM,No-Trans ,He...
					for(int i = 0; i < allMapInfo.size(); i++){
						String szMapFileName = (String)allMapInfo.get(i);
						if(i != 0 && i != allMapInfo.size()-1){
							allMapNameAndSizeInServer.add(szMapFileName);
							String[] szMapFileVersionArray = szMapFileName.trim().split(",");
							String szMapName = szMapFileVersionArray[0].toString();
							// Every map between the first and last entries becomes a location
							// built by swapping MapLoad.xml for the map name, which keeps the
							// full-update list in file order.
							allMapURLArray.add(szServerMapLoadURL.replace(m_szMapLoadFile, "")+szMapName);
						}
					}
				
					if(checkQuarterUpdate(szDeviceMapVersion,szServerMapVersion))
						m_bPartialUpdate = false;
					else
						checkPartialUpdate(allMapNameAndSizeInServer,szMapDownloadFolder);
				
					if(!m_bPartialUpdate){
						m_allMapURLArray =  allMapURLArray;
						m_log.writeToLog("Full update.");
					}else{
						// A partial update replaces the list with only the changed maps; if
						// nothing changed, E123015 is posted and no download starts.
						m_allMapURLArray.clear();
						if(m_needUpdateMapList.size()>0){
							m_log.writeToLog(String.format("Partial update,map count:%1$s", m_needUpdateMapList.size()));
							for(int i=0;i<m_needUpdateMapList.size();i++){
								String szMapName = (String)m_needUpdateMapList.get(i);
								String szMapURL = szServerMapLoadURL.replace(m_szMapLoadFile, "")+szMapName;
								m_allMapURLArray.add(szMapURL);
							}
						}else{
							bRet = false;
							m_log.writeToLog("All of the maps on server are the same as the ones in device, it is unnecessary to re-download");
							postErrorMessageToMapApp("E123015:All of the maps on server are the same as the ones in device.");
							return bRet;
						}
					}
				
					//get total map size,display on the notification.
					m_lTotalMapSize = Long.parseLong(allMapInfo.get(allMapInfo.size()-1).toString().trim());
					sendMapTotalSizeToMioApp((int)(m_lTotalMapSize/1024/1024));
				
					//check internal sdcard flash free size.
					if(!checkInternalFlashFreeSize(m_lTotalMapSize)){
						postErrorMessageToMapApp("E123011:Device free space not enough,please insert the SD card.");
						bRet = false;
						m_log.writeToLog("Can't find sdcard2 or free space not enough,please insert the SD card.");
						return bRet;
					}
					
					if(m_bPartialUpdate){
						m_log.writeToLog(String.format("Need download map count: %1$s, map size: %2$s", m_allMapURLArray.size(),m_lPartialUpdateTotalMapSize));
					}else{
						m_log.writeToLog(String.format("Need download map count: %1$s, map size: %2$s", m_allMapURLArray.size(),m_lTotalMapSize));
					}
					
					//download file.
					popupNotification();
					// Starts at m_nDownloadIndex, which startDownloadMap resets to 0; the call
					// returns quickly because the actual transfer runs on the thread that
					// download() creates.
					downloadMapFile(m_allMapURLArray,m_nDownloadIndex);
				
					//check battery.
					if(getBatteryStatus()<=10){
						DecimalFormat decf = new DecimalFormat("0.00");
						String szBatteryLowText = getStr(R.string.battery_low);
						szBatteryLowText = String.format(szBatteryLowText,decf.format(m_lTotalMapSize/1024/1024));
					}					
				}else{
					bRet = false;
					m_log.writeToLog("It is failed to parse file mapload.xml, please make sure this file is available");
				}
			}else{
				bRet = false;
				m_log.writeToLog("Download Mapload.xml faild,please check your network.");
			}
		}catch(Exception e){
			bRet = false;
			e.printStackTrace();
			m_log.writeToLog("startDownload failed.");
			postErrorMessageToMapApp("E123008:Download map failed.");
		}
		return bRet;
	}
	
	/**
	 * Download an XML file into the given folder.
	 * @param srcUrl
	 * @param szName destination folder
	 * @return true on success.
	 */
	private boolean downloadXMLFile(String srcUrl,String szName){
		// The saved file is named after the last path segment of srcUrl; for example
		// ".../MapLoad.xml" is stored as szName + "/MapLoad.xml". A return value of 0 from
		// HttpDownloader is the only success.
		boolean bRet = false;
		try{
			String szFileName = new File(srcUrl).getName();
			HttpDownloader httpDownloader = new HttpDownloader();  
			int nRet = httpDownloader.downloadFile(srcUrl,szName,szFileName);
			if(nRet==0)
				bRet = true;
		}catch(Exception e){
			bRet = false;
			e.printStackTrace();
		}
		return bRet;
	}
	
	 /**
	  * Starts one polling thread per file: it creates the FileDownloader, then every 50 ms
	  * computes the percentage, updates the notification and checks for stop, failure or
	  * completion; on completion it either hands over to the next map or starts extraction.
	  */
	 private void download(final String path,final File downloadFolder) {
	        new Thread(new Runnable(){  
	             public void run() {  
	                  try {  
	                    m_bBusy = true;
	                    String szDownloadFolder = downloadFolder.toString();
	                    String szFileName = new File(path).getName();
	                    int nMapCount = 0;
	                    int nSeq = 1;
	                    m_fileDownloader = new FileDownloader(downloadFolder, path, m_nThreadNum,szFileName, nSeq, nMapCount);
	                    m_bDownloading = true;
	                	File smapfile = new File(szDownloadFolder+"/"+szFileName);
	                	long mapsize = 0;
	                	// Map progress counts bytes of finished maps plus the current file against
	                	// the whole map set; resource progress counts the archive alone, and
	                	// Math.max keeps the divisor at least 1.
	                	long lDone = m_bDownloadResource ? 0 : getAlreadyDownloadMapSize();
	                	long lTotal = Math.max(1, m_bDownloadResource ? m_fileDownloader.getFileSize() : m_lTotalMapSize);
	                	// A file size of -3 from the downloader is treated as a failed connection,
	                	// both before the loop and during it, where it is turned into an
	                	// IOException.
	                	if(m_fileDownloader.getFileSize()==-3){
	                		postErrorMessageToMapApp("E123016:Http connection failed.");
	        				m_nMioDownloadStatus = 0;
	        				m_bBusy = false;
	        				clearNotification();
	        				m_bDownloading = false;
	                	}else{
	                		if(m_bDownloadResource)
	                			sendMapVersionToMioApp("0.00");
		                	while(true){
		                		mapsize = smapfile.length();
		                		// Example: 300 MB already done plus 50 MB of the current file
		                		// against a 1000 MB total gives 35%; the product is computed in
		                		// long, so large byte counts do not overflow.
		                		int nPercent = (int)(100*(lDone+mapsize)/lTotal);
		                		updateNotifcationUI(nPercent,nPercent);
		                		if(!m_bDownloadResource && nPercent!=m_nCurrentPercent)
		                			sendDownloadPercentToMioApp(m_nCurrentPercent = nPercent);
		                		if(m_bStopDownload){
		                			m_bDownloading = false;
		                			break;
		                		}
		                		if(m_fileDownloader.getFileSize()==-3)
		                			throw new IOException("download failed");
		                		// A map is done once its location appears in the completed list of
		                		// MapDownloadStatus; this thread then starts the next file through
		                		// downloadMapFile and ends, so only one poller is active at a
		                		// time.
		                		if(!m_bDownloadResource && new MapDownloadStatus().getDownloadCompletedFileName().contains(path)){
		                			m_nDownloadIndex++;
		                			downloadMapFile(m_allMapURLArray,m_nDownloadIndex);
		                			break;
		                		}
		                		// The archive is done when its local length equals the remote
		                		// size; extraction is handed to the main-thread handler instead of
		                		// being run on this thread.
		                		if(m_bDownloadResource && mapsize==m_fileDownloader.getFileSize()){
		                			m_fileDownloader = null;
		                			m_bBusy = false;
		                			m_nMioDownloadStatus = 3;
		        					sendMioDownloadStatusInfoToMioApp("postIntent:download map success.");
		        					m_log.writeToLog("download res success,to extract res.");
		        					clearNotification();
		        					m_bDownloading = false;
		        					handler.sendEmptyMessage(MESSAGE_TAG_DOWNLOAD_RES);
		                			break;
		                		}
		                		Thread.sleep(50);
		                	}
	                	}
	                   } catch (Exception e) {
	                	 // Any exception, including an interrupted sleep, ends this download with
	                	 // E123016, status 0 and a cleared notification.
	                	 m_log.writeToLog(String.format("download res failed: %1$s", e.getMessage()));
	                	 m_log.writeToLog("download res failed.");
	        			 postErrorMessageToMapApp("E123016:Http connection failed.");
	        			 m_nMioDownloadStatus = 0;
	        			 m_bBusy = false;
	        			 clearNotification();
	        			 m_bDownloading = false;
	                   }  
	             }  
	        }).start();  
	   }
	
	/**
	 * Return the remaining battery percentage.
	 */
	public int getBatteryStatus() {
		// Logs and returns the level from the last battery broadcast; the raw level extra is used
		// as the percentage, without reading the scale extra.
		m_log.writeToLog(String.format("The remaining battery percentage is %1$s",m_nBatteryPercent));
		return m_nBatteryPercent;
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// At 10 or less while no stop is pending, the running download is stopped and E123022
			// is posted; the stop flag that stopDownloadMapFromMioMap sets keeps later broadcasts
			// from repeating this until a new download clears it.
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				int level = intent.getIntExtra("level", 0);
				m_nBatteryPercent = level;
				if((m_nBatteryPercent<=10)&&(!m_bStopDownload)){
					m_bBusy = true;
					clearNotification();
					stopDownloadMapFromMioMap();
					m_nMioDownloadStatus = 0;
					postErrorMessageToMapApp("E123022:Battery not enough,can't download map.");
				}
			}
		}		
	};
	
	/**
	 * Check free space in internal flash disk.
	 */
	private boolean checkInternalFlashFreeSize(long dMapUsedSize){
		// Compares free MB at the download root plus MB already in the temp map folder with the
		// needed size; for example 400 MB free plus 150 MB partial files covers a 500 MB map set.
		boolean bRet = false;
		try{
			double nFreeInSDCard2 = 0;
			double nDirSize = 0;	
			GetDeviceMemoryStatus gdm = new GetDeviceMemoryStatus();
			gdm.reset();
			nFreeInSDCard2 = gdm.getDownloadTempFolderFreeSize(m_szMioMapDownloadPath);
			
			//if temp_MAP exist,count its already downloaded files as free size.
			gdm.reset();
			nDirSize = gdm.getDirSize(switchToSDCardPath(m_szDownloadMapTempFolder));
			if(nDirSize>0)
				nDirSize = nDirSize/1024/1024;
			else 
				nDirSize = 0;
			// The byte count is divided in whole numbers, so it is rounded down: 524,287,999 bytes
			// count as 499 MB.
			if((nFreeInSDCard2+nDirSize) >= dMapUsedSize/1024/1024)
				bRet = true;
		}catch(Exception e){
			e.printStackTrace();
			m_log.writeToLog("checkInternalFlashFreeSize failed.");
		}
		return bRet;	
	}
	
	/**
	 * Check whether the sdcard has enough free space for the given size in bytes.
	 */
	final boolean checkSDCardFreeSize(String szMapSize){
		// The size string is in bytes and is compared in MB with the value from getSdcardFreeSize;
		// text that is not a number is caught and gives false.
		boolean bRet = false;
		try{
			GetDeviceMemoryStatus gdm = new GetDeviceMemoryStatus();
			gdm.reset();
			if(gdm.getSdcardFreeSize() >= Double.valueOf(szMapSize.trim())/1024.0/1024.0)
				bRet = true;
		}catch(Exception e){
			e.printStackTrace();
			m_log.writeToLog("checkSDCardFreeSize failed.");
		}
		return bRet;
	}
	
	private boolean checkSDCardStatus(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Copy map from temp_Map to maps folder.
	 */
	public boolean installMap(String szPath){
		// Installs downloaded maps in one of three ways: partial update, a full update whose
		// target folder is the download folder itself, or a full update copied into another
		// folder. It returns true on success, and callers then set status 2.
		try{
			boolean bRet = true;
			InstallMap imp = new InstallMap(handler);
			//first clear the old map.
			File map = new File("/mnt/sdcard2/HDD/Old_MAP");
			if(map.exists()){
				try{
					imp.deleteDir(map);
				}catch(Exception e){
					m_log.writeToLog(String.format("Delete %1$s failed.", "/mnt/sdcard2/HDD/Old_MAP"));
					e.printStackTrace();
				}
			}
			
			sendMapRemovePercent(0);
			sendMapInstallPercent(0);
			
			String szMapTempFolder = m_szMioMapDownloadPath + "/HDD/MAP";
			m_log.writeToLog(String.format("Map download temp folder:%1$s, Will install path:%2$s.",szMapTempFolder,szPath));
			// A partial install targets the installed map folder, or the requested path when none
			// is found.
			if(m_bPartialUpdate){				//partial update.
				String szMapFolder = getMapFolder();
				if(szMapFolder.equalsIgnoreCase(""))
					szMapFolder = szPath;
				if(!imp.partialUpdateInstallMap(szMapFolder)){
					bRet = false;
					postErrorMessageToMapApp("E123010:Install map failed.");
					m_log.writeToLog("partialUpdateInstallMap failed.");
				}
				return bRet;
			}
			// Example: with storage root "/storage/ext", a requested path of
			// "/storage/ext/HDD/MAP" takes the rename path, which reports 100% and S122005 here;
			// any other path takes the copy path, which posts nothing on success in this method.
			if(szMapTempFolder.equalsIgnoreCase(szPath)){	//full update,first install.
				if(!imp.renameTempFolder(szPath)){
					bRet = false;
					postErrorMessageToMapApp("E123009:Remove map failed.");
					m_log.writeToLog("renameTempFolder failed.");
				}else{
					sendMapRemovePercent(100);
					sendMapInstallPercent(100);
					postErrorMessageToMapApp("S122005:Install map success.");
					m_log.writeToLog("Post \"S122005:Install map success.\" information to MiNavi app.");
				}
			}else{
				m_log.writeToLog("download temp folder != Will install path.");	//cross data-folder install.
				if(!imp.copyMapFileFromTempFolderToMapFolder(szPath)){
					bRet = false;
					postErrorMessageToMapApp("E123009:Remove map failed.");
					m_log.writeToLog("copyMapFileFromTempFolderToMapFolder failed.");
				}
			}
			return bRet;
		}catch(Exception e){
			m_log.writeToLog("installMap error.");
			postErrorMessageToMapApp("E123009:Remove map failed.");
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean stopDownloadMapFromMioMap(){
		try{
			// The static flag is set first so the polling loop stops at its next 50 ms tick; the
			// downloader is then told to stop its own transfer. The method always returns true.
			m_bStopDownload = true;
			clearNotification();
			m_log.writeToLog("stop download.");
			if(m_fileDownloader!=null)
				m_fileDownloader.stopDownload(true);
			m_bBusy = false;
		}catch(Exception e){
			e.printStackTrace();
			m_log.writeToLog("stopDownloadMap failed.");
		}
		return true;
	}
	
	/**
	 * Download maps from server to local.
	 * @param allMapURLArray
	 * @param nIndex
	 */
	final void downloadMapFile(ArrayList allMapURLArray,int nIndex) {  
		// Moves the download chain forward: past the end it checks that every file is complete;
		// otherwise it skips files already complete and starts a download thread for the first one
		// that is not.
		try{
			m_bBusy = true;
			m_nCurrentDownloadMapSize = 0;
			int nCount = allMapURLArray.size();
	        // Records "index/count" for clients to poll through getDownloadCompleteInfo, for
	        // example "2/5"; every caller passes m_allMapURLArray, so both sizes match.
	        sendMapDownloadCompleteInfo(nIndex+"/"+nCount);
	        if(nIndex>=m_allMapURLArray.size()){
	        	// Only a confirmed complete set sets status 1, sends 100% and posts S122003.
	        	if(checkMapDownloadedCompletely()){
					m_bBusy = false;
		    		m_bDownloading = false;
		    				
					m_nMioDownloadStatus = 1;
					sendDownloadPercentToMioApp(100);
					m_log.writeToLog("Post 100% download percent to MioMap.");
					postErrorMessageToMapApp("S122003:Download map success.");
					m_log.writeToLog("Post\"S122003:Download map success.\" to MioMap,All map file already download finished.");
					
					clearNotification();
				}
				
	        }else{
	        	ArrayList szDownloadFinishArray = new ArrayList();
				szDownloadFinishArray.clear();
				MapDownloadStatus mds = new MapDownloadStatus();
				szDownloadFinishArray = mds.getDownloadCompletedFileName();
				if(szDownloadFinishArray.size()!=0){
		        	String url = (String)allMapURLArray.get(nIndex);
		        	//skip the map file which is already downloaded.
		        	for(int i = 0; i < szDownloadFinishArray.size(); i++){
		        		// Each skip advances the shared index and calls this method again, so a
		        		// run of finished files is passed over one call at a time before a
		        		// download starts.
		        		if(((String)szDownloadFinishArray.get(i)).trim().equals(url.trim())){
		        			m_nDownloadIndex++;
		        			downloadMapFile(m_allMapURLArray,m_nDownloadIndex);
		        			return;
		        		}
		        	}
				}
			    String szName = (String)allMapURLArray.get(nIndex);
				// Every map goes into the temp map folder on the chosen storage, whatever folder
				// the maps are later installed into.
				String downloadTempFolder = switchToSDCardPath(m_szDownloadMapTempFolder);
				File szFolder = new File(downloadTempFolder);
				download(szName,szFolder);
	        }
		}catch(Exception e){
			m_bBusy = false;
			m_bDownloading = false;
			postErrorMessageToMapApp("E123008:Download map failed.");
			e.printStackTrace();
			m_log.writeToLog(String.format("downloadMapFile faild. Error info:%1$s",e.toString()));
		}
    }  
	
	
	/**
	 * Check whether all Map file are download completed.
	 */
	private boolean checkMapDownloadedCompletely(){
		// Returns true only if every location in m_allMapURLArray appears, trimmed, in the
		// completed list; an empty completed list or an empty location list returns false.
		// Example: locations u1 and u2 with only u1 completed returns false.
		boolean bRet = false;
		try{
			ArrayList szDownloadFinishArray = new ArrayList();
			szDownloadFinishArray.clear();
	
			MapDownloadStatus mds = new MapDownloadStatus();
			szDownloadFinishArray = mds.getDownloadCompletedFileName();
			int n = szDownloadFinishArray.size();
			if(n!=0){
				for(int i = 0; i < m_allMapURLArray.size(); i++){
					String szMapURL = (String)m_allMapURLArray.get(i);
					for(int j = 0; j < szDownloadFinishArray.size(); j++){
						if(((String)szDownloadFinishArray.get(j)).trim().equals(szMapURL.trim())){
							bRet = true;
							break;
						}else
							bRet = false;
					}
					if(!bRet){
						return bRet;
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			m_log.writeToLog(String.format("checkMapDownloadedCompletely faild. Error info:%1$s",e.toString()));
		}
		return bRet;
	}
	
	/**
	 * Set path so we can save download file on any available device.
	 */
	public void setMioDownloadTempFolder(){
		try{
			// Sets the static download root; an empty result means no writable storage was found.
			m_szMioMapDownloadPath = getDownloadMapTempPath();
		}catch(Exception e){
			m_log.writeToLog(String.format("setMioDownloadTempFolder failed: %1$s",e.toString()));
		}
	}
	
	/**
	 * Map a fixed sdcard2 path to the same path on the current download storage.
	 */
	public String switchToSDCardPath(String szPath){
		// Only the three known fixed paths are rewritten; for example, with root "/storage/ext",
		// m_szDownloadMapTempFolder becomes "/storage/ext/HDD/temp_MAP", and any other path comes
		// back unchanged.
		String szRetPath = szPath;
		if(szPath.equals(m_szMapFolder))
			szRetPath = m_szMioMapDownloadPath+MIOMAP_HDD_MAP;
		else if(szPath.equals(m_szMioTempFolder))
			szRetPath = m_szMioMapDownloadPath+"/mio_tempv2";
		else if(szPath.equals(m_szDownloadMapTempFolder))
			szRetPath = m_szMioMapDownloadPath+m_szMapTempRelativePath;
		return szRetPath;
	}
	
	/**
	 * generate a alert setting to insert SDCard.
	 */
	final void insertSDDialog(final String szPath){
		// The OK button posts E123011 to clients; Cancel closes the dialog without doing anything.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getStr(R.string.update_title));
		builder.setMessage(getStr(R.string.insert_sdcard));
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setCancelable(false);
		builder.setPositiveButton(getStr(R.string.ok),new DialogInterface.OnClickListener() {
			@Override	
			public void onClick(DialogInterface dialog, int which) {
					postErrorMessageToMapApp("E123011:Device free space not enough,please insert the SD card.");
					m_log.writeToLog("Can't find sdcard or free space not enough,please insert the SD card.");
			}
		});
		builder.setNegativeButton(getStr(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.create();
		builder.show();
	}
	
	/**
	 * Display a message box activity.
	 */	
	public void popupDialog(){
		Intent i = new Intent(this,MioMessageboxActivity.class);
		// The service has no activity task of its own, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}
	
	private void popupFindUpdateNotification(){
		try{
			// Uses the same notification_id as popupNotification, so each of the two popups
			// replaces the other.
			Intent mIntent = new Intent(this, MioDownloadService.class);
			    PendingIntent mPendingIntent = PendingIntent.getActivity(this,0,
			    		mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			    m_Notifmanager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			    m_Notif = new Notification();
			    m_Notif.icon = R.drawable.mio;
			    m_Notif.tickerText = getStr(R.string.found_update);
			    //Notification Layout
			    m_Notif.contentView = new RemoteViews(this.getPackageName(),R.layout.find_update_notification);
			    m_Notif.contentIntent = mPendingIntent;
			    m_Notifmanager.notify(notification_id, m_Notif);
		}catch(Exception e){
			m_log.writeToLog("popupFindUpdateNotification error.");
			e.printStackTrace();
		}
	}
	
	/**
	 * get string from strings.xml file.
	 * @param id
	 */
	final String getStr(int id){
		// Relies on m_Res, which init loads.
		return m_Res.getString(id);
	}
	
	/**
	 * popup a downloading notification.
	 */
	final void popupNotification(){
		try{
			// The tap opens an activity named by class in this package, brought to the front
			// without a second copy; newer Android versions require the immutable flag on the
			// PendingIntent.
			Intent mIntent = new Intent().setClassName(this, "org.alvevex.necessitas.origo.QtActivity");
		    mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		    PendingIntent mPendingIntent = PendingIntent.getActivity(this,0,
		    		mIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		    m_Notifmanager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		    // The channel id is TAG; creating a channel that already exists does not recreate it,
		    // so calling this for every download is allowed.
		    m_Notifmanager.createNotificationChannel(new NotificationChannel(TAG, getStr(R.string.update_title), NotificationManager.IMPORTANCE_LOW));
		    m_Notif = new Notification.Builder(this, TAG).build();
		    m_Notif.icon = R.drawable.mio;
		    m_Notif.tickerText = getStr(R.string.found_update);
		    //Notification Layout
		    m_Notif.contentView = new RemoteViews(this.getPackageName(),R.layout.notification);
		    m_Notif.contentIntent = mPendingIntent;
		    m_Notifmanager.notify(notification_id, m_Notif);
		}catch(Exception ex){
			m_log.writeToLog(String.format("popupNotification error msg: %1$s", ex.toString()));
			ex.printStackTrace();
		}
	}
	
	/**
	 * Update Notification status bar display(UI)
	 * @param percentage
	 * @param progress
	 */
	public void updateNotifcationUI(int percentage,int progress){
		try{
			String szNotificationMsg = getStr(R.string.download_info);
			// The format gets the 1-based file number and the file count; after the last file the
			// index equals the count, so the number is not raised by one, which shows "5 of 5" and
			// not "6 of 5".
			String info = String.format(szNotificationMsg, m_nDownloadIndex+1,m_allMapURLArray.size());
			if(m_nDownloadIndex+1>m_allMapURLArray.size()){
				info = String.format(szNotificationMsg, m_nDownloadIndex,m_allMapURLArray.size());
			}
			
			m_Notif.contentView.setTextViewText(R.id.tv_download, info+"  "+percentage+"%");
			m_Notif.contentView.setProgressBar(R.id.pb_download,100,progress,false);
			// Once a stop is requested the views still change but are not posted again, so a late
			// tick does not bring back a notification that was already cancelled.
			if(m_bStopDownload)
				return;
			m_Notifmanager.notify(notification_id, m_Notif);		  
		}catch(Exception e){
			m_log.writeToLog(String.format("updateNotifcationUI failed: %1$s",e.toString()));
		}
	}
	
	@Override
    public void onCreate() 
    {
		  // StrictMode logs disk and network access on the main thread, and the VM policy ends the
		  // process if a SQLite object is leaked.
		  StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
          .detectDiskReads()
          .detectDiskWrites()
          .detectNetwork()   // or .detectAll() for all detectable problems
          .penaltyLog()
          .build());
	StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
          .detectLeakedSqlLiteObjects()
          .penaltyLog()
          .penaltyDeath()
          .build());
      // mHandler only logs this delayed message and clears it.
      mHandler.sendEmptyMessageDelayed(0, 2000);
	  super.onCreate();
      // init must run before the path check, because it is what chooses m_szMioMapDownloadPath and
      // loads m_Res.
      init();
      if(m_szMioMapDownloadPath.equalsIgnoreCase(""))
      {
    	 postErrorMessageToMapApp("E123011:Device free space not enough,please insert the SD card.");
         Toast.makeText(this, "There is no available storage space found.", Toast.LENGTH_LONG).show();	
      }else
      {
    	  // The battery receiver is registered only when storage was found; onDestroy tests the
    	  // same condition before it unregisters.
    	  IntentFilter batteryFilter = new IntentFilter();
    	  batteryFilter.addAction (android.content.Intent.ACTION_BATTERY_CHANGED);
    	  registerReceiver(receiver,batteryFilter);    
    	  m_log.writeToLog(String.format("MioMap download temp folder: %1$s,Android OS verion:%2$s",m_szMioMapDownloadPath,""+android.os.Build.VERSION.SDK_INT));   
      }
    }
    
	/**
	 * Callbacks registered by the MiNavi app.
	 */
	RemoteCallbackList mCallbacks = new RemoteCallbackList();
	 /**
	  * We return an object of our stub implementation class.
	  */
	 private IMioDownloadService.Stub mBinder = new IMioDownloadService.Stub() {
		 		
		 /**
		  * Register Callback.
		  */
		 @Override
		 public void registerMioDownloadCallback(IMioDownloadServiceCallback cb) throws RemoteException {
		 	// Unregistering first means a client that registers twice is kept only once.
		 	if (cb != null){
		 		mCallbacks.unregister(cb);
		 		mCallbacks.register(cb);
		 	}
		 }
		 
		 /**
		  * Unregister Callback
		  */
		 @Override
		 public void unregisterMioDownloadCallback(IMioDownloadServiceCallback cb) throws RemoteException {
		 	if (cb != null){
		 		mCallbacks.unregister(cb);
		 	}
		 }
		 
		 public void getCheckSumFromMio(String szVersion){
			 try{
				// Same as getCheckMap: the checksum flag is fetched but not returned; the client
				// only learns the outcome from posted codes.
				if(!isWiFiActive(null)){
					postErrorMessageToMapApp("E123001:WIFI is not available.");
					m_log.writeToLog("getCheckSumCommandFromMioApp: WIFI is not available.");
				}else
					getCheckSumOnServer();
			 }catch(Exception e){
				 m_log.writeToLog("getCheckSumCommandFromMioApp error.");
				 e.printStackTrace();
			 }
		 }
		 
		 public void regsiterApCommandFromMio(String szVersion){
			try{
				if(!isWiFiActive(null)){
					postErrorMessageToMapApp("E123001:WIFI is not available.");
					m_log.writeToLog("getLicenseFileCommandFromMioApp: WIFI is not available.");
				}else{
					// This overload always takes the full registration path, with the trial flag
					// false.
					if(!registerDevice(false)){
						m_log.writeToLog("registerDevice failed.");
					}
				}
			}catch(Exception e){
				m_log.writeToLog("getLicenseFileCommandFromMioApp failed.");
				e.printStackTrace();
			}			
		 }
	
		/**
		 * Stop Download Map
		 */
		 public boolean stopDownloadMapFromMio(boolean bStopDownload)
		 {
			try{
				return stopDownloadMapFromMioMap();
			}catch(Exception e){
				e.printStackTrace();
				m_log.writeToLog("stopDownloadMap failed.");
				return false;
			}
		}
	
		// Returns false and stores nothing.
		public boolean setMapVersionFromMio(String szCurrentMapVersion) throws RemoteException {
			return false;
		}
		 
		/**
		 * start install map.
		 */
		public void startInstallMapCommandFromMio(String szPath)
				throws RemoteException {
			try{
				m_log.writeToLog(String.format("To get the installation path of the Map from MiNavi app: %1$s",szPath));
				// Status 2 is set only when installMap reports success.
				if(installMap(szPath))
					m_nMioDownloadStatus = 2;
			}catch(Exception e){
				m_log.writeToLog("startInstallMapCommandFromMioApp error");
				e.printStackTrace();
			}	
		}
		
		/**
		 * Get Map Version
		 */
		 public void getMapVersionFromMapData(boolean isTrial)
		 {
		    // isTrial is not used; this runs the network check, the already-downloaded size and
		    // checkMapUpdate, which starts startDownload when the server version differs.
		    getDeviceInfoFromMioApp("");
		 }
		
		 public void startCheckMap()
		 {
		 }
		
		/**
		 * Get Map total size.
		 */
		 public long startGetMapTotalSize()
		 {
			long dTotalMapSize = 0;	
			try{				 
				// Bytes from the last map-load check; 0 until such a check has run.
				dTotalMapSize = m_lTotalMapSize;
			}catch(Exception e){
				dTotalMapSize = 0;
				e.printStackTrace();
			}
			return dTotalMapSize;
		}
		
		/**
		 * Get already downloaded size and map total size.
		 */
		public void getMapDataFromDevice() {
			try{
				// The size result is only cached in m_lAlreadyDownloadMapSize;
				// getMapTotalSizeFromServer then sends the total to clients through a callback.
				getAlreadyDownloadMapSize();
			    getMapTotalSizeFromServer();
			}catch(Exception e){
				e.printStackTrace();
				m_log.writeToLog("getMapDataFromDevice faild.");
			}
		}
	
		public void registerThisDeviceType() {
		}
		
		public void getCheckMap(){
			try{
				if(!isWiFiActive(null)){
					postErrorMessageToMapApp("E123001:WIFI is not available.");
					m_log.writeToLog("getCheckSumCommandFromMioApp: WIFI is not available.");
				}else
					getCheckSumOnServer();
			}catch(Exception e){
				m_log.writeToLog("getCheckSumCommandFromMioApp error.");
				e.printStackTrace();
			}
		}
		
		public void regsiterApCommandFromMio(boolean isRegister){
			try{
				if(!isWiFiActive(null)){
					postErrorMessageToMapApp("E123001:WIFI is not available.");
					m_log.writeToLog("getLicenseFileCommandFromMioApp: WIFI is not available.");
				}else{
					// The boolean is passed on as the trial flag of registerDevice.
					if(!registerDevice(isRegister)){
						m_log.writeToLog("registerDevice failed.");
					}
				}
			}catch(Exception e){
				m_log.writeToLog("getLicenseFileCommandFromMioApp failed.");
				e.printStackTrace();
			}			
		}
		
		public void checkRegisterAP(){
			try{
				if(!isWiFiActive(null)){
					postErrorMessageToMapApp("E123001:WIFI is not available.");
					m_log.writeToLog("regsiterApCommandFromMioApp: WIFI is not available.");
				}else
				{
					// The result is only logged; the client sees the codes posted during the
					// check.
					int nRet = checkRegisterAPOnServer();
					m_log.writeToLog("checkRegisterAPFromMioApp return:"+nRet);
				}
			}catch(Exception e){
				m_log.writeToLog("regsiterApCommandFromMioApp error.");
				e.printStackTrace();
			}
		}
		
		public int checkRegisterAPWithID(boolean encrypt, String msg, String szIMEI, String szWiFiAdress, String szAndroidID){
			int nRet = -1;
			try{
				if(!isWiFiActive(null))
				{
					postErrorMessageToMapApp("E123001:WIFI is not available.");
					m_log.writeToLog("checkRegisterAPFromMioApp: WIFI is not available.");
				}
				else if (encrypt == true)
					nRet = checkRegisterAPOnServer(szIMEI, szWiFiAdress, szAndroidID);
				else
				{
					int nRet1 = checkRegisterAPOnServer();
					int nRet2 = checkRegisterAPOnServer(szIMEI, szWiFiAdress, szAndroidID);
					if (nRet1 == 1 || nRet2 == 1)
					{
						nRet = 1;
					}
					else
					{
						nRet = nRet2;
					}
				}
				m_log.writeToLog("checkRegisterAPFromMioApp return:"+nRet);
			}catch(Exception e){
				m_log.writeToLog("checkRegisterAPFromMioApp error.");
				e.printStackTrace();
			}
			return nRet;
		}
		
		public void getMapVersionFromServer(boolean isTrial){
			try{
				// S122001 is posted before the check so the client sees the start even if the
				// check fails.
				postErrorMessageToMapApp("S122001:Start check map version.");
				MioDownloadService.this.getMapVersionFromServer(isTrial);
			}catch(Exception e){
				m_log.writeToLog("getMapVersionFromMio error.");
				postErrorMessageToMapApp("E123006:Get map version failed.");
				e.printStackTrace();
			}
		}
		
		public void pkeyInput(String szProductKey, String szUserID){
			try{
				if(!isWiFiActive(null)){
					postErrorMessageToMapApp("E123001:WIFI is not available.");
					m_log.writeToLog("regsiterApCommandFromMioApp: WIFI is not available.");
				}
			}catch(Exception e){
				m_log.writeToLog("regsiterApCommandFromMioApp error.");
				e.printStackTrace();
			}
		}
		
		public void getMapDataFromMap(){
			try{
				if(!isWiFiActive(null)){
					postErrorMessageToMapApp("E123001:WIFI is not available.");
					m_log.writeToLog("regsiterApCommandFromMioApp: WIFI is not available.");
				}else
				{
					// Only checks the version and, as a non-trial check, the update type; no
					// download starts from here.
					postErrorMessageToMapApp("S122002:start download map data.");
					MioDownloadService.this.getMapVersionFromServer(false);
				}
			}catch(Exception e){
				m_log.writeToLog("getMapData error.");
				e.printStackTrace();
			}
		}
		
		/**
		 * Stop Download Map
		 */
		public boolean stopDownloadMapFromMapData(){
			try{
				m_log.writeToLog("MioMap want to stop download.");
				stopDownloadMapFromMioMap();
				// S122009 is posted whether the stop worked or threw.
				postErrorMessageToMapApp("S122009:Server return success.");
				return true;
			}catch(Exception e){
				e.printStackTrace();
				m_log.writeToLog("stopDownloadMap failed.");
				postErrorMessageToMapApp("S122009:Server return success.");
				return false;
			}
		}
		
		public void installMapCommandFromMap(String szPath){
			try{
				m_log.writeToLog(String.format("To get the installation path of the Map from MiNavi app: %1$s",szPath));
				if(installMap(szPath))
				{
					m_nMioDownloadStatus = 2;
				}
			}catch(Exception e){
				m_log.writeToLog("startInstallMapCommandFromMioApp error");
				e.printStackTrace();
			}
		}
		
		public void checkResourceVersionFromMap(String szResVer){
			try{
		    	if(!isWiFiActive(null))
		    	{
		    		postErrorMessageToMapApp("E123001:WIFI is not available.");
		    		m_log.writeToLog("checkResourceVersionFromMioApp: WIFI is not available.");
		    	}
		    	else
		    	{
		    		// Resource mode is turned on before the version check, so the polling thread
		    		// and the storage scan treat this as a resource download.
		    		postErrorMessageToMapApp("S122009:Check resource version successfully.");
		    		m_bDownloadResource = true;
		    		String szResVersionOnServer = getResourceVersionOnServer();
		    		// Any difference between the client's trimmed version and the server text
		    		// starts a download of the archive for this screen's resolution.
		    		if(!szResVer.trim().equals(szResVersionOnServer))
		    		{
		    			if(getScreenResolution().equals("480x272"))
		    			{
		    				popupNotification();
		    				downloadResourceZip(m_szResourcesURL_480272);
		    			}	
		    			else if(getScreenResolution().equals("800x480"))
		    				downloadResourceZip(m_szResourcesURL_800480);
		    			else
		    				downloadResourceZip(m_szResourcesURL_1280720);
		    		}    		
		    	}
		    }catch(Exception e){
		    	 m_log.writeToLog("checkResourceVersionFromMioApp error.");
		    	 e.printStackTrace();
		    }
		}
		
		public void stopScanResourceVersion(){
		}
		
		public void installResZip(){
			File sdcard = new File(m_szSDRootFolder);
			// Extraction needs the fixed sdcard root to exist; otherwise the insert-card dialog is
			// shown and nothing is extracted.
			if(!sdcard.exists()){
				insertSDDialog(m_szSDRootFolder);
				return;
			}
			extractResZip();
		}
		
		public void registerKeyFromMapApp(boolean encrypt, String mgs, String szIMEI, String szWiFiAdress, String szAndroidID){
			try{
				if(!isWiFiActive(null)){
					postErrorMessageToMapApp("E123001:WIFI is not available.");
					m_log.writeToLog("getLicenseFileCommandFromMioApp: WIFI is not available.");
				}else{
					// Uses the identifiers stored by setUserInfo; on failure E123005 is posted on
					// top of the code that recoverKeyFun already posted.
					if(!recoverKeyFun(m_szProductID, m_szSKUID, m_szApkSign, m_szApVersin, m_szProtect, szIMEI, szWiFiAdress, szAndroidID, m_szDeviceMapVersion)){
						m_log.writeToLog("get licence failed.");
						postErrorMessageToMapApp("E123005:Get map license failed.");
					}
				}
			}catch(Exception e){
				m_log.writeToLog("get licence failed.");
				e.printStackTrace();
			}
		}
		
		public int getCheckSumCommand(String szProductID) {
			return getCheckSumCommandFromMioApp(szProductID);
		}
		
		public void checkMapDataFromDevice(boolean isTrial) {
		}
		
		public boolean setDownloadPath(String szMapFolderPath) {
			return true;
		}
		
		public String getDownloadPath() {
			// Example: with root "/storage/ext" this returns "/storage/ext/HDD/MAP", which is
			// where the full-update rename path in installMap expects maps.
			return m_szMioMapDownloadPath+MIOMAP_HDD_MAP;
		}
		
		public boolean setDownloadThreadNum(int nThreadNumber) {
			// Only FileDownloader instances created after this call use the new count.
			m_nThreadNum = nThreadNumber;
			return false;
		}
		
		public boolean setEncryptionParas(String szProductKey, String szUserID) {
			// setUserInfo also writes both fields, so whichever call comes last wins.
			m_szProductKey = szProductKey;
			m_szUserID = szUserID;
			return true;
		}
		
		public String getMapVersion() {
			return m_szMapVersion;
		}
		
		public boolean getMapVersionFromMio(boolean isTrial)
		{
			return MioDownloadService.this.getMapVersionFromServer(isTrial);
		}

		public void startInstallMap(String mapsPath) throws RemoteException {
			startInstallMapCommandFromMio(mapsPath);
		}

		public boolean startDownloadMap(List mapNameArray) {
			// Order matters: the identifiers are stored, the stop and resource flags are cleared
			// and the index is reset before the check that may start downloading; the true return
			// only means the request was accepted.
			setUserInfo(mapNameArray);
			m_bStopDownload = false;
			m_bDownloadResource = false;
			m_nDownloadIndex = 0;
			getMapVersionFromMapData(false);
			return true;
		}

		public String getDownloadCompleteInfo() {
			return m_szMapDownloadCompleteInfo;
		}

		public void getLicenseFile(List mapNameArray, boolean silentMode) {
			setUserInfo(mapNameArray);
			// silentMode is passed on as the trial flag of the license request.
			getLicenseFileCommandFromMioApp(m_szProductID, silentMode);
		}

		public void registerAp(List mapNameArray, boolean silentMode) {
			setUserInfo(mapNameArray);
			// silentMode true takes the trial registration path through trialRegisterDevice.
			regsiterApCommandFromMioApp(m_szProductID, silentMode);
		}

		public String checkMapVerionAndTotalSizeOnServer(List mapNameArray, boolean silentMode) {
			setUserInfo(mapNameArray);
			// The total size is fetched only after a successful version check; after a failed
			// check the returned version is the one from an earlier call, or empty after init.
			if(getMapVersionFromMio(silentMode))
				getMapTotalSizeFromServer();
			return m_szMapVersion;
		}

		public int checkDownloaderStatus() {
			return m_nMioDownloadStatus;
		}

		public int checkRegisterAP(List mapNameArray) {
			setUserInfo(mapNameArray);
			// Always the plain check: encrypt false with empty identifiers.
			return checkRegisterAPFromMioApp(false, "", "", "", "");
		}

		public boolean stopDownloadMap() {
			return stopDownloadMapFromMapData();
		}

		public String checkResourceVersion() {
			return getResourceVersionOnServer();
		}

		public String startDownloadResource(String resourcePath) {
			// The argument is the client's current resource version, and the returned folder is
			// known in advance, so it comes back before the download has finished.
			checkResourceVersionFromMap(resourcePath);
			return m_szMioMapDownloadPath+m_szResPath;
		}

		public int getCheckSumFromServer(List fileNameArray) {
			setUserInfo(fileNameArray);
			// The list carries the same nine user fields as for the other calls, not file names.
			return getCheckSumCommandFromMioApp(m_szProductID);
		}
	
	};
	
	/**
	 * Keeps the nine items the activity sends, in its order: Sku_ID, UserUid, Product_ID,
	 * Region_ID, Map_version, Product_KEY, Apksign, apversion, protect.
	 */
	void setUserInfo(List info){
		// A null list or one with fewer than nine items leaves every field unchanged, and null
		// items become empty strings; a non-empty region at index 3 lets later license calls skip
		// the region lookup.
		if(info == null || info.size() < 9)
			return;
		String[] v = new String[9];
		for(int i = 0; i < 9; i++)
			v[i] = info.get(i) == null ? "" : info.get(i).toString();
		m_szSKUID = v[0];
		m_szUserID = v[1];
		m_szProductID = v[2];
		m_szRegionid = v[3];
		m_szDeviceMapVersion = v[4];
		m_szProductKey = v[5];
		m_szApkSign = v[6];
		m_szApVersin = v[7];
		m_szProtect = v[8];
	}

	@Override
    public IBinder onBind(Intent intent) 
	 {
        Log.d(TAG, "onBind");
        // Every client gets the same stub, so all of them share one service state.
        return mBinder;
    }
	 
	  /**
     * Init system.
     */
    public void init()
    {
    	// Resources are loaded first so getStr works; all identifiers are cleared, so calls made
    	// before setUserInfo send empty values.
    	m_Res = getResources();
     	m_nDownloadIndex = 0;
    	m_allMapURLArray.clear();
    	m_needlessUdpateMapList.clear();
    	m_needUpdateMapList.clear();
    	m_szMapVersion = "";
    	m_szRegionid = "";
    	m_szFUD = "";
    	m_szDeviceMapVersion = "";
    	m_szProductID = "";
    	m_szUserID = "";
    	m_szHardwareType = "";
    	m_szSKUID = "";
    	m_szProductKey = "";
    	m_szLocation = "";
    	m_nMioDownloadStatus = 0;
    	m_szApkSign = "";
    	m_szApVersin = "";
    	m_szProtect = "";
    	m_bStopDownload = false;
    	m_bDownloading = false;
    	m_bDownloadResource = false;
    	m_nCurrentPercent = 0;
    	m_nCurrentDownloadMapSize = 0;
    	m_lTotalMapSize = 0;
    	m_lPartialUpdateTotalMapSize = 0;
    	m_lAlreadyDownloadMapSize = 0;
		m_szAllAvailableStorage.clear();
		m_bPartialUpdate = false;
    	
		// Storage is chosen after the reset, with the resource flag already false, so the 300 MB
		// threshold applies.
		setMioDownloadTempFolder();
    	getAllAvailableStorage();
    }
    
    private Handler mHandler = new Handler() 
    {
        @Override
        public void handleMessage(Message msg) 
        {
            Log.d(TAG, "sendEmptyMessageDelayed");
            // Handles only the delayed message from onCreate and sends nothing to clients.
            removeMessages(0);
        }
    };
    
    @Override
    public void onDestroy() 
    {
    	mHandler.removeMessages(0);
    	// kill unregisters all callbacks and blocks further registration on this list.
    	mCallbacks.kill();
    	// Mirrors the check in onCreate, so a receiver that was never registered is not
    	// unregistered.
    	if(!m_szMioMapDownloadPath.equalsIgnoreCase(""))
        	unregisterReceiver(receiver);
    	super.onDestroy();
    }
	
	/**
	 * Get all map name and size in the given folder.
	 */
	public ArrayList getAllMapNameAndSizeInDevice(String szFolderName){
		ArrayList szAllMapNameArray = new ArrayList();
		szAllMapNameArray.clear();
		try{
			GetDeviceMemoryStatus gdm = new GetDeviceMemoryStatus();
			gdm.reset();
			// Each entry is a "name,size" string, the format that checkPartialUpdate splits at the
			// comma; an exception leaves the list empty.
			szAllMapNameArray = gdm.getMapNameAndSize(szFolderName);
		}catch(Exception e){
			m_log.writeToLog(String.format("getAllMapNameAndSizeInDevice failed: %1$s",e.toString()));
		}
		return szAllMapNameArray;
	}
	
	/**
	 * Register device.
	 * @return true on success.
	 */
	private boolean registerDevice(boolean isTrial)
	{
		boolean bRet = false;
		try{
			String szLogContent = "register Device";
			if(isTrial)
				szLogContent = "Trial register Device";
			m_log.writeToLog(szLogContent);
			
			ConnectServer cs = new ConnectServer();
			m_log.writeToLog(String.format("registerDevice: UserID= %1$s,ProductID= %2$s,SkuID= %3$s",m_szUserID,m_szProductID,m_szSKUID));
			
			// The product key is trimmed before sending; isTrial only changes the log text here
			// and is also passed to the server.
			if(cs.registerAP(isTrial,"",m_szUserID,m_szProductID,m_szSKUID,m_szProductKey.trim(),m_szApkSign,m_szApVersin,m_szProtect)){
				ArrayList responseContent = new ArrayList();
				ParseXML p = new ParseXML();
				// Layout 4: with more than two entries the code and description are entries 1 and
				// 2; otherwise they are entries 0 and 1.
				responseContent = p.pullParseXml(switchToSDCardPath(m_szMioTempFolder)+"/"+m_szServerResponseXML,4);
					
				String szRetCode  = "";
				String szDescription  = "";
				if(responseContent.size()>2){
					szRetCode = (String)responseContent.get(1);
					szDescription = (String)responseContent.get(2);
				}else{
					szRetCode = (String)responseContent.get(0);
					szDescription = (String)responseContent.get(1);
				}
				if(szRetCode.trim().equals("S00000")){
					m_log.writeToLog("register device success.");
					postErrorMessageToMapApp("S00000");
					bRet = true;
				}else{
					String szErrorInfo = "server return error: "+szRetCode+" "+szDescription;
					m_log.writeToLog("Register device failed,"+szErrorInfo);
					postErrorMessageToMapApp(szRetCode);
					bRet = false;
				}
			}else
				postErrorMessageToMapApp("E123004:Register ap failed.");
		}catch(Exception e){
			e.printStackTrace();
			m_log.writeToLog("register Device failed.");
			postErrorMessageToMapApp("E123004:Register ap failed.");
			bRet = false;
		}
		return bRet;
	}
	
	/**
	 * Trial register device.
	 */
	private boolean trialRegisterDevice()
	{
		boolean bRet = false;
		ConnectServer cs = null;
		try{
			m_log.writeToLog("Trial register Device");
			// Like the other license calls, this fetches the region id first when it is missing.
			if(m_szRegionid.trim().equals("")){
				if(!getMapRegionIDFromServer()){
					m_log.writeToLog("get m_szRegionid faild.");
					return false;
				}
			}
			cs = new ConnectServer();
			String szRegionId = m_szRegionid;
			String szLocalMapVer = m_szDeviceMapVersion;
			String szLocation = m_szLocation;
			String szUUID = m_szProductID;
			String szSKUID = m_szSKUID;
			m_log.writeToLog(String.format("trialRegisterDevice: RegionID= %1$s,LocalMapVersion=%2$s,Location= %3$s,ProductID= %4$s,SkuID= %5$s",szRegionId,szLocalMapVer,szLocation,szUUID,szSKUID));
			if(cs.trialRegisterAP(szRegionId,szLocalMapVer,szLocation,szUUID,szSKUID,m_szApkSign,m_szApVersin,m_szProtect)){
				ArrayList responseContent = new ArrayList();
				ParseXML p = new ParseXML();
				responseContent = p.pullParseXml(switchToSDCardPath(m_szMioTempFolder)+"/"+m_szServerResponseXML,5);
				String szRetCode = "";
				String szDescription = "";
				if(responseContent.size()>=3){
					szRetCode = (String)responseContent.get(4);
					szDescription = (String)responseContent.get(5);
				}else{
					szRetCode = (String)responseContent.get(0);
					szDescription = (String)responseContent.get(1);
				}
				if(!szRetCode.trim().equals("S00000")){
					String szErrorInfo = getStr(R.string.server_return_error)+szRetCode+" "+szDescription;
					m_log.writeToLog(szErrorInfo);
					postErrorMessageToMapApp(szRetCode);
					return false;
				}
				String szLicenseURL = (String)responseContent.get(2);
				String szChksumURL = (String)responseContent.get(3);
				String szMapDownloadFolder = getMapFolder();
				if(szMapDownloadFolder.equals(""))
					szMapDownloadFolder = switchToSDCardPath(m_szDownloadMapTempFolder);
				m_log.writeToLog(String.format("download license file to %1$s", szMapDownloadFolder));
				// The second license attempt runs only if the first fails, because && stops at the
				// first true operand.
				if(!downloadXMLFile(szLicenseURL.trim(),szMapDownloadFolder) && !downloadXMLFile(szLicenseURL.trim(),szMapDownloadFolder)){
					m_log.writeToLog(String.format("download %1$s faild.", szLicenseURL));
					postErrorMessageToMapApp("E123005:Get map license failed.");
					return false;
				}
				// The checksum file is optional; its failure only adds a log line before S00000 is
				// posted.
				if(!downloadXMLFile(szChksumURL.trim(),szMapDownloadFolder))
					m_log.writeToLog(String.format("download %1$s faild,Chksum.ini file is optional.", szChksumURL));
				m_log.writeToLog("get free license file success.");
				postErrorMessageToMapApp("S00000");
			}else{
				postErrorMessageToMapApp("E123004:Register ap failed.");
				return false;
			}
			bRet = true;
		}catch(Exception e){
			e.printStackTrace();
			m_log.writeToLog(String.format("trial register Device failed.",e.toString()));
			postErrorMessageToMapApp("E123004:Register ap failed.");
			bRet = false;
		}
		return bRet;
	}
	
	/**
	 * Get already downloaded size and check map update.
	 */
	public void getDeviceInfoFromMioApp(String szVersion)
	{
		try{
			// Runs the size scan before checkMapUpdate so the cached downloaded size is current
			// when a download may start.
			if(!isWiFiActive(null)){
				postErrorMessageToMapApp("E123001:WIFI is not available.");
				m_log.writeToLog("getDeviceInfoFromMioApp: WIFI is not available.");
			}else{
				getAlreadyDownloadMapSize();
			    checkMapUpdate();
			}
		}catch (Exception e) {
			m_log.writeToLog("getDeviceInfoFromMioApp error.");
			e.printStackTrace();
		}
	}
	
	/**
	 * decide which map should be update.
	 * Check map version,map size and map count.
	 */
	private boolean checkMapUpdate()
	{
		// Sends the real device version; when the server returns a map-load list and a different
		// version it stores the region id and starts startDownload; it returns true whenever a
		// list location came back, whatever startDownload did.
		boolean bRet = false;
		ConnectServer cs = null;
		try{
			cs = new ConnectServer();
			String szSKUID = m_szSKUID;
			String szUUID = m_szProductID;
			String szDeviceMapVer = m_szDeviceMapVersion;
			String szLocation = m_szLocation;
			String szListOfAvailableMapFiles = "";
			m_log.writeToLog(String.format("checkMapUpdate: UserID= %1$s,ProductID= %2$s,SkuID= %3$s,deviceMapVer= %4$s,location=%5$s",m_szUserID,m_szProductID,m_szSKUID,m_szDeviceMapVersion,m_szLocation));
			int nResponse = cs.getMapData(szListOfAvailableMapFiles,szSKUID,szUUID,szDeviceMapVer,szLocation,"",m_szApkSign,m_szApVersin,m_szProtect,false);
			if(nResponse==0){
				ArrayList responseContent = new ArrayList();
				ParseXML p = new ParseXML();
				responseContent = p.pullParseXml(switchToSDCardPath(m_szMioTempFolder)+"/"+m_szServerResponseXML,ParseXML.CHECK_MAP_UPDATE_XML);
	
				String szMapLoadXMLURL = "";
				String szMapVersion = "";
				String szRetCode = "";
				String szDescription = "";
				if(responseContent.size()>=3){
					szMapLoadXMLURL = (String)responseContent.get(0);
					szMapVersion = (String)responseContent.get(1);
					szRetCode = (String)responseContent.get(4);
					szDescription = (String)responseContent.get(5);
				}else{
					szRetCode = (String)responseContent.get(0);
					szDescription = (String)responseContent.get(1);
				}
				if(szRetCode.trim().equals("S00000")){
					// An empty list location with S00000 means the server has no update for this
					// device.
					if(szMapLoadXMLURL.equals(""))
					{
						bRet = false;
						m_log.writeToLog("Can't find available update.");
					}
					else
					{
						m_szMapVersion = (String)responseContent.get(1);
						m_log.writeToLog(String.format("Device map version: %1$s,Server return map version: %2$s",szDeviceMapVer,szMapVersion));
						// Versions are compared as exact strings: device "12.10" against server
						// "12.40" starts a download, while equal strings only report the version.
						if(!szMapVersion.equals(szDeviceMapVer))
						{
							String szInfo = String.format("Server return: MapVersion: %1$s, Regionid: %2$s", szMapVersion, responseContent.get(3));
							m_log.writeToLog(szInfo);
							sendMapVersionToMioApp(m_szMapVersion);
							m_szRegionid = (String)responseContent.get(3);
							startDownload(szMapLoadXMLURL);
						}
						else
						{
							sendMapVersionToMioApp(m_szMapVersion);
							m_log.writeToLog("All data are up to date.");
						}
						bRet = true;
					}	
				}else{
					String szErrorInfo = "Server return error: "+szRetCode+" "+szDescription;
					m_log.writeToLog(szErrorInfo);
					postErrorMessageToMapApp(szRetCode);
					bRet = false;
				}		
			}else{
				m_log.writeToLog("Can't find MapLoad.xml");
				postErrorMessageToMapApp("E123006:Get map version failed.");
				bRet = false;
			}
		}catch(Exception e){
			bRet = false;
			m_log.writeToLog("check map update failed: "+getStr(R.string.server_no_response));
			postErrorMessageToMapApp("E123006:Get map version failed.");
			e.printStackTrace();
		}
		return bRet;
	}
	
	/**
	 * Get already downloaded map file size.
	 */
	final long getAlreadyDownloadMapSize() {
		// Sums the bytes of every file named in the completed list that sits in the temp map
		// folder on the chosen storage; missing files add 0, since File.length returns 0 for them.
		m_lAlreadyDownloadMapSize = 0;
		long nAlreadyDownloadMapSize = 0;
		try{
			ArrayList szAllDownloadTmpFile = new ArrayList();
			szAllDownloadTmpFile.clear();
			MapDownloadStatus mds = new MapDownloadStatus();
			szAllDownloadTmpFile = mds.getDownloadCompletedFileName();
			for(int i = 0; i < szAllDownloadTmpFile.size(); i++){
				String szMapURL = (String)szAllDownloadTmpFile.get(i);
				// Only the last path segment of each completed location is used, so a file is
				// looked up by name alone.
				String szMapName = new File(szMapURL).getName();
				String szMapDownloadPath = m_szMioMapDownloadPath+m_szMapTempRelativePath+"/"+szMapName;
				nAlreadyDownloadMapSize += new File(szMapDownloadPath).length();
			}
			m_lAlreadyDownloadMapSize = nAlreadyDownloadMapSize;
		}catch(Exception e){
			m_log.writeToLog(String.format("getAlreadyDownloadMapSize error:%1$s",e.toString()));
			e.printStackTrace();
			nAlreadyDownloadMapSize = 0;
		}
		return nAlreadyDownloadMapSize;
	}
	
	public String getScreenResolution(){
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Uses the longer side, so rotation does not matter: 1920x1080 gives "1280x720", 854x480
		// gives "800x480" and 480x320 gives "480x272".
		int nLong = Math.max(dm.widthPixels, dm.heightPixels);
		return nLong >= 1280 ? "1280x720" : nLong >= 800 ? "800x480" : "480x272";
	}
	
	/**
	 * Send info to mio download ui by service.
	 * @param szErrorInfo
	 */
	public void sendMioDownloadStatusInfoToMioApp(String szErrorInfo){
		try{
			// Errors, success codes and status texts all go through the same error callback with
			// type 0.
			callBack_MapDownloadErrorInfo(0, szErrorInfo);
		}catch(Exception ex){
			m_log.writeToLog("sendMioDownloadStatusInfoToMioApp Error.");
			ex.printStackTrace();
		}
	}
	
	/**
	 * Send map version to mio download ui by service.
	 * @param szMapVersion
	 */
	public void sendMapVersionToMioApp(String szMapVersion){
		try{
			callBack_GetMapVersionFromServer(szMapVersion);
		}catch(Exception ex){
			m_log.writeToLog("sendMapVersionToMioApp Error.");
			ex.printStackTrace();
		}
	}
	
	/**
	 * Send map total size to mio download ui by service.
	 * @param dMapTotalSize
	 */
	public void sendMapTotalSizeToMioApp(int dMapTotalSize)
	{
		try{
			callBack_getMapDownloadTotalSize(dMapTotalSize);
		}catch(Exception ex){
			m_log.writeToLog("sendMapTotalSizeToMioApp Error.");
			ex.printStackTrace();
		}
	}
	
	/**
	 * Send map download percent to mio download ui by service.
	 * @param nDwonloadPercent
	 */
	public void sendDownloadPercentToMioApp(int nDwonloadPercent)
	{
		try{
			callBack_MapDownloadPercent(nDwonloadPercent);
		}catch (Exception ex){
			m_log.writeToLog("sendDownloadPercentToMioApp Error.");
			ex.printStackTrace();
		}
	}
	
	public void sendMapDownloadCompleteInfo(String szMapDownloadCompleteInfo)
	{
		try{
			// Only stored; clients read it through getDownloadCompleteInfo, and no callback is
			// sent.
			m_szMapDownloadCompleteInfo = szMapDownloadCompleteInfo;
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Send map remove percentage to MiNavi app
	 * @param nRemovePercent
	 */
	public void sendMapRemovePercent(int nRemovePercent){
		try{
			callBack_MapRemovePercent(nRemovePercent);
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Send map install percentage to MiNavi app
	 * @param nInstallPercent
	 */
	public void sendMapInstallPercent(int nInstallPercent){
		try{
			callBack_MapInstallPercent(nInstallPercent);
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Send error message to map app.
	 * @param msg
	 */
	public void postErrorMessageToMapApp(String msg)
	{
		// Success codes starting with S go through this same path, so the name does not limit it
		// to errors.
		sendMioDownloadStatusInfoToMioApp(msg);
	}
	
	/**
	 * Get checksum flag from server.
	 * @param szProductID
	 * @return 1:true, 0:false, -1:failed.
	 */
	public int getCheckSumCommandFromMioApp(String szProductID)
	{
		// Returns -1 without calling the server when no network is connected.
		int nRet = -1;
		try{
			if(!isWiFiActive(null)){
				postErrorMessageToMapApp("E123001:WIFI is not available.");
				m_log.writeToLog("getCheckSumCommandFromMioApp: WIFI is not available.");
			}else
				nRet = getCheckSumOnServer();
		}catch(Exception e){
			m_log.writeToLog("getCheckSumCommandFromMioApp error.");
			e.printStackTrace();
		}
		return nRet;
	}
	
	/**
	 * Get license file from server.
	 * @param szProductID
	 * @param isTrial
	 */
	public void getLicenseFileCommandFromMioApp(String szProductID,boolean isTrial)
	{
		try{
			if(!isWiFiActive(null)){
				postErrorMessageToMapApp("E123001:WIFI is not available.");
				m_log.writeToLog("getLicenseFileCommandFromMioApp: WIFI is not available.");
			}else{
				if(isTrial){
					m_log.writeToLog("start trial apply map.");
				}
				// The trial flag goes straight to applyMapUpdate, which passes it to the server
				// request.
				if(!applyMapUpdate(isTrial)){
					m_log.writeToLog("applyMap Update failed.");
				}
			}
		}catch(Exception e){
			m_log.writeToLog("getLicenseFileCommandFromMioApp failed.");
			e.printStackTrace();
		}
	}
	
	/**
	 * Get register device msg from server.
	 * @param szProductID
	 * @param isTrial
	 */
	public void regsiterApCommandFromMioApp(String szProductID,boolean isTrial)
	{
		try{
			if(!isWiFiActive(null)){
				postErrorMessageToMapApp("E123001:WIFI is not available.");
				m_log.writeToLog("regsiterApCommandFromMioApp: WIFI is not available.");
			}else{
				// Trial registration uses trialRegisterDevice, which also fetches the license;
				// full registration only registers.
				if(isTrial){
					if(!trialRegisterDevice()){
						m_log.writeToLog("trial register device failed.");
					}
				}else{
					if(!registerDevice(isTrial)){
						m_log.writeToLog("registerDevice failed.");
					}
				}
			}
		}catch(Exception e){
			m_log.writeToLog("getLicenseFileCommandFromMioApp failed.");
			e.printStackTrace();
		}			
	}
	
	/**
	 * Check Map Register AP from MiNavi app.
	 * @param szIMEI, szWiFiAdress, szAndroidID
	 */
	public int checkRegisterAPFromMioApp(boolean encrypt, String msg, String szIMEI, String szWiFiAdress, String szAndroidID)
	{
		int nRet = -1;
		try{
			if(!isWiFiActive(null)){
				postErrorMessageToMapApp("E123001:WIFI is not available.");
				m_log.writeToLog("checkRegisterAPFromMioApp: WIFI is not available.");
			}else 
			{
				// encrypt true checks by device identifiers and may store license files; false
				// runs the plain check.
				if (encrypt == true)
					nRet = checkRegisterAPOnServer(szIMEI, szWiFiAdress, szAndroidID);
				else
					nRet = checkRegisterAPOnServer();
			}
		}catch(Exception e){
			m_log.writeToLog("checkRegisterAPFromMioApp error.");
			e.printStackTrace();
		}
		return nRet;
	}
	
	public void startInstallMapCommandFromMioApp(String szPath){
		try{
			m_log.writeToLog(String.format("To get the installation path of the Map from MiNavi app: %1$s",szPath));
			// Same as the stub's install command: status 2 only after installMap succeeds.
			if(installMap(szPath))
				m_nMioDownloadStatus = 2;
		}catch(Exception e){
			m_log.writeToLog("startInstallMapCommandFromMioApp error");
			e.printStackTrace();
		}
	}
	
	//get map folder of device.
	public String getMapFolder(){
		// Returns the map folder of the first storage root that has HDD/MAP/MapLoad.xml, or an
		// empty string when none has it or the scan throws.
		String szResultPath = "";
		boolean bRet = false;
		try{
			szResultPath = Environment.getExternalStorageDirectory().getPath();
			if(MountPoint.hasMultiple(this))
			{
				Collection<MountPoint> v = MountPoint.getMountPoints(this).values();
				for(Iterator<MountPoint> ii = v.iterator(); ii.hasNext();){
					MountPoint p = ii.next();
					File f = new File(p.root+MIOMAP_HDD_MAP+"/MapLoad.xml");
					if(f.exists())
					{
						szResultPath = p.root+MIOMAP_HDD_MAP;
						bRet = true;
						break;
					}
				}
			}else{
				// With a single storage the default root is tested, but the result is built from
				// the external storage directory path.
				MountPoint p = MountPoint.getDefaultStorage(this);
				if(new File(p.root+MIOMAP_HDD_MAP+"/MapLoad.xml").exists()){
					szResultPath = szResultPath+MIOMAP_HDD_MAP;
					bRet = true;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			m_log.writeToLog("getMapFolder failed.");
		}
		if(!bRet)
			return "";
		return szResultPath;
	}
}
