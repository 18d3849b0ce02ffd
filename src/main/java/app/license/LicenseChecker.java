package app.license;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;

import app.purchase.client.ClientUtils;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 檢查此軟體是否已授權；授權檢查交由裝置上已安裝的 client 處理，結果以 ResultCallback 非同步回傳.
 * <p>
 * 不再使用時須呼叫 shutdown() 以結束背景執行緒.
 */
public class LicenseChecker 
{
	final String packageName;
	
	private final String versionCode;
	
	/**
	 * Static, so it is shared by every checker and session in the process;
	 * LicenseSession.startLicensing flips it on each call that has clients.
	 */
	public static boolean licensingInProgress = false;	
		
	public static int sNoVersion = -1;
	
	final Handler handler;
	final Context context;
	private final String deviceId;
	private final PublicKey publicKey;
	private final ObfuscatedPreferences cache;
	
	/**
	 * Holds callbacks for checks that were sent to at least one client; shutdown clears it.
	 */
	final Set pendingCallbacks = new HashSet();
	/**
	 * Holds verifiers waiting to be dispatched. It is a concurrent queue, so offer and poll need
	 * no extra lock, and the public entry points are synchronized as well.
	 */
	private final Queue pendingChecks = new ConcurrentLinkedQueue();
	
	private static final String PREFS_FILE = "net.fet.android.licensing.LicenseChecker";
	private static final String CHECK_SUBSCRIBE_PASS_TIME_KEY = "checkSubscribePassTime";
	private static final String KEY_ALGORITHM = "DSA";

	public LicenseChecker(Context context, Obfuscator obfuscator) 
	{	
		/*
		 * Get Public Key
		 */
		this.context = context;
		// The key is decoded before anything else. A bad key or missing DSA support therefore
		// throws out of the constructor before the thread is started.
		this.publicKey = decodePublicKey();
			
		/*
		 * Create Shared Preference
		 */
    	SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_FILE, 0);
        this.cache = new ObfuscatedPreferences(sharedPreferences, obfuscator);
                
		/*
		 * Get Android ID
		 */
        ContentResolver cr = context.getContentResolver();
		// LicenseVerifier later compares this Android ID with the androidId in the signed license
		// data.
		this.deviceId = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
		
		/*
		 * Get Application Package Name
		 */
		this.packageName = this.context.getPackageName();
		
		/*
		 * Get Version Code
		 */
		String versionCode = getVersionCode(context, packageName);		
		// Holds an empty string when the package lookup failed; see getVersionCode.
		this.versionCode = versionCode;

	    /*
	     *  Create HandlerThread and execute it
	     */
        HandlerThread thread = new HandlerThread("background thread");
        // The thread must be started first, because getLooper below returns null for a thread that
        // has not been started.
        thread.start();
        
