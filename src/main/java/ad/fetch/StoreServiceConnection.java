/*
 * Sends requests to the app store's remote service, binding to it on demand and unbinding once
 * nothing is in flight. The public send methods validate input, run checkValidAm and hand a
 * Request to runTask. runTask either sends the whole queue to a connected service, or starts a
 * bind and queues, or just queues while a bind is pending; onServiceConnected then drains the
 * queue. Sent requests stay in pendingTasks until finishTask removes them, and the binding is
 * released when that set empties. The send methods and connection callbacks synchronize on this
 * object, which guards taskQueue, pendingTasks, bound and service.
 */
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
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

public class StoreServiceConnection
implements ServiceConnection
{
  private static final String logTag;
  /**
   * Requests handed to the service and still awaiting a response; while this set is non-empty, the
   * binding is kept.
   */
  final Set pendingTasks;
  /**
   * Handler on the HandlerThread started in the constructor; timeouts and listener response tasks
   * run there, off the caller's thread, until destroy quits its looper.
   */
  Handler handler;
  /**
   * True from a successful bindService until cleanupService or onServiceDisconnected; runTask uses
   * it to tell "not bound" from "bound, waiting for the connection".
   */
  private boolean bound;
  private final Context context;
  /**
   * Remote interface set in onServiceConnected; while null, requests can only be queued.
   */
  private IStoreService service;
  /**
   * Requests waiting for a connected service, sent in arrival order.
   */
  private final Queue taskQueue;
  private static final int licenseRequestCode;
  /**
   * This app's version code, read once in the constructor, or -1 if the package lookup failed;
   * sent with every request.
   */
  private final int versionCode;
  private final String packageName;
  /**
   * Delay in milliseconds before a TimeoutTask posted by startTimeout runs, one minute.
   */
  private static final int timeoutMillis;
  
  static
  {
    logTag = "StoreService";
    licenseRequestCode = 13;
    timeoutMillis = 60000;
  }
  
  public StoreServiceConnection(Context context)
  {
    pendingTasks = new HashSet();
    taskQueue = new LinkedList();
    
    this.context = context;
    packageName = context.getPackageName();
    versionCode = getVersionCode(context, packageName);
    bound = false;
    
    HandlerThread handlerThread = new HandlerThread("background thread");
    handlerThread.start();
    handler = new Handler(handlerThread.getLooper());
  }
  
  // Maps a store service response code to the error code reported to callbacks.
  int convertErrorCode(int responseCode)
  {
    if (AdConfig.DEBUG_LOG) {
      SdkLog.logDebug(logTag, "getRequestCallbackErrorCode()");
    }
    // Example: response 3 becomes 4 and 8 becomes 10. Responses 1 and 2 both give 0, and so does
    // any value outside 0 to 8, so a result of 0 cannot be traced back to one response code.
    int errorCode = 0;
    if (responseCode == 0) {
      errorCode = -1;
    } else if ((responseCode == 1) || (responseCode == 2)) {
      errorCode = 0;
    } else if (responseCode == 3) {
      errorCode = 4;
    } else if (responseCode == 4) {
      errorCode = 6;
    } else if (responseCode == 5) {
      errorCode = 7;
    } else if (responseCode == 6) {
      errorCode = 8;
    } else if (responseCode == 7) {
      errorCode = 9;
    } else if (responseCode == 8) {
      errorCode = 10;
    }
    return errorCode;
  }
  
  private static int getVersionCode(Context context, String packageName)
  {
    if (AdConfig.DEBUG_LOG) {
      SdkLog.logDebug(logTag, "getVersionCode()");
    }
    // Stays -1 when the package manager has no entry for the name, since that exception is
    // swallowed.
    int versionCode = -1;
    try
    {
      versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException) {}
    return versionCode;
  }
  
  /**
   * Returns null when the bundle is null or its transaction id is null or empty, and throws
   * IllegalArgumentException for a null context. Other fields are passed on as found, so product
   * id, data and signature may be null, and an absent purchase option reads as 0 through
   * Bundle.getInt.
   */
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
    // These checks run before checkValidAm, so bad arguments fail with IllegalArgumentException
    // even when the store check would also fail; a purchase option of 0 is allowed.
    if ((paramContext == null) || (paramString == null) || (paramInt < 0)) {
      throw new IllegalArgumentException();
    }
    MiscUtility.checkValidAm(paramContext, licenseRequestCode);
    
    String str = paramContext.getPackageName();
    // May be -1 when the lookup fails; that value is sent as it is.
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
  
  void startTimeout(TimeoutTask timeout)
  {
    if (AdConfig.DEBUG_LOG) {
      SdkLog.logDebug(logTag, "startTimeout()");
    }
    // The same TimeoutTask object must later go to clearTimeout, since removeCallbacks matches by
    // identity. Nothing posted here runs after destroy has quit the looper.
    handler.postDelayed(timeout, timeoutMillis);
  }
  
  /**
   * Removing a request that is not in the set does nothing, so a repeated finish for the same
   * request is harmless.
   */
  synchronized void finishTask(Request request)
  {
    if (AdConfig.DEBUG_LOG) {
      SdkLog.logDebug(logTag, "finishTask()");
    }
    pendingTasks.remove(request);
    // A service still connecting keeps its binding for the requests queued for it.
    if (pendingTasks.isEmpty() && service != null) {
      cleanupService();
    }
  }
  
  /**
   * Names the store's service component explicitly, so the bind can reach only that service.
   */
  private static Intent getStoreServiceIntent()
  {
    if (AdConfig.DEBUG_LOG) {
      SdkLog.logDebug(logTag, "getStoreServiceIntent()");
    }
    Intent intent = new Intent();
    intent.setClassName(AdConfig.STORE_PACKAGE, AdConfig.STORE_SERVICE);
    intent.putExtra(AdConfig.EXTRA_API_VERSION, AdConfig.API_VERSION);
    
    return intent;
  }
  
  void clearTimeout(TimeoutTask timeout)
  {
    if (AdConfig.DEBUG_LOG) {
      SdkLog.logDebug(logTag, "clearTimeout()");
    }
    // Removes only pending posts of this TimeoutTask; if it has already run, nothing changes.
    handler.removeCallbacks(timeout);
  }
  
  /**
   * Three cases. With a connected service, or with null from onServiceConnected, the request joins
   * the queue and the whole queue is sent. With no binding, a bind starts and the request waits in
   * the queue. With a bind pending, the request only waits. Every caller is synchronized, so this
   * runs under this object's lock.
   */
  private void runTask(Request request)
  {
    if (AdConfig.DEBUG_LOG) {
      SdkLog.logDebug(logTag, "runTask()");
    }
    if ((request == null) || (service != null))
    {
      if (request != null) {
        taskQueue.offer(request);
      }
      // Dispatch every queued request to the connected service.
      for (;;)
      {
        request = (Request)taskQueue.poll();
        if (request == null) {
          break;
        }
        try
        {
          // Each request enters pendingTasks before the remote call, so the emptiness check after
          // the loop keeps the binding while responses are outstanding. A request of any other
          // type is taken off the queue without being sent or reported.
          if (request.requestType == Request.REQUEST_PRODUCTS)
          {
            ListMessage message = (ListMessage)request.session;
            pendingTasks.add(request);
            
            Bundle parameters = new Bundle();
            parameters.putInt(AdConfig.EXTRA_API_VERSION, AdConfig.API_VERSION);
            parameters.putString(AdConfig.EXTRA_PACKAGE_NAME, packageName);
            parameters.putInt(AdConfig.EXTRA_VERSION_CODE, versionCode);
            parameters.putStringArray(AdConfig.EXTRA_PRODUCT_IDS, message.getItems());
            
            // The listener's constructor starts this request's timeout, so the minute counts from
            // dispatch, not from the moment of queueing.
            service.requestProducts(parameters, new ProductRequestListener(this, request));
          }
          else if (request.requestType == Request.REQUEST_RESTORE)
          {
            pendingTasks.add(request);
            
            Bundle parameters = new Bundle();
            parameters.putInt(AdConfig.EXTRA_API_VERSION, AdConfig.API_VERSION);
            parameters.putString(AdConfig.EXTRA_PACKAGE_NAME, packageName);
            parameters.putInt(AdConfig.EXTRA_VERSION_CODE, versionCode);
            
            service.requestRestore(parameters, new RestoreRequestListener(this, request));
          }
          else if (request.requestType == Request.REQUEST_TRANSACTION_STATE)
          {
            NamedMessage message = (NamedMessage)request.session;
            pendingTasks.add(request);
            
            Bundle parameters = new Bundle();
            parameters.putInt(AdConfig.EXTRA_API_VERSION, AdConfig.API_VERSION);
            parameters.putString(AdConfig.EXTRA_PACKAGE_NAME, packageName);
            parameters.putInt(AdConfig.EXTRA_VERSION_CODE, versionCode);
            parameters.putString(AdConfig.EXTRA_TRANSACTION_ID, message.getName());
            parameters.putString(AdConfig.EXTRA_TRANSACTION_DATA, message.getDescription());
            
            service.requestTransactionState(parameters, new TransactionStateRequestListener(this, request));
          }
        }
        catch (RemoteException localRemoteException)
        {
          if (AdConfig.ERROR_LOG) {
            SdkLog.logError(logTag, localRemoteException.toString());
          }
          // A failed remote call is reported with status 0 and removed from pendingTasks, so it
          // cannot keep the binding alive.
          request.callback.onStatus(request.session.getLabel(), 0);
          if (request != null) {
            pendingTasks.remove(request);
          }
        }
      }
      // Releases the binding at once when every send failed or the queue held nothing sendable.
      if (pendingTasks.isEmpty()) {
        cleanupService();
      }
    }
    else if (!bound)
    {
      // Not connected yet: bind and keep the request until the service is connected.
      try
      {
        // Flag 1 is Context.BIND_AUTO_CREATE, so the store service is created if it is not
        // running. The request is queued only after a successful bind; when bindService returns
        // false, the caller gets status 0 and nothing is queued.
        bound = context.bindService(getStoreServiceIntent(), this, 1);
        if (bound) {
          taskQueue.offer(request);
        } else {
          if (AdConfig.ERROR_LOG) {
            SdkLog.logError(logTag, "bindService() failed");
          }
          request.callback.onStatus(request.session.getLabel(), 0);
        }
      }
      catch (SecurityException localSecurityException)
      {
        if (AdConfig.ERROR_LOG) {
          SdkLog.logError(logTag, localSecurityException.toString());
        }
        // The system refused the bind with a SecurityException; the caller gets status 5.
        request.callback.onStatus(request.session.getLabel(), 5);
      }
    }
    else
    {
      // A bind is already pending; onServiceConnected will send this request with the rest of the
      // queue.
      taskQueue.offer(request);
    }
  }
  
  /**
   * Does nothing when not bound. Otherwise it unbinds, logs and ignores any unbind error, and
   * clears bound and service so that the next request binds afresh.
   */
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
  
  /**
   * Releases the binding and quits the background looper, which drops pending timeouts and
   * response tasks; anything posted to the handler afterward is not run.
   */
  public synchronized void destroy()
  {
    if (AdConfig.DEBUG_LOG) {
      SdkLog.logDebug(logTag, "destroy()");
    }
    cleanupService();
    
    handler.getLooper().quit();
  }
  
  public synchronized void sendTransactionStateRequest(NamedMessage message, ResultListener listener)
  {
    if (AdConfig.DEBUG_LOG) {
      SdkLog.logDebug(logTag, "sendTransactionStateRequest()");
    }
    // Null arguments throw. Store check failures are reported through the listener instead, on the
    // calling thread, with status 2 or 3, and no request is created.
    if ((message == null) || (listener == null)) {
      throw new IllegalArgumentException();
    }
    try
    {
      MiscUtility.checkValidAm(context, licenseRequestCode);
      
      runTask(new Request(Request.REQUEST_TRANSACTION_STATE, message, listener));
    }
    catch (NoCursorException localNoCursorException)
    {
      if (AdConfig.ERROR_LOG) {
        SdkLog.logError(logTag, localNoCursorException.toString());
      }
      listener.onStatus(message.getLabel(), 2);
    }
    catch (InvalidSignatureException localInvalidSignatureException)
    {
      if (AdConfig.ERROR_LOG) {
        SdkLog.logError(logTag, localInvalidSignatureException.toString());
      }
      listener.onStatus(message.getLabel(), 3);
    }
  }
  
  /**
   * Same flow as sendTransactionStateRequest, for a restore request; the callback may be called at
   * once on the calling thread when the store check fails.
   */
  public synchronized void sendRestoreRequest(EmptyMessage message, ItemsCallback callback)
  {
    if (AdConfig.DEBUG_LOG) {
      SdkLog.logDebug(logTag, "sendRestoreRequest()");
    }
    if ((message == null) || (callback == null)) {
      throw new IllegalArgumentException();
    }
    try
    {
      MiscUtility.checkValidAm(context, licenseRequestCode);
      
      runTask(new Request(Request.REQUEST_RESTORE, message, callback));
    }
    catch (NoCursorException localNoCursorException)
    {
      if (AdConfig.ERROR_LOG) {
        SdkLog.logError(logTag, localNoCursorException.toString());
      }
      callback.onStatus(message.getLabel(), 2);
    }
    catch (InvalidSignatureException localInvalidSignatureException)
    {
      if (AdConfig.ERROR_LOG) {
        SdkLog.logError(logTag, localInvalidSignatureException.toString());
      }
      callback.onStatus(message.getLabel(), 3);
    }
  }
  
  /**
   * Same flow for a products request; the ids from message.getItems go into EXTRA_PRODUCT_IDS only
   * when the request is actually sent.
   */
  public synchronized void sendProductRequest(ListMessage message, ProductsCallback callback)
  {
    if (AdConfig.DEBUG_LOG) {
      SdkLog.logDebug(logTag, "sendProductRequest()");
    }
    if ((message == null) || (callback == null)) {
      throw new IllegalArgumentException();
    }
    try
    {
      MiscUtility.checkValidAm(context, licenseRequestCode);
      
      runTask(new Request(Request.REQUEST_PRODUCTS, message, callback));
    }
    catch (NoCursorException localNoCursorException)
    {
      if (AdConfig.ERROR_LOG) {
        SdkLog.logError(logTag, localNoCursorException.toString());
      }
      callback.onStatus(message.getLabel(), 2);
    }
    catch (InvalidSignatureException localInvalidSignatureException)
    {
      if (AdConfig.ERROR_LOG) {
        SdkLog.logError(logTag, localInvalidSignatureException.toString());
      }
      callback.onStatus(message.getLabel(), 3);
    }
  }
  
  @Override
  public synchronized void onServiceConnected(ComponentName name, IBinder binder)
  {
    if (AdConfig.DEBUG_LOG) {
      SdkLog.logDebug(logTag, "onServiceConnected()");
    }
    // The interface is set before draining so that runTask takes its send branch for the queued
    // requests.
    service = StoreServiceStub.asInterface(binder);
    
    runTask(null);
  }
  
  @Override
  public synchronized void onServiceDisconnected(ComponentName name)
  {
    if (AdConfig.DEBUG_LOG) {
      SdkLog.logDebug(logTag, "onServiceDisconnected()");
    }
    // With both cleared, the next request starts a new bind; requests already in pendingTasks stay
    // there.
    bound = false;
    service = null;
  }
}
