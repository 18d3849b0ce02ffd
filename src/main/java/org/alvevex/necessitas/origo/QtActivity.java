/*
 * Holds the Java side's shared state: the bound services, the current SKU and uids, the request
 * state and the progress filters. The listeners and runnables in this package read all of these
 * through their activity field. Native code reaches the activity through static methods via
 * m_activity, so those calls need onCreate to have run. Download-service calls are queued on
 * m_serviceThread and run one at a time in order. Before queueing, each Perform_ method sets
 * m_serverconnected_state to mark which request the later reply belongs to. Preferences hold the
 * purchase time, the mobile-download flag and the AES-encrypted product key.
 */
package org.alvevex.necessitas.origo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;

import JavaCallC.JCCInterface;

import app.license.DenialReason;
import app.license.LicenseChecker;
import app.license.LicenseSession;
import app.license.ResultCallback;
import app.license.ValidationException;
import app.purchase.client.ClientUtils;

import com.melrodor.login.LoginCallback;
import com.melrodor.login.LoginData;
import com.melrodor.login.LoginManager;

import com.miomap.MiNavi2012.R;
import com.quanotra.MioDownloadV2.IMioDownloadService;
import com.quanotra.MioDownloadV2.MioDownloadService;
import com.store.billing.api.IBillingService;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The launcher activity. It has the Qt loader (Ministro) load the native part, binds the map download
 * service and the billing service, and runs the commands that the native part posts to its
 * MessageHandler. Results go back to the native part through the Native* methods.
 */
