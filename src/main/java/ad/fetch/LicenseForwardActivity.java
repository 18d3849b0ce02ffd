/*
 * Gate activity that must pass a license check before handing control to the subclass's main
 * activity. Every onResume dismisses any dialog and calls acquireValidLicense2, which checks the
 * launch mode, the store component and the stored license. On success it broadcasts an app-launch
 * notice, starts getMainActivityClass with the action, extras and data of the latest launch
 * intent, and finishes. Each failure leads to a dialog kept in currentDialog, to the store's
 * license or update activity, or to finishing. The lifecycle methods are final, so subclasses
 * supply the main class and may override isLicenseCheckRequired.
 */
package ad.fetch;

import app.license.error.ExpiredLicenseException;
import app.license.error.InvalidLicenseTypeException;
import app.license.error.InvalidSignatureException;
import app.license.error.LicenseException;
import app.license.error.MissingDataException;
import app.license.error.NoCursorException;
import app.ad.ui.LicenseUtils;
import ads.util.MiscUtility;
import ads.util.SdkLog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.ResourceBundle;

public abstract class LicenseForwardActivity extends Activity
{
	/**
	 * Dialog now on screen, if any; onPause and onResume dismiss and clear it, so a dialog never
	 * outlives a pause or stacks up when the check runs again.
	 */
	private Dialog currentDialog;
	/**
	 * Intent that started this activity or was last delivered to it; startMainActivity2 copies its
	 * action, extras and data.
	 */
	private Intent launchIntent;
	/**
	 * Request code for the store's license activity; onActivityResult compares against the literal
	 * 1, so both must change together.
	 */
	private static final int resultRequestCode = 1;
	/**
	 * Passed to MiscUtility.checkValidAm; LoginHelper and StoreServiceConnection pass their own
	 * values, 11 and 13.
	 */
	private static final int validLicenseRequestCode;
	static final String logTag;
	
	static
	{
		validLicenseRequestCode = 10;
		logTag = "ForwardActivity";
	}
	
	/**
	 * Adds a button only when its label is non-empty and its listener is non-null, so passing null
	 * for either leaves that button out. Cancelling is handled by a CancelListener. The shown
	 * dialog is returned so the caller can store it and dismiss it later.
	 */
	private static Dialog showAlertDialog(Activity activity, String title, String message, String positiveButton, String negativeButton, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener)
	{
		if (AdConfig.DEBUG_LOG) {
			SdkLog.logDebug(logTag, "showAlertDialog()");
		}
	    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	    
	    builder.setTitle(title);
	    builder.setMessage(message);
	    if ((positiveListener != null) && (positiveButton != null) && (positiveButton.length() > 0)) {
		      builder.setPositiveButton(positiveButton, positiveListener);
		}
	    if ((negativeListener != null) && (negativeButton != null) && (negativeButton.length() > 0)) {
		      builder.setNegativeButton(negativeButton, negativeListener);
		}
	    builder.setOnCancelListener(new CancelListener(activity));
	    
	    Dialog dialog = builder.create();
	    dialog.show();
	    
	    return dialog;
	 }
	
	/**
	 * Opens the store's update activity and finishes this one, so the user returns by launching
	 * the app again. If the store activity cannot be resolved, the not-found dialog is shown
	 * instead and this activity stays open.
	 */
	public static void startUpdateAMActivity2(Activity activity)
	{
	    if (AdConfig.DEBUG_LOG) {
	    	SdkLog.logDebug(logTag, "startUpdateAMActivity()");
	    }
	    Intent intent = new Intent();
	    
	    intent.setClassName(AdConfig.STORE_PACKAGE, AdConfig.UPDATE_ACTIVITY);
	    intent.setAction(AdConfig.ACTION_UPDATE);
	    intent.putExtra(AdConfig.EXTRA_API_VERSION, AdConfig.API_VERSION);
	    try
	    {
	      activity.startActivity(intent);
	      activity.finish();
	    }
	    catch (ActivityNotFoundException localActivityNotFoundException)
	    {
	      if (AdConfig.ERROR_LOG) {
	    	SdkLog.logError(logTag, localActivityNotFoundException.toString());
	      }
	      showHAMNotFoundAlertDialog2(activity);
	    }
	}
	
