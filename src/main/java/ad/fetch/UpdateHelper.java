/*
 * Builds store links without starting anything: an intent for the store's update activity and a
 * download URL that describes this device. The caller decides how to use either result.
 */
package ad.fetch;

import ads.util.MiscUtility;
import ads.util.SdkLog;

import android.content.Context;
import android.content.Intent;

import java.net.URLEncoder;

public class UpdateHelper
{
  private static final String logTag;
  
  static
  {
    logTag = "SDKService";
  }
  
  /**
   * Unlike startUpdateAMActivity2, this adds the package name and mode 0 and leaves starting the
   * intent to the caller.
   */
  public static Intent getUpdateAMIntent(Context context)
  {
    if (AdConfig.DEBUG_LOG) {
      SdkLog.logDebug(logTag, "getUpdateAMIntent()");
    }
    Intent intent = new Intent();
    
    intent.setClassName(AdConfig.STORE_PACKAGE, AdConfig.UPDATE_ACTIVITY);
    intent.setAction(AdConfig.ACTION_UPDATE);
    intent.putExtra(AdConfig.EXTRA_PACKAGE_NAME, context.getPackageName());
    intent.putExtra(AdConfig.EXTRA_API_VERSION, AdConfig.API_VERSION);
    intent.putExtra(AdConfig.EXTRA_MODE, 0);
    
    return intent;
  }
  
  public static String getAMDownloadURL(Context context)
  {
    if (AdConfig.DEBUG_LOG) {
      SdkLog.logDebug(logTag, "getAMDownloadURL()");
    }
    int apiLevel = MiscUtility.getSdkVersion();
    // Always 0 here, so the versionCode parameter never carries an installed version.
    int versionCode = 0;
    int maxSide = MiscUtility.getMaxDisplaySide(context);
    int minSide = MiscUtility.getMinDisplaySide(context);
    
    // The single-argument URLEncoder.encode uses the platform default charset and form encoding,
    // so a space in the model name becomes "+".
    String modelName = URLEncoder.encode(MiscUtility.getDeviceModel2());
    
    // Parameters follow AM_DOWNLOAD_URL directly, so that base must already end with the query
    // separator. Example: API 28, a 1920 by 1080 display and model "AB 12" give
    // apiLevel=28&versionCode=0&resolution=1920x1080&modelName=AB+12. The larger side always comes
    // first, whatever the orientation.
    StringBuilder localStringBuilder = new StringBuilder();localStringBuilder.append(AdConfig.AM_DOWNLOAD_URL);localStringBuilder.append("apiLevel="); localStringBuilder.append(apiLevel);
    localStringBuilder.append("&");
    localStringBuilder.append("versionCode=");
    localStringBuilder.append(versionCode);
    localStringBuilder.append("&");
    localStringBuilder.append("resolution=");
    localStringBuilder.append(maxSide);
    localStringBuilder.append("x");
    localStringBuilder.append(minSide);
    localStringBuilder.append("&");
    localStringBuilder.append("modelName=");
    localStringBuilder.append(modelName);
    
    return localStringBuilder.toString();
  }
}
