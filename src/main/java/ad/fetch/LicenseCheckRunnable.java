/*
 * Runs a license check for the owning LicenseChecker and reports the outcome through that
 * checker's handler instead of returning it. run first arms the owner's timeout with the
 * ExpiryTask held in callback. It then checks the store component, optionally the data network,
 * and finally the stored license entries against LicenseUtils.lastImei. Every normal return and
 * both caught exceptions end in one postResult call.
 */
package ad.fetch;

import app.license.error.InvalidSignatureException;
import app.license.error.NoCursorException;
import app.ad.ui.LicenseListener;
import app.ad.ui.LicenseUtils;
import ads.util.MiscUtility;
import ads.util.SdkLog;

import android.os.Handler;

import java.util.ArrayList;

class LicenseCheckRunnable
implements Runnable
{
  public String packageName;
  public boolean checkExisting;
  public LicenseListener licenseVerifier;
  public ExpiryTask callback;
  final LicenseChecker owner;
  
  public LicenseCheckRunnable(LicenseChecker checker, String packageName, boolean paramBoolean, LicenseListener licenseVerifier)
  {
    owner = checker;
    this.packageName = packageName;
    checkExisting = paramBoolean;
    this.licenseVerifier = licenseVerifier;
  }
  
  /**
   * Wraps the outcome in a CallbackTask and posts it to owner.handler, so the listener is never
   * called from the thread running this check.
   */
  private void postResult(boolean paramBoolean1, int paramInt, boolean cancellationExists)
  {
    Handler localHandler = owner.handler;
    Runnable localRunnable = new CallbackTask(this, paramBoolean1, cancellationExists, paramInt);
    localHandler.post(localRunnable);
  }
  
  @Override
  public void run()
  {
    owner.startTimeout(callback);
    try
    {
      MiscUtility.checkValidAm(owner.context, LicenseChecker.requestCode);
      if (checkExisting)
      {
        String str = LicenseUtils.getDataNetwork2(owner.context);
        // With checkExisting set, a missing, empty or "NONE" network name gets the same arguments
        // as a verified license, so no license lookup happens without a network.
        if ((str == null) || (str.length() <= 0) || (str.equals("NONE")))
        {
          postResult(false, 0, true);
          return;
        }
      }
      ArrayList localArrayList = LicenseUtils.getLicenseInfoByKey(owner.context, owner.packageName, 0);
      boolean bool = localArrayList.size() > 0;
      if (bool)
      {
        String imei;
        // Reads lastImei while holding the LicenseUtils class lock, the same lock
        // checkValidLicense2 takes for this read.
        synchronized (LicenseUtils.class)
        {
          imei = LicenseUtils.lastImei;
        }
        if ((imei != null) && (imei.length() > 0))
        {
          bool = LicenseUtils.verifyLicense2(owner.packageName, imei, localArrayList);
          if (bool)
          {
            postResult(false, 0, true);
          }
          else
          {
            postResult(false, 0, false);
          }
        }
        else
        {
          // Entries exist but no lastImei value is available, so no verification is possible; this
          // is reported as error code 4.
          postResult(true, 4, false);
        }
      }
      else
      {
        postResult(false, 0, false);
      }
    }
    catch (NoCursorException localNoCursorException)
    {
      if (AdConfig.ERROR_LOG) {
        SdkLog.logError(LicenseChecker.logTag, localNoCursorException.toString());
      }
      // Codes 2 and 3 match the status codes StoreServiceConnection reports for these same two
      // exceptions.
      postResult(true, 2, false);
    }
    catch (InvalidSignatureException localInvalidSignatureException)
    {
      if (AdConfig.ERROR_LOG) {
        SdkLog.logError(LicenseChecker.logTag, localInvalidSignatureException.toString());
      }
      postResult(true, 3, false);
    }
  }
}
