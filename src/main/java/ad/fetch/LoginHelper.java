/*
 * Builds the intent for the store's login activity after checkValidAm passes with request code 11.
 * Its NoCursorException or InvalidSignatureException go straight to the caller, who also decides
 * when to start the returned intent.
 */
package ad.fetch;

import app.license.error.InvalidSignatureException;
import app.license.error.NoCursorException;
import ads.util.MiscUtility;
import ads.util.SdkLog;

import android.content.Context;
import android.content.Intent;

public class LoginHelper
{
  private static final String logTag;
  private static final int loginRequestCode;
  
  static
  {
    logTag = "UserService";
    loginRequestCode = 11;
  }

  public static Intent getLoginIntent(Context paramContext)
    throws InvalidSignatureException, NoCursorException
  {
    if (AdConfig.DEBUG_LOG) {
      SdkLog.logDebug(logTag, "getLoginIntent()");
    }
    MiscUtility.checkValidAm(paramContext, loginRequestCode);
    
    Intent localIntent = new Intent();
    localIntent.setClassName(AdConfig.STORE_PACKAGE, AdConfig.LOGIN_ACTIVITY);
    localIntent.setAction(AdConfig.ACTION_LOGIN);
    
    return localIntent;
  }
}