        /*
         * Start Handler and bind it to a Handler Thread
         */
        handler = new Handler(thread.getLooper());
	}

	/**
	 * Returns the integer versionCode as a decimal string, so 42 becomes "42", or returns "" when
	 * the package is not found. The empty value reaches LicenseVerifier's version check and
	 * reportUserOpen.
	 */
	static String getVersionCode(final Context context, final String packageName) 
	{
		String versionCode = "";
		try 
		{
			final PackageManager packageManager = context.getPackageManager();
			final PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
			final int versionCodeInt = packageInfo.versionCode;
			versionCode = String.valueOf(versionCodeInt);
		} 
		catch (final PackageManager.NameNotFoundException e) 
		{
			if(LicenseLog.errorEnabled)
			{
				LicenseLog.error("Package not found. could not get version code.", e, LicenseChecker.class);
			}
		}
		
		return versionCode;
	}
	
	void reportUserOpen(LicenseClient client) {
    	// Integer.valueOf parses the stored string, so an empty versionCode from a failed lookup
    	// throws NumberFormatException here.
    	client.sendUserOpenLog(this.context, this.packageName, Integer.valueOf(this.versionCode));
   	}

	/**
	 * Builds the DSA public key from an embedded Base64 X.509 encoding. Every failure becomes an
	 * unchecked exception, so construction cannot go on without a key.
	 */
	private static PublicKey decodePublicKey() {
	   try {
	       byte[] decodedKey = Base64.decode("MIIBtzCCASwGByqGSM44BAEwggEfAoGBAP1/U4EddRIpUt9KnC7s5Of2EbdSPO9EAMMeP4C2USZpRV1AIlH7WT2NWPq/xfW6MPbLm1Vs14E7gB00b/JmYLdrmVClpJ+f6AR7ECLCT7up1/63xhv4O1fnxqimFQ8E+4P208UewwI1VBNaFpEy9nXzrith1yrv8iIDGZ3RSAHHAhUAl2BQjxUjC8yykrmCouuEC/BYHPUCgYEA9+GghdabPd7LvKtcNrhXuXmUr7v6OuqC+VdMCz0HgmdRWVeOutRZT+ZxBxCBgLRJFnEj6EwoFhO3zwkyjMim4TwWeotUfI0o4KOuHiuzpnWRbqN/C/ohNWLx+2J6ASQ7zKTxvqhRkImog9/hWuWfBpKLZl6Ae1UlZAFMO/7PSSoDgYQAAoGAGTbwDdEu9Q10GecHCWCRyreJTvzBhF6W/RzWKG6OeRE/6Wg0apd1PDN58vNtF69n7XK2G7wTbE3w68d6xhck5h9hDkJ1gKk5kkx+8fCLZZmBfXUgo1oz8M3iYYCbAkieG4MUIxSZehFrjNljljdHrXBMdOJCgPDUzOocHy/IGgc=");
	       KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
	       return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
	   } catch (NoSuchAlgorithmException e) {
	       throw new RuntimeException(e);
	   } catch (LicenseCheckException e) {
			if(LicenseLog.errorEnabled)
			{
				LicenseLog.error("Could not decode from Base64.", e, LicenseChecker.class);
			}
	       // A LicenseCheckException from the decode step is logged and rethrown as
	       // IllegalArgumentException.
	       throw new IllegalArgumentException(e);
	   } catch (InvalidKeySpecException e) {
			if(LicenseLog.errorEnabled)
			{
				LicenseLog.error("Invalid key specification.", e, LicenseChecker.class);
			}
	       throw new IllegalArgumentException(e);
	   }
	}

	/**
	 * Runs on the caller's thread, not the HandlerThread, and rescans installed clients for each
	 * queued verifier. With no clients, the callback is denied at once with MISSING_MARKET_CLIENT
	 * and a session holding null clients, which sends LicenseSession.startLicensing to the
	 * download page. Otherwise one ResponseHandler gets the callback and the client count, for
	 * example 3, and every client starts its own loader with it.
	 */
	private void processQueue() {
	   LicenseVerifier verifier;
	   while ((verifier = (LicenseVerifier)pendingChecks.poll()) != null) {

	       LicenseClient[] clients = ClientScanner.getInstalledClients(this.context);
	       ResultCallback callback = verifier.callback;
	       String clientPackage = verifier.clientPackage;

	       if (clients.length < 1) {
	           callback.dontAllow(DenialReason.MISSING_MARKET_CLIENT, new LicenseSession(null, clientPackage));
	           continue;
	       }

	       // Only callbacks with at least one client are recorded as pending; the no-client branch
	       // above answers without recording.
	       pendingCallbacks.add(callback);

	       ResponseHandler responseHandler = new ResponseHandler(this, callback, clients.length, clientPackage);
	       for (LicenseClient client : clients) {
	    	   if(LicenseLog.infoEnabled) {
		    	   LicenseLog.info("Check license with client["+client.packageName+"]", LicenseChecker.class);
	    	   }
	           client.startLicenseCheck(this.context, this.packageName, verifier, responseHandler);
	       }
	   }
	}

	// 距上次訂閱檢查超過一天才需要再檢查
	final boolean isSubscribeCheckDue() {
		// The stored value is the epoch milliseconds written by recordSubscribeCheck, and a
		// missing value means a check is due. With a stored time T, a check is due once now is
		// greater than T + 86,400,000, that is, strictly more than 24 hours later. A stored string
		// that is not a number makes parseLong throw.
		String key = cache.getString(CHECK_SUBSCRIBE_PASS_TIME_KEY, null);
		boolean needCheck = true;
		if (key != null) {
			needCheck = System.currentTimeMillis() - 86400000 > Long
					.parseLong(key);
			if (LicenseLog.debugEnabled) {
				LicenseLog.debug("Need Subscribe Check: " + needCheck,
						LicenseChecker.class);
			}
		}
		return needCheck;
	}

	final void recordSubscribeCheck() {
		// Stores the current time as a decimal string and commits right away, so the next
		// isSubscribeCheckDue sees it.
		String key = System.currentTimeMillis() + "";
		cache.putString(CHECK_SUBSCRIBE_PASS_TIME_KEY, key);
		cache.commit();
	}
	
	final void notifyAppUse() {
		// Goes to any receiver registered for this action; this app's package name is the only
		// extra.
		Intent intent = new Intent("net.fet.android.licensing.ACTION.APP_USE_ALLOLW");
		intent.putExtra("package_name", this.packageName);
		context.sendBroadcast(intent);
	}

	/**
	 * Quitting the looper ends the background thread. Queued checks and pending callbacks are
	 * dropped from this checker's collections.
	 */
	public synchronized void shutdown() {
		handler.getLooper().quit();
		pendingCallbacks.clear();
		pendingChecks.clear();
	}

	public synchronized void checkLicense(ResultCallback callback) {
	   // A null client package makes verifyPurchases pass without looking at in-app purchases, so
	   // only the app license itself is verified.
	   checkLicenseForPurchase(null, callback);
	}

	public synchronized void checkLicenseForPurchase(String clientPackage, ResultCallback callback) {
	   // When enforceClientUpgrade returns true, nothing is queued or dispatched; that method has
	   // received the callback.
	   if (ClientUtils.enforceClientUpgrade(this.context, callback))
	       return;

	   LicenseVerifier verifier = new LicenseVerifier(this.publicKey, this.deviceId,
	           this.packageName, this.versionCode, clientPackage, callback);

	   // This method is synchronized and drains the queue itself, so the queue normally holds only
	   // the verifier offered here.
	   pendingChecks.offer(verifier);
	   processQueue();
	}

}