	/**
	 * Opens the store's license activity for a result under resultRequestCode without finishing;
	 * onActivityResult then decides whether to close. The mode travels as EXTRA_MODE;
	 * acquireValidLicense2 always passes 0.
	 */
	public static void startAMLicenseActivity2(Activity activity, int mode)
	{
	    if (AdConfig.DEBUG_LOG) {
	    	SdkLog.logDebug(logTag, "startAMLicenseActivity()");
	    }
	    Intent intent = new Intent();
	    
	    intent.setClassName(AdConfig.STORE_PACKAGE, AdConfig.LICENSE_ACTIVITY);
	    intent.setAction(AdConfig.ACTION_LICENSE);
	    intent.putExtra(AdConfig.EXTRA_PACKAGE_NAME, activity.getPackageName());
	    intent.putExtra(AdConfig.EXTRA_API_VERSION, AdConfig.API_VERSION);
	    intent.putExtra(AdConfig.EXTRA_MODE, mode);
	    try
	    {
	      activity.startActivityForResult(intent, resultRequestCode);
	    }
	    catch (ActivityNotFoundException localActivityNotFoundException)
	    {
	      if (AdConfig.ERROR_LOG) {
	    	SdkLog.logError(logTag, localActivityNotFoundException.toString());
	      }
	      showHAMNotFoundAlertDialog2(activity);
	    }
	}
	
	/**
	 * Broadcasts an app-launch notice carrying this package name to the store's receiver;
	 * acquireValidLicense2 sends it only after the license check passed.
	 */
	private static void feedbackAppLaunch2(Activity activity)
	{
		if (AdConfig.DEBUG_LOG) {
			SdkLog.logDebug(logTag, "feedbackAppLaunch()");
		}
	    Intent intent = new Intent();
	    
	    intent.setClassName(AdConfig.STORE_PACKAGE, AdConfig.LAUNCH_RECEIVER);
	    intent.setAction(AdConfig.ACTION_APP_LAUNCH);
	    intent.putExtra(AdConfig.EXTRA_PACKAGE_NAME, activity.getPackageName());
	    
	    activity.sendBroadcast(intent);
	}
	
	/**
	 * Reports failure by throwing instead of returning a status. No entries for this package, or
	 * entries that verifyLicense2 rejects, give ExpiredLicenseException; entries with a null or
	 * empty lastImei give InvalidLicenseTypeException. It returns normally only when
	 * verifyLicense2 accepts.
	 */
	public static void checkValidLicense2(Activity paramActivity, int paramInt)
	 throws ExpiredLicenseException, InvalidLicenseTypeException, NoCursorException
	{
		if (AdConfig.DEBUG_LOG) {
			SdkLog.logDebug(logTag, "checkValidLicense()");
		}
	    String str2 = paramActivity.getPackageName();
	    ArrayList localArrayList = LicenseUtils.getLicenseInfoByKey(paramActivity, str2, paramInt);
	    boolean bool = localArrayList.size() > 0;
	    if (bool)
	    {
	      String str1;
	      synchronized (LicenseUtils.class)
	      {
	        str1 = LicenseUtils.lastImei;
	      }
	      if ((str1 != null) && (str1.length() > 0))
	      {
	        bool = LicenseUtils.verifyLicense2(str2, str1, localArrayList);
	        // A rejected license leaves this block and reaches the ExpiredLicenseException below.
	        if (bool)
	        	return;
	      }
	      else
	      {
	        throw new InvalidLicenseTypeException();
	      }
	    }
	    throw new ExpiredLicenseException();
	}
	
	/**
	 * Offers Continue or Exit through ContinueListener and ExitListener. All strings come from the
	 * "ui" resource bundle, and ResourceBundle.getString throws MissingResourceException for an
	 * absent key.
	 */
	private static Dialog showHAMNotFoundAlertDialog2(Activity activity)
	{
	if (AdConfig.DEBUG_LOG) {
		SdkLog.logDebug(logTag, "showHAMNotFoundAlertDialog()");
	}
	DialogInterface.OnClickListener continueListener = new ContinueListener(activity);
	DialogInterface.OnClickListener exitListener = new ExitListener(activity);
	  
	ResourceBundle localResourceBundle = ResourceBundle.getBundle("ui");
	String title = localResourceBundle.getString("AM_NOT_FOUND_ALERT_TITLE");
	String message = localResourceBundle.getString("AM_NOT_FOUND_ALERT_MESSAGE");
	String positiveButton = localResourceBundle.getString("CONTINUE");
	String negativeButton = localResourceBundle.getString("EXIT");
	    
	return showAlertDialog(activity, title, message, positiveButton, negativeButton, continueListener, exitListener);
	}
	
	/**
	 * Has only an Exit button: the positive label and listener are null, so showAlertDialog leaves
	 * the positive button out.
	 */
	private static Dialog showSoftwareErrorAlertDialog2(Activity activity)
	{
	    if (AdConfig.DEBUG_LOG) {
	    	SdkLog.logDebug(logTag, "showSoftwareErrorAlertDialog()");
	    }
	    DialogInterface.OnClickListener exitListener = new SoftwareErrorExitListener(activity);
	    
	    ResourceBundle localResourceBundle = ResourceBundle.getBundle("ui");
	    String title = localResourceBundle.getString("SOFTWARE_ERROR_ALERT_TITLE");
	    String message = localResourceBundle.getString("SOFTWARE_ERROR_ALERT_MESSAGE");
	    String positiveButton = null;
	    String negativeButton = localResourceBundle.getString("EXIT");
	    
	    return showAlertDialog(activity, title, message, positiveButton, negativeButton, null, exitListener);
	 }
	
