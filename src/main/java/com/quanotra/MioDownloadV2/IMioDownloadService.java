package com.quanotra.MioDownloadV2;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface. Each method has a fixed transaction code that the Stub and its Proxy must
 * agree on.
 */
public interface IMioDownloadService extends IInterface
{
	public void registerMioDownloadCallback(IMioDownloadServiceCallback cb) throws RemoteException;

	public void unregisterMioDownloadCallback(IMioDownloadServiceCallback cb) throws RemoteException;

	public void startInstallMap(String mapsPath) throws RemoteException;

	/**
	 * List elements travel as strings, through writeStringList and createStringArrayList.
	 */
	public boolean startDownloadMap(List mapNameArray) throws RemoteException;

	public String getDownloadCompleteInfo() throws RemoteException;

	public void getLicenseFile(List mapNameArray, boolean silentMode) throws RemoteException;
	
	public void registerAp(List mapNameArray, boolean silentMode) throws RemoteException;
	
	public String checkMapVerionAndTotalSizeOnServer(List mapNameArray, boolean silentMode) throws RemoteException;
	
	public int checkDownloaderStatus() throws RemoteException;
	
	public int checkRegisterAP(List mapNameArray) throws RemoteException;
	
	public boolean stopDownloadMap() throws RemoteException;
	
	public String checkResourceVersion() throws RemoteException;
	
	public String startDownloadResource(String resourcePath) throws RemoteException;
	
	public int getCheckSumFromServer(List fileNameArray) throws RemoteException;
}
