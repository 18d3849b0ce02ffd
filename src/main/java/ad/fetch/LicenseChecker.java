/*
 * Starts each licence check on its own thread and keeps it in tasks until removeTask drops it.
 * Each check carries an ExpiryTask, which startTimeout posts to the main-thread handler and
 * removeTask cancels, so the expiry runs on the main thread unless the check is removed first.
 * hasValidLicense is a separate static test of the extras a licence activity returns: signature
 * first, then the licence's own fields.
 */
package ad.fetch;

import app.ad.ui.LicenseContract;
import app.ad.ui.LicenseInfo;
import app.ad.ui.LicenseResultListener;
import ads.util.MiscUtility;
import ads.util.SdkLog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Checks this app's licence with the store app in the background. Results and timeouts reach the
 * listener on the main thread.
 */
public class LicenseChecker
{
    static final String logTag = "LicenseChecker";
    static final String TAG = logTag;
    static final int requestCode = 12;
    private static final long timeoutMillis = 10000L;

    final Handler handler;
    final Context context;
    final String packageName;
    /**
     * Checks started and not yet answered.
     */
    final Set tasks = Collections.synchronizedSet(new HashSet());


    public LicenseChecker(Context context)
    {
        this.context = context;
        this.packageName = context.getPackageName();
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Checks the licence of this app. With checkNetwork, a device without a data network counts as
     * validated.
     */
    public void checkLicense(boolean checkNetwork, LicenseResultListener listener)
    {
        if (AdConfig.DEBUG_LOG) {
            SdkLog.logDebug(logTag, "checkLicense()");
        }
        LicenseCheckRunnable task = new LicenseCheckRunnable(this, packageName, checkNetwork, listener);
        task.callback = new ExpiryTask(this, task);
        // Registered before the thread starts, so a removeTask made from that thread finds the
        // task in the set.
        tasks.add(task);
        new Thread(task, logTag).start();
    }

    void startTimeout(ExpiryTask expiry)
    {
        // The delay counts from this call, not from checkLicense: 10000 ms means the expiry runs
        // on the main looper ten seconds later.
        handler.postDelayed(expiry, timeoutMillis);
    }

    void removeTask(Runnable task)
    {
        tasks.remove(task);
        // Only a LicenseCheckRunnable has a pending expiry to cancel; for any other Runnable just
        // the set entry is removed.
        if (task instanceof LicenseCheckRunnable) {
            handler.removeCallbacks(((LicenseCheckRunnable) task).callback);
        }
    }

    /**
     * True if the extras returned by the store's licence activity hold a licence for this app
     * whose signature verifies with the store's key.
     */
    public static boolean hasValidLicense(Context context, Bundle extras)
    {
        if (context == null) {
            throw new IllegalArgumentException();
        }
        if (extras == null) {
            return false;
        }
        String data = extras.getString(LicenseContract.DATA_COLUMN);
        String signature = extras.getString(LicenseContract.SIGNATURE_COLUMN);
        String imei = extras.getString(LicenseContract.IMEI_COLUMN);
        // data is tested for null first, so data.getBytes() is not reached on null; the hex
        // signature is turned into bytes and verified over data's bytes in the platform's default
        // charset.
        if (data == null || signature == null
            || !MiscUtility.verifyDsaSignature(AdConfig.PUBLIC_KEY, MiscUtility.hexStringToByteArray2(signature), data.getBytes())) {
            return false;
        }
        LicenseInfo info = new LicenseInfo();
        // Parsing must succeed before isValid3 compares the licence with this app's package name,
        // the imei taken from the extras, which may be null, and the default licence type.
        return info.parse3(data) && info.isValid3(context.getPackageName(), imei, LicenseInfo.DEFAULT_LICENSE_TYPE);
    }
}