	/**
	 * With no stored launch intent, the main activity is started with a bare intent. Finishing
	 * this activity is left to the caller.
	 */
	private void startMainActivity2()
	{
	    if (AdConfig.DEBUG_LOG) {
	    	SdkLog.logDebug(logTag, "startMainActivity()");
	    }
	    Class localClass = getMainActivityClass();
	    
	    Intent localIntent = new Intent();
	    localIntent.setClass(this, localClass);
	    if (launchIntent != null)
	    {
	      localIntent.setAction(launchIntent.getAction());
	      localIntent.putExtras(launchIntent);
	      localIntent.setData(launchIntent.getData());
	    }
	    startActivity(localIntent);
	 }
	
	/**
	 * Shown when license entries exist but no lastImei value is available; offers to open Wi-Fi
	 * settings through WifiSettingsListener or to exit.
	 */
	private static Dialog showNoIMEIAlertDialog2(Activity activity)
	{
	    if (AdConfig.DEBUG_LOG) {
	    	SdkLog.logDebug(logTag, "showNoIMEIAlertDialog()");
	    }
	    DialogInterface.OnClickListener wifiSettingsListener = new WifiSettingsListener(activity);
	    DialogInterface.OnClickListener exitListener = new WifiExitListener(activity);
	    
	    ResourceBundle localResourceBundle = ResourceBundle.getBundle("ui");
	    String title = localResourceBundle.getString("NO_UUID_ALERT_TITLE");
	    String message = localResourceBundle.getString("NO_UUID_ALERT_MESSAGE");
	    String positiveButton = localResourceBundle.getString("TURN_ON_WIFI");
	    String negativeButton  = localResourceBundle.getString("EXIT");
	    
	    return showAlertDialog(activity, title, message, positiveButton, negativeButton, wifiSettingsListener, exitListener);
	 }
	
	/**
	 * Always false here, so the data-network shortcut in acquireValidLicense2 is skipped unless a
	 * subclass overrides this.
	 */
	public boolean isLicenseCheckRequired()
	{
	    boolean bool = false;
	    return bool;
	}
	
	private void acquireValidLicense2()
	{
	    if (AdConfig.DEBUG_LOG) {
	    	SdkLog.logDebug(logTag, "acquireValidLicense()");
	    }
	    int i;
	    try
	    {
	      // Any launch mode other than 0, and any exception while reading it, ends in the
	      // software-error dialog before the license check. Example: mode 2 throws
	      // LicenseException with "LaunchMode=2 is not allowed", which the catch just below turns
	      // into that dialog.
	      i = MiscUtility.getLaunchMode3(this);
	      if (i != 0) {
	        throw new LicenseException("LaunchMode=" + i + " is not allowed");
	      }
	    }
	    catch (Exception localException1)
	    {
	      if (AdConfig.ERROR_LOG) {
	    	SdkLog.logError(logTag,  localException1.toString());
	      }
	      currentDialog = showSoftwareErrorAlertDialog2(this);
	      return;
	    }
	    try
	    {
	      Context localContext2 = this;
	      int j = validLicenseRequestCode;
	      // checkValidAm can throw NoCursorException or InvalidSignatureException, both handled by
	      // the catch blocks below.
	      MiscUtility.checkValidAm(localContext2, j);
	      
	      boolean bool = isLicenseCheckRequired();
	      if (bool)
	      {
	        // Without a data network the license cannot be checked, so the app starts directly.
	        String  str1 = LicenseUtils.getDataNetwork2(this);
	        if ((str1 == null) || (str1.length() <= 0) || (str1.equals("NONE")))
	        {
	          startMainActivity2();
	          finish();
	          return;
	        }
	      }
	      // The launch notice and the main activity start happen only after checkValidLicense2
	      // returned without throwing; moving them earlier would launch the app without a valid
	      // license.
	      checkValidLicense2(this, 0);
	      feedbackAppLaunch2(this);
	      startMainActivity2();
	      finish();
	    }
	    catch (NoCursorException localNoCursorException)
	    {
	      // The store component could not be queried, so the not-found dialog offers Continue or
	      // Exit.
	      Activity localActivity3 = this;
	      currentDialog = showHAMNotFoundAlertDialog2(localActivity3);
	    }
	    catch (ExpiredLicenseException localExpiredLicenseException)
	    {
	      Activity localActivity2 = this;
	      // Expired or rejected license: the store's license activity opens, and its result is
	      // handled in onActivityResult.
	      startAMLicenseActivity2(localActivity2, 0);
	    }
	    catch (InvalidSignatureException localInvalidSignatureException)
	    {
	      Activity localActivity0 = this;
	      // A signature failure sends the user to the store's update activity, which also finishes
	      // this activity.
	      startUpdateAMActivity2(localActivity0);
	    }
	    catch (InvalidLicenseTypeException localInvalidLicenseTypeException)
	    {
	      // Entries exist but no lastImei value was available.
	      currentDialog = showNoIMEIAlertDialog2(this);
	    }
	    catch (Exception localException)
	    {
	      if (AdConfig.ERROR_LOG) {
		        SdkLog.logError(logTag,  localException.toString());
		      }
	      // Any other failure, including unchecked exceptions from the calls above, ends in the
	      // software-error dialog.
	      currentDialog = showSoftwareErrorAlertDialog2(this);
	    }
	}
	
