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
	private Dialog currentDialog;
	private Intent launchIntent;
	private static final int resultRequestCode = 1;
	private static final int validLicenseRequestCode;
	static final String logTag;
	
	static
	{
		validLicenseRequestCode = 10;
		logTag = "ForwardActivity";
	}
	
	private static Dialog showAlertDialog2(Activity paramActivity, String paramString1, String paramString2, String paramString3, String paramString4, DialogInterface.OnClickListener paramOnClickListener1, DialogInterface.OnClickListener paramOnClickListener2)
	{
		if (AdConfig.DEBUG_LOG) {
			SdkLog.logDebug(logTag, "showAlertDialog()");
		}
	    AlertDialog.Builder localBuilder = new AlertDialog.Builder(paramActivity);
	    
	    localBuilder.setTitle(paramString1);
	    localBuilder.setMessage(paramString2);
	    if ((paramOnClickListener1 != null) && (paramString3 != null) && (paramString3.length() > 0)) {
		      localBuilder.setPositiveButton(paramString3, paramOnClickListener1);
		}
	    if ((paramOnClickListener2 != null) && (paramString4 != null) && (paramString4.length() > 0)) {
		      localBuilder.setNegativeButton(paramString4, paramOnClickListener2);
		}
	    localBuilder.setOnCancelListener(new CancelListener(paramActivity));
	    
	    Dialog localDialog = localBuilder.create();
	    localDialog.show();
	    
	    return localDialog;
	 }
	
	public static void startUpdateAMActivity2(Activity paramActivity)
	{
	    if (AdConfig.DEBUG_LOG) {
	    	SdkLog.logDebug(logTag, "startUpdateAMActivity()");
	    }
	    Intent localIntent = new Intent();
	    
	    localIntent.setClassName(AdConfig.STORE_PACKAGE, AdConfig.UPDATE_ACTIVITY);
	    localIntent.setAction(AdConfig.ACTION_UPDATE);
	    localIntent.putExtra(AdConfig.EXTRA_API_VERSION, AdConfig.API_VERSION);
	    try
	    {
	      paramActivity.startActivity(localIntent);
	      paramActivity.finish();
	    }
	    catch (ActivityNotFoundException localActivityNotFoundException)
	    {
	      if (AdConfig.ERROR_LOG) {
	    	SdkLog.logError(logTag, localActivityNotFoundException.toString());
	      }
	      showHAMNotFoundAlertDialog2(paramActivity);
	    }
	}
	
	public static void startAMLicenseActivity2(Activity paramActivity, int paramInt)
	{
	    if (AdConfig.DEBUG_LOG) {
	    	SdkLog.logDebug(logTag, "startAMLicenseActivity()");
	    }
	    Intent localIntent = new Intent();
	    
	    localIntent.setClassName(AdConfig.STORE_PACKAGE, AdConfig.LICENSE_ACTIVITY);
	    localIntent.setAction(AdConfig.ACTION_LICENSE);
	    localIntent.putExtra(AdConfig.EXTRA_PACKAGE_NAME, paramActivity.getPackageName());
	    localIntent.putExtra(AdConfig.EXTRA_API_VERSION, AdConfig.API_VERSION);
	    localIntent.putExtra(AdConfig.EXTRA_MODE, paramInt);
	    try
	    {
	      paramActivity.startActivityForResult(localIntent, 1);
	    }
	    catch (ActivityNotFoundException localActivityNotFoundException)
	    {
	      if (AdConfig.ERROR_LOG) {
	    	SdkLog.logError(logTag, localActivityNotFoundException.toString());
	      }
	      showHAMNotFoundAlertDialog2(paramActivity);
	    }
	}
	
	private static void feedbackAppLaunch2(Activity paramActivity)
	{
		if (AdConfig.DEBUG_LOG) {
			SdkLog.logDebug(logTag, "feedbackAppLaunch()");
		}
	    Intent localIntent = new Intent();
	    
	    localIntent.setClassName(AdConfig.STORE_PACKAGE, AdConfig.LAUNCH_RECEIVER);
	    localIntent.setAction(AdConfig.ACTION_APP_LAUNCH);
	    localIntent.putExtra(AdConfig.EXTRA_PACKAGE_NAME, paramActivity.getPackageName());
	    
	    paramActivity.sendBroadcast(localIntent);
	}
	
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
	
	private static Dialog showHAMNotFoundAlertDialog2(Activity paramActivity)
	{
	if (AdConfig.DEBUG_LOG) {
		SdkLog.logDebug(logTag, "showHAMNotFoundAlertDialog()");
	}
	DialogInterface.OnClickListener local4 = new ContinueListener(paramActivity);
	DialogInterface.OnClickListener local5 = new ExitListener(paramActivity);
	  
	ResourceBundle localResourceBundle = ResourceBundle.getBundle("ui");
	String title = localResourceBundle.getString("AM_NOT_FOUND_ALERT_TITLE");
	String message = localResourceBundle.getString("AM_NOT_FOUND_ALERT_MESSAGE");
	String positiveButton = localResourceBundle.getString("CONTINUE");
	String negativeButton = localResourceBundle.getString("EXIT");
	    
	Dialog localDialog = showAlertDialog2(paramActivity, title, message, positiveButton, negativeButton, local4, local5);
	    
	return localDialog;
	}
	
	private static Dialog showSoftwareErrorAlertDialog2(Activity paramActivity)
	{
	    if (AdConfig.DEBUG_LOG) {
	    	SdkLog.logDebug(logTag, "showSoftwareErrorAlertDialog()");
	    }
	    DialogInterface.OnClickListener local5 = new SoftwareErrorExitListener(paramActivity);
	    
	    ResourceBundle localResourceBundle = ResourceBundle.getBundle("ui");
	    String title = localResourceBundle.getString("SOFTWARE_ERROR_ALERT_TITLE");
	    String str2 = localResourceBundle.getString("SOFTWARE_ERROR_ALERT_MESSAGE");
	    String positiveButton = null;
	    String negativeButton = localResourceBundle.getString("EXIT");
	    
	    Dialog localDialog = showAlertDialog2(paramActivity, title, str2, positiveButton, negativeButton, null, local5);
	    return localDialog;
	 }
	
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
	
	private static Dialog showNoIMEIAlertDialog2(Activity paramActivity)
	{
	    if (AdConfig.DEBUG_LOG) {
	    	SdkLog.logDebug(logTag, "showNoIMEIAlertDialog()");
	    }
	    DialogInterface.OnClickListener local7 = new WifiSettingsListener(paramActivity);
	    DialogInterface.OnClickListener local8 = new WifiExitListener(paramActivity);
	    
	    ResourceBundle localResourceBundle = ResourceBundle.getBundle("ui");
	    String title = localResourceBundle.getString("NO_UUID_ALERT_TITLE");
	    String str2 = localResourceBundle.getString("NO_UUID_ALERT_MESSAGE");
	    String positiveButton = localResourceBundle.getString("TURN_ON_WIFI");
	    String negativeButton  = localResourceBundle.getString("EXIT");
	    
	    Dialog localDialog = showAlertDialog2(paramActivity, title, str2, positiveButton, negativeButton, local7, local8);
	    return localDialog;
	 }
	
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
	      checkValidLicense2(this, 0);
	      feedbackAppLaunch2(this);
	      startMainActivity2();
	      finish();
	    }
	    catch (NoCursorException localNoCursorException)
	    {
	      Activity localActivity3 = this;
	      currentDialog = showHAMNotFoundAlertDialog2(localActivity3);
	    }
	    catch (ExpiredLicenseException localExpiredLicenseException)
	    {
	      Activity localActivity2 = this;
	      startAMLicenseActivity2(localActivity2, 0);
	    }
	    catch (InvalidSignatureException localInvalidSignatureException)
	    {
	      Activity localActivity0 = this;
	      startUpdateAMActivity2(localActivity0);
	    }
	    catch (InvalidLicenseTypeException localInvalidLicenseTypeException)
	    {
	      currentDialog = showNoIMEIAlertDialog2(this);
	    }
	    catch (Exception localException)
	    {
	      if (AdConfig.ERROR_LOG) {
		        SdkLog.logError(logTag,  localException.toString());
		      }
	      currentDialog = showSoftwareErrorAlertDialog2(this);
	    }
	}
	
	public abstract Class getMainActivityClass();
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    if (AdConfig.DEBUG_LOG) {
	    	SdkLog.logDebug(logTag,  "onActivityResult()");
	    }
	    if ((requestCode == 1) && 
	      ((data == null) || (!LicenseChecker.hasValidLicense(this, data.getExtras())))) {
	        finish();
	      }
	}
	
	@Override
	public final void onCreate(Bundle paramBundle)
	{
	    if (AdConfig.DEBUG_LOG) {
	    	SdkLog.logDebug(logTag,  "onCreate()");
	    }
	    super.onCreate(paramBundle);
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
	public final void onNewIntent(Intent paramIntent)
	{
	    if (AdConfig.DEBUG_LOG) {
	    	SdkLog.logDebug(logTag,  "onNewIntent()");
	    }
	    super.onNewIntent(paramIntent);
	    launchIntent = paramIntent;
	}
	
	@Override
	public final void onPause()
	{
	    if (AdConfig.DEBUG_LOG) {
	    	SdkLog.logDebug(logTag,  "onPause()");
	    }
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
	    if ((currentDialog != null) && (currentDialog.isShowing())) {
	      currentDialog.dismiss();
	    }
	    currentDialog = null;
	    super.onResume();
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
