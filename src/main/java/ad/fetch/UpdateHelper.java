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
  
  public static Intent getUpdateAMIntent(Context paramContext)
  {
    if (AdConfig.DEBUG_LOG) {
      SdkLog.logDebug(logTag, "getUpdateAMIntent()");
    }
    int j;
    String str;
    
    j = 0;
    str = paramContext.getPackageName();
    
    Intent localIntent = new Intent();
    
    localIntent.setClassName(AdConfig.STORE_PACKAGE, AdConfig.UPDATE_ACTIVITY);
    localIntent.setAction(AdConfig.ACTION_UPDATE);
    localIntent.putExtra(AdConfig.EXTRA_PACKAGE_NAME, str);
    localIntent.putExtra(AdConfig.EXTRA_API_VERSION, AdConfig.API_VERSION);
    localIntent.putExtra(AdConfig.EXTRA_MODE, j);
    
    return localIntent;
  }
  
  public static String getAMDownloadURL(Context paramContext)
  {
    if (AdConfig.DEBUG_LOG) {
      SdkLog.logDebug(logTag, "getAMDownloadURL()");
    }
    int i = MiscUtility.getSdkVersion();
    int j = 0;
    int k = MiscUtility.getMaxDisplaySide(paramContext);
    int m = MiscUtility.getMinDisplaySide(paramContext);
    
    String str1 = MiscUtility.getDeviceModel2();
    String str2 = URLEncoder.encode(str1);
    
    StringBuilder localStringBuilder = new StringBuilder();localStringBuilder.append(AdConfig.AM_DOWNLOAD_URL);localStringBuilder.append("apiLevel="); localStringBuilder.append(i);
    localStringBuilder.append("&");
    localStringBuilder.append("versionCode=");
    localStringBuilder.append(j);
    localStringBuilder.append("&");
    localStringBuilder.append("resolution=");
    localStringBuilder.append(k);
    localStringBuilder.append("x");
    localStringBuilder.append(m);
    localStringBuilder.append("&");
    localStringBuilder.append("modelName=");
    localStringBuilder.append(str2);
    String str3 = localStringBuilder.toString();
    
    return str3;
  }
}