	/**
	 * Main activity class that receives control after a passed check; startMainActivity2 uses it
	 * as the target of the forwarded intent.
	 */
	public abstract Class getMainActivityClass();
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    if (AdConfig.DEBUG_LOG) {
	    	SdkLog.logDebug(logTag,  "onActivityResult()");
	    }
	    // Only the license request is handled. A missing result intent, or extras that
	    // LicenseChecker.hasValidLicense rejects, finish the activity; otherwise nothing happens
	    // here, and the onResume that follows repeats the full check.
	    if ((requestCode == 1) && 
	      ((data == null) || (!LicenseChecker.hasValidLicense(this, data.getExtras())))) {
	        finish();
	      }
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
	    if (AdConfig.DEBUG_LOG) {
	    	SdkLog.logDebug(logTag,  "onCreate()");
	    }
	    super.onCreate(savedInstanceState);
	    // Stored so startMainActivity2 can forward the launch action, extras and data to the main
	    // activity.
	    launchIntent = getIntent();
	    if (AdConfig.VERBOSE_LOG)
	    {
	      SdkLog.logVerbose(logTag,  "Action=" + launchIntent.getAction());
	      SdkLog.logVerbose(logTag,  "Data=" + launchIntent.getData());
	    }
	}
	
	@Override
	public final void onDestroy()
	{
	    if (AdConfig.DEBUG_LOG) {
	    	SdkLog.logDebug(logTag,  "onDestroy()");
	    }
	    super.onDestroy();
	}
	
	@Override
	public final void onNewIntent(Intent intent)
	{
	    if (AdConfig.DEBUG_LOG) {
	    	SdkLog.logDebug(logTag,  "onNewIntent()");
	    }
	    super.onNewIntent(intent);
	    // Replaces the stored intent so the next forward carries the newest action, extras and
	    // data rather than those of the first launch.
	    launchIntent = intent;
	}
	
	@Override
	public final void onPause()
	{
	    if (AdConfig.DEBUG_LOG) {
	    	SdkLog.logDebug(logTag,  "onPause()");
	    }
	    // The dialog is dismissed on pause so it does not leak past the visible lifetime of the
	    // activity.
	    if ((currentDialog != null) && (currentDialog.isShowing())) {
	      currentDialog.dismiss();
	    }
	    currentDialog = null;
	    super.onPause();
	}
	
	@Override
	public final void onRestart()
	{
	    if (AdConfig.DEBUG_LOG) {
	    	SdkLog.logDebug(logTag,  "onRestart()");
	    }
	    super.onRestart();
	}
	
	@Override
	public final void onResume()
	{
	    if (AdConfig.DEBUG_LOG) {
	    	SdkLog.logDebug(logTag,  "onResume()");
	    }
	    // Dismisses a dialog left from an earlier check before running it again, so returning from
	    // a store screen or from settings never stacks dialogs.
	    if ((currentDialog != null) && (currentDialog.isShowing())) {
	      currentDialog.dismiss();
	    }
	    currentDialog = null;
	    super.onResume();
	    // The check runs on every resume, so coming back from the license, update or Wi-Fi
	    // settings screens retries it.
	    acquireValidLicense2();
	}
	
	@Override
	public final void onStart()
	{
	    if (AdConfig.DEBUG_LOG) {
	    	SdkLog.logDebug(logTag,  "onStart()");
	    }
	    super.onStart();
	}
	
	@Override
	public final void onStop()
	{
	    if (AdConfig.DEBUG_LOG) {
	    	SdkLog.logDebug(logTag,  "onStop()");
	    }
	    super.onStop();
	}
}