public class QtActivity
  extends Activity
  implements ResultCallback, LoginCallback
{
  /**
   * Action and package pairs for the two external services. onCreate sets the package on each bind
   * intent, because bindService needs an explicit intent.
   */
  static final String MINISTRO_ACTION = "org.alvevex.necessitas.ministro.IMinistro";
  static final String MINISTRO_PACKAGE = "org.alvevex.necessitas.ministro";
  static final String BILLING_ACTION = "com.store.billing.api.BillingService.BIND";
  static final String BILLING_PACKAGE = "com.store.billing";
  // Free space that the resource data (HDD.zip and what it unpacks to) needs.
  static final long RESOURCE_DATA_SPACE = 100L * 1024 * 1024;
  /**
   * Seven days in milliseconds, 604,800,000. Check_sevenday_After_Purchase compares the age of
   * PREF_Purchase_Time against it.
   */
  static final long SEVEN_DAYS = 7L * 24 * 60 * 60 * 1000;
  // Days that the single sign-on keeps the TWM user signed in.
  static final int LOGIN_KEEP_ALIVE = 30;

  /** The running activity, which the native part's static calls reach. */
  static QtActivity m_activity;
  /**
   * Created in onCreate. FromNative_PostCommand sends through it, so it must exist before the
   * native part posts anything.
   */
  MessageHandler m_handler;
  /**
   * A single daemon thread runs all queued service calls in submission order. A slow remote call
   * delays the calls behind it, but no two run at once. Because the thread is a daemon, it does
   * not keep the process alive.
   */
  final ExecutorService m_serviceThread = Executors.newSingleThreadExecutor(new ThreadFactory()
  {
    public Thread newThread(Runnable r)
    {
      Thread thread = new Thread(r, "QtActivity service calls");
      thread.setDaemon(true);
      return thread;
    }
  });
  MinistroServiceConnection m_ministroConnection;
  String[] m_qtLibs;
  /**
   * Stays null until the download-service connection sets it. GetLicenseFileRunnable and
   * Perform_CheckRegisterAP test it for null. The callables queued through Perform_ServiceCall
   * dereference it directly, and any exception they raise is printed on the service thread.
   */
  IMioDownloadService mMioDownloadService;
  IBillingService m_IABService;
  LicenseChecker m_FET_Checker;
  LoginManager m_LoginManager;
  AESObfuscator m_Obfuscator;
  UserInfoListener mUserInfo = new UserInfoListener(this);

  /**
   * Set before each request: 0 for download, install, stop and resource tasks, 1 for activation, 6
   * for a purchase check, 11, 13 and 14 for the authorization steps, 25 and 26 for the version
   * queries.
   */
  int m_serverconnected_state = 0;
  /**
   * -1 matches no valid percentage, so the first value reported after a reset always differs from
   * it.
   */
  int m_previous_downloaded_percentage = -1;
  int m_previous_installed_percentage = -1;
  /**
   * Left null by the field initializers so that onCreate can tell whether a test set it first.
   * Every SKU comparison afterwards needs it non-null.
   */
  String mCurrentSkuID;
  /**
   * The SKU pairs ending in F and P are always tested together, in onCreate, Get_UserInfoList and
   * GetLicenseFileRunnable.
   */
  final String m_SKU_AMTW = "AMTW";
  final String m_SKU_AFFF = "AFFF";
  final String m_SKU_AFFP = "AFFP";
  final String m_SKU_ATMF = "ATMF";
  final String m_SKU_ATMP = "ATMP";
  final String m_SKU_AGPF = "AGPF";
  final String m_SKU_AGPP = "AGPP";
  final String m_SKU_ASMF = "ASMF";
  final String m_SKU_ASMP = "ASMP";
  final String m_SKU_ACHP = "ACHP";
  /**
   * True only for the AFFF and AFFP pair. Only then is the licence checker created and are the
   * licence and seven-day checks run.
   */
  boolean m_bAuth_FET_SKU;
  boolean m_bIsInAppPurchase;
  boolean mIslicenseFileEqualToFree;
  /**
   * Written by Perform_CheckVersion_MioMapResource before the resource dialog appears, and read by
   * that dialog's Download button.
   */
  boolean bIsStorageEnough;
  // The map-update server's answers to an activation that can't go on.
  String m_Errorcode_product_key_isnotexist = "E00001";
  String m_Errorcode_sw_key_hasactivated = "E00004";
  String m_Errorcode_product_key_hasactivated = "E00005";
  /**
   * The product key in plain text, set by PerformActivationKey or Perform_AESDecrypt. It starts as
   * "" so the user lists never carry null.
   */
  String mActivationKey = "";
  String mFETUUID = "";
  String mTWMUUID = "";
  String mGPUUID = "";
  String mSMUUID = "";
  String m_MapRegion_id = "";
  /**
   * Each map request sets this before building its list, because Get_UserInfoList reads it through
   * Get_mapversion.
   */
  String m_szMapVersion = "";

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Set first, because FromNative_is3GNetwork, called below, reaches the activity only through
    // m_activity.
    m_activity = this;
    m_handler = new MessageHandler(this);
    // A test may choose another SKU before onCreate; the build's comes from the setting.
    if (mCurrentSkuID == null)
      mCurrentSkuID = getString(R.string.sku_id);
    m_bAuth_FET_SKU = mCurrentSkuID.equals(m_SKU_AFFF) || mCurrentSkuID.equals(m_SKU_AFFP);
    m_Obfuscator = new AESObfuscator(getPackageName() + Get_UU_ID());
    if (m_bAuth_FET_SKU)
      m_FET_Checker = new LicenseChecker(this, m_Obfuscator);
    // The TWM SKUs register with the uid of the user signed in to the single sign-on.
    if (mCurrentSkuID.equals(m_SKU_ATMF) || mCurrentSkuID.equals(m_SKU_ATMP))
    {
      m_LoginManager = new LoginManager(LOGIN_KEEP_ALIVE);
      m_LoginManager.getLoginData(this, this, FromNative_is3GNetwork() ? "3G" : "WIFI");
    }
    m_qtLibs = getResources().getStringArray(R.array.qt_libs);
    m_ministroConnection = new MinistroServiceConnection(this);
    // All three binds complete asynchronously; their connection classes act once each service is
    // bound, so no code below may use the services yet.
    bindService(new Intent(MINISTRO_ACTION).setPackage(MINISTRO_PACKAGE), m_ministroConnection, BIND_AUTO_CREATE);
    bindService(new Intent(this, MioDownloadService.class), new MioDownloadServiceConnection(this), BIND_AUTO_CREATE);
    bindService(new Intent(BILLING_ACTION).setPackage(BILLING_PACKAGE), new BillingServiceConnection(this), BIND_AUTO_CREATE);
    // Shown only when GPS is off. Settings opens location settings, Cancel just closes the dialog
    // and Exit kills the process.
    if (!((LocationManager) getSystemService(LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER))
      new AlertDialog.Builder(this).setMessage(R.string.qt_location_off).setPositiveButton(R.string.qt_settings, new LocationSettingsOnClickListener(this))
        .setNeutralButton(R.string.qt_cancel, new DismissOnClickListener(this)).setNegativeButton(R.string.qt_exit, new KillProcessOnClickListener(this)).show();
  }

  /** The native part's entry: posts a MessageHandler code (0-14) and its argument to the activity. */
  public static void FromNative_PostCommand(int nCode, String szArgument)
  {
    // obtainMessage puts nCode in what and the string in obj, and sendToTarget queues the message
    // on the handler's looper, so the native caller does not wait for it to be handled.
    m_activity.m_handler.obtainMessage(nCode, szArgument).sendToTarget();
  }

  /** The loader's answer: start the native part with its libraries, or show the loader's error. */
  void loadApplication(Bundle loaderParams)
  {
    // A nonzero error.code means the loader supplied no libraries. The app then stays stopped
    // behind a dialog that cannot be cancelled.
    if (loaderParams.getInt("error.code") != 0)
    {
      new AlertDialog.Builder(this).setMessage(loaderParams.getString("error.message"))
        .setPositiveButton(android.R.string.ok, new FinishOnClickListener(this)).setCancelable(false).show();
      return;
    }
    JCCInterface.startApplication(this, loaderParams.getStringArray("libs.path"));
    // The licence check (state 0) runs at once; the seven-day check runs after the commands that
    // the native part posted while starting, such as code 11.
    if (m_bAuth_FET_SKU)
    {
      runOnUiThread(new FetCheckRunnable(this));
      m_handler.post(new QtActivity$2(this));
    }
  }

  // What native methods would hand to the native part.
  void NativeMapDownloadError(String szError) { JCCInterface.receive("NativeMapDownloadError", szError); }
  void NativeActivateStatusFromServer(int nStatus) { JCCInterface.receive("NativeActivateStatusFromServer", nStatus); }
  void NativeAuthorizationStatusFromServer(int nStatus) { JCCInterface.receive("NativeAuthorizationStatusFromServer", nStatus); }
  void NativeMapVersionFromServer(String szVersion) { JCCInterface.receive("NativeMapVersionFromServer", szVersion); }
  void NativeMapDownloadPercent(int nPercent) { JCCInterface.receive("NativeMapDownloadPercent", nPercent); }
  void NativeMapInstallProgress(int nPercent) { JCCInterface.receive("NativeMapInstallProgress", nPercent); }
  void NativeMapDataRemoveProgress(int nPercent) { JCCInterface.receive("NativeMapDataRemoveProgress", nPercent); }

  /** Runs download-service calls off the UI thread, in the order the native part sent them; results come back through MioDownloadCallback. */
  void Perform_ServiceCall(final Callable<?> call)
  {
    // Any exception from the call is printed and dropped, including a RemoteException or one
    // raised while the service is unbound. The call's return value is also discarded.
    m_serviceThread.execute(new Runnable()
    {
      public void run()
      {
        try
        {
          call.call();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    });
  }

  /** The nine values that the service's list-taking calls read, in the order of RegisterApRunnable. */
  ArrayList Get_UserInfoList()
  {
    // UserUid is mFETUUID for the AFF pair and mTWMUUID for the ATM pair; every other SKU gets "".
    // Example: ATMP sends mTWMUUID.
    String szUserUid = m_bAuth_FET_SKU ? mFETUUID : (mCurrentSkuID.equals(m_SKU_ATMF) || mCurrentSkuID.equals(m_SKU_ATMP)) ? mTWMUUID : "";
    return new ArrayList(Arrays.asList(mCurrentSkuID, szUserUid, Get_UU_ID(), m_MapRegion_id, Get_mapversion(), Get_productkey(), JCCInterface.getAshc(), Get_App_VersionName(), Get_protect()));
  }

  void Perform_StartDownloadmap(String szMapVersion)
  {
    m_szMapVersion = szMapVersion;
    // State and percentage are reset before queueing, so the progress filter passes the first
    // value of the new download.
    m_serverconnected_state = 0;
    m_previous_downloaded_percentage = -1;
    // The list is built here on the caller's thread. The queued call therefore sends the values as
    // they were at request time, including the map version just stored.
    final ArrayList list = Get_UserInfoList();
    Perform_ServiceCall(new Callable<Boolean>()
    {
      public Boolean call() throws RemoteException
      {
        return mMioDownloadService.startDownloadMap(list);
      }
    });
  }

  void Perform_StartInstallMap(final String szMapsPath)
  {
    m_serverconnected_state = 0;
    // Resetting to -1 lets a first 0 of the new install through the install progress filter.
    m_previous_installed_percentage = -1;
    Perform_ServiceCall(new Callable<Void>()
    {
      public Void call() throws RemoteException
      {
        mMioDownloadService.startInstallMap(szMapsPath);
        return null;
      }
    });
  }

  void Perform_StopDownloadMap()
  {
    // Resets only the request state; the download percentage filter keeps its last value until the
    // next start.
    m_serverconnected_state = 0;
    Perform_ServiceCall(new Callable<Boolean>()
    {
      public Boolean call() throws RemoteException
      {
        return mMioDownloadService.stopDownloadMap();
      }
    });
  }

  void Perform_GetMapSizeAndVersion(String szMapVersion)
  {
    m_szMapVersion = szMapVersion;
    // State 26 with a false flag asks for version and total size. Perform_GetMapVersionOnly sends
    // true with state 25.
    m_serverconnected_state = 26;
    final ArrayList list = Get_UserInfoList();
    Perform_ServiceCall(new Callable<String>()
    {
      public String call() throws RemoteException
      {
        return mMioDownloadService.checkMapVerionAndTotalSizeOnServer(list, false);
      }
    });
  }

  /** A failure reaches the native part as version "0.00" (state 25). */
  void Perform_GetMapVersionOnly(String szMapVersion)
  {
    m_szMapVersion = szMapVersion;
    m_serverconnected_state = 25;
    final ArrayList list = Get_UserInfoList();
    Perform_ServiceCall(new Callable<String>()
    {
      public String call() throws RemoteException
      {
        return mMioDownloadService.checkMapVerionAndTotalSizeOnServer(list, true);
      }
    });
  }

  void Perform_RegisterAp()
  {
    // Uses the same queue as Perform_ServiceCall, so registration runs after any service call
    // queued before it.
    m_serviceThread.execute(new RegisterApRunnable(this));
  }

  void Perform_GetLicenseFile()
  {
    // Queued on the same thread, behind any registration or map request already waiting.
    m_serviceThread.execute(new GetLicenseFileRunnable(this));
  }

  /** 1 registered, 0 not registered, anything else a failure. */
  int Perform_CheckRegisterAP(boolean bEncrypt)
  {
    try
    {
      // Runs synchronously on the calling thread, unlike the queued calls. Both an unbound service
      // and a RemoteException give -1.
      return mMioDownloadService == null ? -1 : mMioDownloadService.checkRegisterAP(Get_UserInfoList());
    }
    catch (RemoteException e)
    {
      e.printStackTrace();
      return -1;
    }
  }

  void PerformActivationKey(String szKey)
  {
    mActivationKey = szKey;
    // State 1 marks this registration as an activation. From this point Get_productkey returns
    // szKey.
    m_serverconnected_state = 1;
    Perform_RegisterAp();
  }

  /**
   * With the IMEI as device id the device registers at once (state 11). Otherwise its registration
   * is checked first (state 13, whose error reply reports status 1): registered goes on in state 14,
   * not registered in state 11.
   */
  void Perform_CheckAuthorization()
  {
    if (!isUUIDequalToIMEI())
    {
      m_serverconnected_state = 13;
      // Example: 1 sets state 14 and registers; 0 falls through to state 11 and registers; -1
      // returns with the state left at 13.
      int i = Perform_CheckRegisterAP(false);
      if (i == 1)
      {
        m_serverconnected_state = 14;
        Perform_RegisterAp();
        return;
      }
      if (i != 0)
        return;
    }
    m_serverconnected_state = 11;
    Perform_RegisterAp();
  }

  void Perform_PurchaseOn()
  {
    // State 6 lets allow() recognise a licence check that a purchase started, so it records the
    // purchase time.
    m_serverconnected_state = 6;
    runOnUiThread(new FetCheckRunnable(this));
  }

  public void allow()
  {
    // A purchase confirmed by the licence check starts its seven days.
    if (m_serverconnected_state == 6)
      getPreferences(MODE_PRIVATE).edit().putLong("PREF_Purchase_Time", System.currentTimeMillis()).commit();
    // runOnUiThread runs the fetch at once when already on the UI thread and posts it otherwise.
    runOnUiThread(new FetchUsersRunnable(this));
  }

  public void onComplete(LoginData loginData)
  {
    // Stores the signed-in uid, which Get_UserInfoList sends for the ATM SKUs; until this runs,
    // mTWMUUID is "".
    mTWMUUID = loginData.uid;
  }

  public void onLogout(int status)
  {
  }

  public void onError(int code, String message, Throwable cause)
  {
    Logger.d("MIO-MAP", "login error " + code + ": " + message);
  }

  public void dontAllow(DenialReason denialReason, final LicenseSession licenseResponse)
  {
    runOnUiThread(new Runnable()
    {
      public void run()
      {
        // licenseResponse is final so that the UI-thread runnable can start licensing with it.
        licenseResponse.startLicensing(QtActivity.this, null);
      }
    });
  }

  /**
   * A purchase can still be cancelled in its first seven days, so while a bought (not free) licence
   * is that young, the purchase is checked again with the licence SDK.
   */
  void Check_sevenday_After_Purchase()
  {
    long lPurchaseTime = getPreferences(MODE_PRIVATE).getLong("PREF_Purchase_Time", 0);
    // Example: a purchase 3 days (259,200,000 ms) ago is under 604,800,000, so the recheck is
    // posted. With no stored time (0), or with a free licence file, nothing is posted.
    if (!mIslicenseFileEqualToFree && lPurchaseTime > 0 && System.currentTimeMillis() - lPurchaseTime < SEVEN_DAYS)
      m_handler.post(new QtActivity$18(this));
  }

  String Get_IMEI()
  {
    try
    {
      // getDeviceId can throw SecurityException, a RuntimeException, when the permission is
      // missing. Like a null result, that gives "".
      String s = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
      return s == null ? "" : s;
    }
    catch (RuntimeException e)
    {
      return "";
    }
  }

  /** The device id: its IMEI, or its Android id where the IMEI cannot be read. */
  String Get_UU_ID()
  {
    String s = Get_IMEI();
    if (s.length() == 0)
      s = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    return s == null ? "" : s;
  }

  boolean isUUIDequalToIMEI()
  {
    // True exactly when an IMEI can be read, since Get_UU_ID then returns that same IMEI.
    return Get_IMEI().length() > 0 && Get_UU_ID().equals(Get_IMEI());
  }

  String Get_productkey()
  {
    return mActivationKey;
  }

  String Get_mapversion()
  {
    return m_szMapVersion;
  }

  String Get_App_VersionName()
  {
    try
    {
      return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    }
    catch (Exception e)
    {
      // Any failure, such as a missing package, yields "" rather than an exception.
      return "";
    }
  }

  /** "1" for a release build, "0" for a debuggable one. */
  String Get_protect()
  {
    return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0 ? "1" : "0";
  }

  void Perform_AESEncrypt(String szPrefKey, String szValue)
  {
    // commit writes synchronously, so the encrypted value is stored before this returns.
    // Perform_AESDecrypt with the same key reads it back.
    getPreferences(MODE_PRIVATE).edit().putString(szPrefKey, m_Obfuscator.obfuscate(szValue)).commit();
  }

  /** Decrypts the stored key into mActivationKey, where Get_productkey reads it. */
  String Perform_AESDecrypt(String szPrefKey)
  {
    String s = getPreferences(MODE_PRIVATE).getString(szPrefKey, null);
    try
    {
      // A missing preference or a value that fails to decrypt leaves mActivationKey as it was.
      // That is "" on a fresh start, or the key PerformActivationKey set.
      if (s != null)
        mActivationKey = m_Obfuscator.unobfuscate(s);
    }
    catch (ValidationException e)
    {
      e.printStackTrace();
    }
    return mActivationKey;
  }

  static String getIABResponseDesc(int nCode)
  {
    String[] desc = { "OK", "User canceled", "Service unavailable", "Billing unavailable", "Item unavailable", "Developer error", "Error", "Item already owned", "Item not owned" };
    // Example: 3 gives "3:Billing unavailable", and 9 or -1 give "9:Unknown" and "-1:Unknown".
    return nCode + ":" + (nCode >= 0 && nCode < desc.length ? desc[nCode] : "Unknown");
  }

  /** The version of the installed resource data, "" when there is none. */
  String Get_ResourceVersion()
  {
    try
    {
      File file = new File(MioDownloadService.m_szMioMapDownloadPath + MioDownloadService.m_szResPath, "version.txt");
      DataInputStream in = new DataInputStream(new FileInputStream(file));
      // The whole file is read into one array sized by its length and then trimmed, so a trailing
      // newline is dropped. A missing file ends in the catch and gives "".
      byte[] data = new byte[(int) file.length()];
      in.readFully(data);
      in.close();
      return new String(data).trim();
    }
    catch (Exception e)
    {
      return "";
    }
  }

  void Perform_CheckVersion_MioMapResource()
  {
    try
    {
      // Example: 80 MB free is under 104,857,600 bytes, so the flag is false and the dialog's
      // Download button shows the space warning. An invalid path also gives false.
      bIsStorageEnough = new StatFs(MioDownloadService.m_szMioMapDownloadPath).getAvailableBytes() >= RESOURCE_DATA_SPACE;
    }
    catch (IllegalArgumentException e)
    {
      bIsStorageEnough = false;
    }
    try
    {
      String szLocal = Get_ResourceVersion();
      // A plain string comparison decides. Example: local "2" against server "3" shows the dialog,
      // while an equal or higher-sorting local version shows nothing.
      if (szLocal.length() == 0 || szLocal.compareTo(mMioDownloadService.checkResourceVersion()) < 0)
        Show_no_resource_data_Diag();
    }
    catch (RemoteException e)
    {
      e.printStackTrace();
    }
  }

  void Show_no_resource_data_Diag()
  {
    // Download runs DownloadResourceOnClickListener's checks, Exit kills the process, and
    // cancelling finishes the activity and exits.
    new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.qt_resource_title).setMessage(R.string.qt_resource_missing)
      .setPositiveButton(R.string.qt_download, new DownloadResourceOnClickListener(this)).setNegativeButton(R.string.qt_exit, new KillProcessOnClickListener(this))
      .setOnCancelListener(new ExitOnCancelListener(this)).setOnKeyListener(new IgnoreSearchKeyListener(this)).show();
  }

  void Show_Not_Enough_Space_Diag()
  {
    // Not cancelable, so the Exit button is the only way out of this dialog.
    new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.qt_resource_title).setMessage(R.string.qt_not_enough_space)
      .setPositiveButton(R.string.qt_exit, new KillProcessOnClickListener(this)).setCancelable(false).setOnKeyListener(new IgnoreSearchKeyListener(this)).show();
  }

  void Show_downloading_via_mobile_network_RemindDiag()
  {
    // Inflated without a parent because the dialog hosts the view. Its checkbox saves the
    // mobile-download preference on every change.
    View view = getLayoutInflater().inflate(R.layout.remind_mobile_network, null);
    ((CheckBox) view.findViewById(R.id.cb_mobile_network)).setOnCheckedChangeListener(new AllowMobileDownloadCheckedChangeListener(this));
    new AlertDialog.Builder(this).setTitle(R.string.qt_resource_title).setMessage(R.string.qt_mobile_network).setView(view)
      .setPositiveButton(R.string.qt_yes, new AcceptMobileDownloadOnClickListener(this)).setNegativeButton(R.string.qt_no, new RefuseMobileDownloadOnClickListener(this))
      .setOnKeyListener(new IgnoreSearchKeyListener(this)).show();
  }

  static boolean FromNative_is3GNetwork()
  {
    NetworkInfo info = ((ConnectivityManager) m_activity.getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    // No active network counts as not mobile, and Wi-Fi or any other type also gives false.
    return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
  }

  /** Whether the user allowed downloading on a mobile network. */
  static boolean FromNative_loadPrefs()
  {
    // Defaults to false, so the reminder is shown until the user ticks the box.
    return m_activity.getPreferences(MODE_PRIVATE).getBoolean("PREF_Download_Via_3G", false);
  }

  static void FromNative_storePrefs(boolean bAllow)
  {
    m_activity.getPreferences(MODE_PRIVATE).edit().putBoolean("PREF_Download_Via_3G", bAllow).commit();
  }

  /** The licence-SDK SKUs open their store client; the others open the app's store page. */
  void Pressed_AuthFailed_Button_GoToMarket()
  {
    if (m_bAuth_FET_SKU)
    {
      new AlertDialog.Builder(this).setMessage(R.string.qt_store_client).setPositiveButton(R.string.qt_open_store, new OpenStoreClientOnClickListener(this))
        .setNeutralButton(R.string.qt_later, new DismissOnClickListener(this)).setNegativeButton(R.string.qt_exit, new FinishOnClickListener(this))
        .setOnKeyListener(new IgnoreSearchKeyListener(this)).show();
      return;
    }
    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
  }

  /** Opens the package's app, or the store client's download page when it is not installed. */
  void launchIntentForPackage(String szPackage)
  {
    // getLaunchIntentForPackage returns null when the package is not installed or has no launcher
    // activity.
    Intent intent = getPackageManager().getLaunchIntentForPackage(szPackage);
    if (intent == null)
      ClientUtils.openDownloadPage(this);
    else
      startActivity(intent);
  }

  void GoTo_NetWork_Setting()
  {
    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
  }

  /**
   * nVolume is set as the music stream's index with flags 0, so no volume UI appears. Its range
   * runs from 0 to the stream's maximum.
   */
  void Perform_SetSystemVolume(int nVolume)
  {
    ((AudioManager) getSystemService(AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, nVolume, 0);
  }

  /**
   * The nine values that registration and the licence request send, in the service's list order.
   */
  static class Userinfo
  {
    final QtActivity activity;
    /**
     * Every field starts as "" so that values never filled in are sent as empty strings, not null.
     */
    String Sku_ID = "";
    String UserUid = "";
    String Product_ID = "";
    String Region_ID = "";
    String Map_version = "";
    String Product_KEY = "";
    String Apksign = "";
    String apversion = "";
    String protect = "";

    Userinfo(QtActivity activity)
    {
      this.activity = activity;
    }
  }

  /**
   * Whose resource data CheckMioMapResourcesTask checks: the app's own.
   */
  enum CHECKRES_Task
  {
    MioSelf
  }

  /**
   * Checks the resource data's version on the server and, when the device's differs, has the
   * download service download and install HDD.zip. Its percent and result codes reach the native
   * part through MioDownloadCallback.
   */
  static class CheckMioMapResourcesTask
    extends AsyncTask<CHECKRES_Task, Void, String>
  {
    final QtActivity activity;

    CheckMioMapResourcesTask(QtActivity activity)
    {
      this.activity = activity;
    }

    @Override
    protected void onPreExecute()
    {
      // Runs on the UI thread before doInBackground. The reset lets the first percentage of the
      // resource download through the filter.
      activity.m_serverconnected_state = 0;
      activity.m_previous_downloaded_percentage = -1;
    }

    @Override
    protected String doInBackground(CHECKRES_Task... tasks)
    {
      try
      {
        String szLocal = activity.Get_ResourceVersion();
        // Unlike Perform_CheckVersion_MioMapResource, this tests for equality, so any difference,
        // older or newer, starts a download. An empty server version never does.
        String szServer = activity.mMioDownloadService.checkResourceVersion();
        // Returns where the service installs the resource data, or "" when nothing is downloaded.
        if (szServer.length() == 0 || szServer.equals(szLocal))
          return "";
        // Example: local "" and server "5" differ, so the download starts and the service is told
        // the current version is "".
        return activity.mMioDownloadService.startDownloadResource(szLocal);
      }
      catch (RemoteException e)
      {
        e.printStackTrace();
        // A remote failure ends the same way as having nothing to download: the result is "".
        return "";
      }
    }
  }
}
