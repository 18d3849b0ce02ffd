package ad.fetch;

import app.ad.api.AdImage;
import app.ad.api.EmptyMessage;
import app.ad.api.IStoreService;
import app.ad.api.ItemsCallback;
import app.ad.api.ListMessage;
import app.ad.api.NamedMessage;
import app.ad.api.ProductsCallback;
import app.ad.api.ResultListener;
import app.ad.api.StoreServiceStub;
import app.license.error.InvalidSignatureException;
import app.license.error.NoCursorException;
import ads.util.MiscUtility;
import ads.util.SdkLog;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

public class StoreServiceConnection
implements ServiceConnection
{
  private static final String logTag;
  final Set pendingTasks;
  Handler handler;
  private boolean bound;
  private final Context context;
  private IStoreService service;
  private final Queue taskQueue;
  private static final int licenseRequestCode;
  private final int versionCode;
  private final String packageName;
  private static final int timeoutMillis;
  
  static
  {
    logTag = "StoreService";
    licenseRequestCode = 13;
    timeoutMillis = 60000;
  }
  
  public StoreServiceConnection(Context paramContext)
  {
    pendingTasks = new HashSet();
    taskQueue = new LinkedList();
    
    context = paramContext;
    packageName = context.getPackageName();
    versionCode = getVersionCode(paramContext, packageName);
    bound = false;
    
    HandlerThread localHandlerThread = new HandlerThread("background thread");
    localHandlerThread.start();
    handler = new Handler(localHandlerThread.getLooper());
  }
  
  // Maps a store service response code to the error code reported to callbacks.
  int convertErrorCode(int paramInt)
  {
    if (AdConfig.DEBUG_LOG) {
      SdkLog.logDebug(logTag, "getRequestCallbackErrorCode()");
    }
    int i = 0;
    if (paramInt == 0) {
      i = -1;
    } else if ((paramInt == 1) || (paramInt == 2)) {
      i = 0;
    } else if (paramInt == 3) {
      i = 4;
    } else if (paramInt == 4) {
      i = 6;
    } else if (paramInt == 5) {
      i = 7;
    } else if (paramInt == 6) {
      i = 8;
    } else if (paramInt == 7) {
      i = 9;
    } else if (paramInt == 8) {
      i = 10;
    }
    return i;
  }
  
  private static int getVersionCode(Context paramContext, String paramString)
  {
    if (AdConfig.DEBUG_LOG) {
      SdkLog.logDebug(logTag, "getVersionCode()");
    }
    int i = -1;
    try
    {
      PackageInfo localPackageInfo = paramContext.getPackageManager().getPackageInfo(paramString, 0);
      
      i = localPackageInfo.versionCode;
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException) {}
    return i;
  }
  
  public static AdImage parseLicense(Context paramContext, Bundle paramBundle)
  {
    AdImage localAdImage = null;
    if (AdConfig.DEBUG_LOG) {
      SdkLog.logDebug(logTag, "hasValidLicense()");
    }
    if (paramContext == null) {
      throw new IllegalArgumentException();
    }
    if (paramBundle != null)
    {
      String str1 = paramBundle.getString(AdConfig.EXTRA_TRANSACTION_ID);
      String str2 = paramBundle.getString(AdConfig.EXTRA_PRODUCT_ID);
      int i = paramBundle.getInt(AdConfig.EXTRA_PURCHASE_OPTION);
      String str3 = paramBundle.getString(AdConfig.EXTRA_TRANSACTION_DATA);
      String str4 = paramBundle.getString(AdConfig.EXTRA_PURCHASE_DATA);
      String str5 = paramBundle.getString(AdConfig.EXTRA_PURCHASE_SIGNATURE);
      if ((str1 != null) && (str1.length() > 0)) {
        localAdImage = new AdImage(str1, str2, i, str3, str4, str5);
      }
    }
    return localAdImage;
  }
  
  public static Intent getPurchaseIntent(Context paramContext, String paramString, int paramInt)
  throws InvalidSignatureException, NoCursorException
  {
    if (AdConfig.DEBUG_LOG) {
      SdkLog.logDebug(logTag, "getPurchaseIntent()");
    }
    int i;
    if ((paramContext == null) || (paramString == null) || (paramInt < 0)) {
      throw new IllegalArgumentException();
    }
    MiscUtility.checkValidAm(paramContext, licenseRequestCode);
    
    String str = paramContext.getPackageName();
    i = getVersionCode(paramContext, paramContext.getPackageName());
    
    Intent localIntent = new Intent();
    localIntent.setClassName(AdConfig.STORE_PACKAGE, AdConfig.PURCHASE_ACTIVITY);
    localIntent.setAction(AdConfig.ACTION_PURCHASE);
    localIntent.putExtra(AdConfig.EXTRA_API_VERSION, AdConfig.API_VERSION);
    localIntent.putExtra(AdConfig.EXTRA_PACKAGE_NAME, str);
    localIntent.putExtra(AdConfig.EXTRA_VERSION_CODE, i);
    localIntent.putExtra(AdConfig.EXTRA_PRODUCT_ID, paramString);
    localIntent.putExtra(AdConfig.EXTRA_PURCHASE_OPTION, paramInt);
    
    return localIntent;
  }
  
  void startTimeout(TimeoutTask paramTimeoutTask)
  {
    if (AdConfig.DEBUG_LOG) {
      SdkLog.logDebug(logTag, "startTimeout()");
    }
    handler.postDelayed(paramTimeoutTask, timeoutMillis);
  }
  
  synchronized void finishTask(Request paramRequest)
  {
    if (AdConfig.DEBUG_LOG) {
      SdkLog.logDebug(logTag, "finishTask()");
    }
    pendingTasks.remove(paramRequest);
    boolean bool = pendingTasks.isEmpty();
    // A service still connecting keeps its binding for the requests queued for it.
    if (bool && service != null) {
      cleanupService();
    }
  }
  
  private static Intent getStoreServiceIntent()
  {
    if (AdConfig.DEBUG_LOG) {
      SdkLog.logDebug(logTag, "getStoreServiceIntent()");
    }
    Intent localIntent = new Intent();
    localIntent.setClassName(AdConfig.STORE_PACKAGE, AdConfig.STORE_SERVICE);
    localIntent.putExtra(AdConfig.EXTRA_API_VERSION, AdConfig.API_VERSION);
    
    return localIntent;
  }
  
  void clearTimeout(TimeoutTask paramTimeoutTask)
  {
    if (AdConfig.DEBUG_LOG) {
      SdkLog.logDebug(logTag, "clearTimeout()");
    }
    handler.removeCallbacks(paramTimeoutTask);
  }
  
  private void runTask(Request paramRequest)
  {
    boolean bool;
    if (AdConfig.DEBUG_LOG) {
      SdkLog.logDebug(logTag, "runTask()");
    }
    if ((paramRequest == null) || (service != null))
    {
      if (paramRequest != null) {
        taskQueue.offer(paramRequest);
      }
      // Dispatch every queued request to the connected service.
      for (;;)
      {
        paramRequest = (Request)taskQueue.poll();
        if (paramRequest == null) {
          break;
        }
        try
        {
          if (paramRequest.requestType == Request.REQUEST_PRODUCTS)
          {
            ListMessage localListMessage = (ListMessage)paramRequest.session;
            pendingTasks.add(paramRequest);
            
            Bundle localBundle3 = new Bundle();
            localBundle3.putInt(AdConfig.EXTRA_API_VERSION, AdConfig.API_VERSION);
            localBundle3.putString(AdConfig.EXTRA_PACKAGE_NAME, packageName);
            localBundle3.putInt(AdConfig.EXTRA_VERSION_CODE, versionCode);
            localBundle3.putStringArray(AdConfig.EXTRA_PRODUCT_IDS, localListMessage.getItems());
            
            service.requestProducts(localBundle3, new ProductRequestListener(this, paramRequest));
          }
          else if (paramRequest.requestType == Request.REQUEST_RESTORE)
          {
            pendingTasks.add(paramRequest);
            
            Bundle localBundle2 = new Bundle();
            localBundle2.putInt(AdConfig.EXTRA_API_VERSION, AdConfig.API_VERSION);
            localBundle2.putString(AdConfig.EXTRA_PACKAGE_NAME, packageName);
            localBundle2.putInt(AdConfig.EXTRA_VERSION_CODE, versionCode);
            
            service.requestRestore(localBundle2, new RestoreRequestListener(this, paramRequest));
          }
          else if (paramRequest.requestType == Request.REQUEST_TRANSACTION_STATE)
          {
            NamedMessage localNamedMessage = (NamedMessage)paramRequest.session;
            pendingTasks.add(paramRequest);
            
            Bundle localBundle1 = new Bundle();
            localBundle1.putInt(AdConfig.EXTRA_API_VERSION, AdConfig.API_VERSION);
            localBundle1.putString(AdConfig.EXTRA_PACKAGE_NAME, packageName);
            localBundle1.putInt(AdConfig.EXTRA_VERSION_CODE, versionCode);
            localBundle1.putString(AdConfig.EXTRA_TRANSACTION_ID, localNamedMessage.getName());
            localBundle1.putString(AdConfig.EXTRA_TRANSACTION_DATA, localNamedMessage.getDescription());
            
            service.requestTransactionState(localBundle1, new TransactionStateRequestListener(this, paramRequest));
          }
        }
        catch (RemoteException localRemoteException)
        {
          if (AdConfig.ERROR_LOG) {
            SdkLog.logError(logTag, localRemoteException.toString());
          }
          paramRequest.callback.onStatus(paramRequest.session.getLabel(), 0);
          if (paramRequest != null) {
            pendingTasks.remove(paramRequest);
          }
        }
      }
      bool = pendingTasks.isEmpty();
      if (bool) {
        cleanupService();
      }
    }
    else if (!bound)
    {
      // Not connected yet: bind and keep the request until the service is connected.
      try
      {
        bound = context.bindService(getStoreServiceIntent(), this, 1);
        if (bound) {
          taskQueue.offer(paramRequest);
        } else {
          if (AdConfig.ERROR_LOG) {
            SdkLog.logError(logTag, "bindService() failed");
          }
          paramRequest.callback.onStatus(paramRequest.session.getLabel(), 0);
        }
      }
      catch (SecurityException localSecurityException)
      {
        if (AdConfig.ERROR_LOG) {
          SdkLog.logError(logTag, localSecurityException.toString());
        }
        paramRequest.callback.onStatus(paramRequest.session.getLabel(), 5);
      }
    }
    else
    {
      taskQueue.offer(paramRequest);
    }
  }
  
  private void cleanupService()
  {
    if (AdConfig.DEBUG_LOG) {
      SdkLog.logDebug(logTag, "cleanupService()");
    }
    if (bound)
    {
      try
      {
        context.unbindService(this);
      }
      catch (Exception localException)
      {
        if (AdConfig.ERROR_LOG) {
          SdkLog.logError(logTag, localException.toString());
        }
      }
      bound = false;
      service = null;
    }
  }
  
  public synchronized void destroy()
  {
    if (AdConfig.DEBUG_LOG) {
      SdkLog.logDebug(logTag, "destroy()");
    }
    cleanupService();
    
    Looper localLooper = handler.getLooper();
    localLooper.quit();
  }
  
  public synchronized void sendTransactionStateRequest(NamedMessage paramNamedMessage, ResultListener paramResultListener)
  {
    if (AdConfig.DEBUG_LOG) {
      SdkLog.logDebug(logTag, "sendTransactionStateRequest()");
    }
    if ((paramNamedMessage == null) || (paramResultListener == null)) {
      throw new IllegalArgumentException();
    }
    try
    {
      MiscUtility.checkValidAm(context, licenseRequestCode);
      
      Request localRequest = new Request(Request.REQUEST_TRANSACTION_STATE, paramNamedMessage, paramResultListener);
      runTask(localRequest);
    }
    catch (NoCursorException localNoCursorException)
    {
      if (AdConfig.ERROR_LOG) {
        SdkLog.logError(logTag, localNoCursorException.toString());
      }
      paramResultListener.onStatus(paramNamedMessage.getLabel(), 2);
    }
    catch (InvalidSignatureException localInvalidSignatureException)
    {
      if (AdConfig.ERROR_LOG) {
        SdkLog.logError(logTag, localInvalidSignatureException.toString());
      }
      paramResultListener.onStatus(paramNamedMessage.getLabel(), 3);
    }
  }
  
  public synchronized void sendRestoreRequest(EmptyMessage paramEmptyMessage, ItemsCallback paramItemsCallback)
  {
    if (AdConfig.DEBUG_LOG) {
      SdkLog.logDebug(logTag, "sendRestoreRequest()");
    }
    if ((paramEmptyMessage == null) || (paramItemsCallback == null)) {
      throw new IllegalArgumentException();
    }
    try
    {
      MiscUtility.checkValidAm(context, licenseRequestCode);
      
      Request localRequest = new Request(Request.REQUEST_RESTORE, paramEmptyMessage, paramItemsCallback);
      runTask(localRequest);
    }
    catch (NoCursorException localNoCursorException)
    {
      if (AdConfig.ERROR_LOG) {
        SdkLog.logError(logTag, localNoCursorException.toString());
      }
      paramItemsCallback.onStatus(paramEmptyMessage.getLabel(), 2);
    }
    catch (InvalidSignatureException localInvalidSignatureException)
    {
      if (AdConfig.ERROR_LOG) {
        SdkLog.logError(logTag, localInvalidSignatureException.toString());
      }
      paramItemsCallback.onStatus(paramEmptyMessage.getLabel(), 3);
    }
  }
  
  public synchronized void sendProductRequest(ListMessage paramListMessage, ProductsCallback paramProductsCallback)
  {
    if (AdConfig.DEBUG_LOG) {
      SdkLog.logDebug(logTag, "sendProductRequest()");
    }
    if ((paramListMessage == null) || (paramProductsCallback == null)) {
      throw new IllegalArgumentException();
    }
    try
    {
      MiscUtility.checkValidAm(context, licenseRequestCode);
      
      Request localRequest = new Request(Request.REQUEST_PRODUCTS, paramListMessage, paramProductsCallback);
      runTask(localRequest);
    }
    catch (NoCursorException localNoCursorException)
    {
      if (AdConfig.ERROR_LOG) {
        SdkLog.logError(logTag, localNoCursorException.toString());
      }
      paramProductsCallback.onStatus(paramListMessage.getLabel(), 2);
    }
    catch (InvalidSignatureException localInvalidSignatureException)
    {
      if (AdConfig.ERROR_LOG) {
        SdkLog.logError(logTag, localInvalidSignatureException.toString());
      }
      paramProductsCallback.onStatus(paramListMessage.getLabel(), 3);
    }
  }
  
  @Override
  public synchronized void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    if (AdConfig.DEBUG_LOG) {
      SdkLog.logDebug(logTag, "onServiceConnected()");
    }
    service = StoreServiceStub.asInterface(paramIBinder);
    
    Request localRequest = null;
    runTask(localRequest);
  }
  
  @Override
  public synchronized void onServiceDisconnected(ComponentName paramComponentName)
  {
    if (AdConfig.DEBUG_LOG) {
      SdkLog.logDebug(logTag, "onServiceDisconnected()");
    }
    bound = false;
    service = null;
  }
}
