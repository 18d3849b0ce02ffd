/*
 * Describes one installed license client by its package name and display label, and talks to it.
 * Each content URI is the client's package name with a fixed suffix, and the same builders define
 * the authorities ClientScanner requires. Other methods start a LicenseLoader or LicenseQueryTask,
 * insert an app-open record, query subscription status, or launch the client's licensing activity
 * through an action derived from its package name.
 */
package app.license;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

public final class LicenseClient
{
	public final String packageName; 
	
	public final String appName;
	
	LicenseClient(String packageName, String appName)
	{
		this.packageName = packageName;
		this.appName = appName;
	}
	
	static final Uri buildLicenseUri(final String clientPackageName)
	{
		return Uri.parse("content://" + clientPackageName + ".provider.sdk.license");
	}
	
	final boolean isSmartAppStoreClient()
	{
		// True only for one fixed client package name, the same one whose signature ClientScanner
		// checks.
		return "net.smart.appstore.client".equals(packageName);
	}
	
	static final Uri buildAppManagedUri(final String credentialPackageName)
	{
		return Uri.parse("content://" + credentialPackageName + ".provider.sdk.appmanaged");
	}
	
	static final Uri buildUserInfoUri(final String credentialPackageName)
	{
		return Uri.parse("content://" + credentialPackageName + ".provider.sdk.userinfo");
	}
    
    static final Uri buildUserOpenUri(final String credentialPackageName)
    {
        return Uri.parse("content://" + credentialPackageName + ".provider.sdk.useropen");
    }
    
    /**
     * This authority is not among the four ClientScanner requires, so a client may lack it;
     * isSubscribed treats a null cursor or any exception as not subscribed.
     */
    static final Uri buildSubscriptionUri(final String credentialPackageName)
    {
        return Uri.parse("content://" + credentialPackageName + ".provider.sdk.subscription");
    }
	
	void requestLicense(Context context, String programPackageName, LicenseDataCallback callback)
	{
		LicenseQueryTask queryTask = new LicenseQueryTask(this, context, programPackageName, callback);
		queryTask.start();
	}

    void startLicenseCheck(Context context, String programPackageName, LicenseVerifier verifier, LicenseResultHandler responseHandler)
    {
        // The loader is given this client, the verifier and responseHandler, and reports its
        // outcome through responseHandler.
        LicenseLoader licenseTask = new LicenseLoader(this, context, programPackageName, responseHandler, verifier);
        licenseTask.start();
    }
    
    void sendUserOpenLog(Context context, String pkgName, Integer versionId) {
    	// Inserts one row into the client's useropen provider with this app's package and version.
    	// versionId is an Integer, so the caller must already have parsed the version string.
    	Uri uri = buildUserOpenUri(this.packageName);
        
        ContentValues values = new ContentValues();
        values.put("pkg", pkgName);
        values.put("versionId", versionId);
        
    	ContentResolver cr = context.getContentResolver();
    	cr.insert(uri, values);
    	LicenseLog.debug("sentUserOpenAppLog by using Uri: " + uri, getClass());
    }
    
    void startLicensingActivity(Context context, String requestBroadcast, String inAppPurchaseId)
    {
        LicenseLog.debug("startActivityForLicensing by Client[" + this.packageName + "]", getClass());

        Intent intent = new Intent();
        // The action is the client's package name plus ".ACTION.LICENSING", so "com.x" gives
        // "com.x.ACTION.LICENSING". No FLAG_ACTIVITY_NEW_TASK is added, so the context normally
        // has to be an Activity.
        String actionStr  = this.packageName + ".ACTION.LICENSING";
        intent.setAction(actionStr);
        intent.putExtra("package_name", context.getPackageName());       
        intent.putExtra("sdk_version", SdkVersion.VERSION);
        if (requestBroadcast != null)
        {
            intent.putExtra("licensed_broadcast", requestBroadcast);
        }

        // A purchase id that is blank or only whitespace is left out entirely instead of being
        // sent empty.
        if( inAppPurchaseId != null && inAppPurchaseId.trim().length() > 0 )
        {
            intent.putExtra("in_app_purchase_id", inAppPurchaseId);
        }
        
        context.startActivity(intent);
    }
    
    boolean isSubscribed(Context context, String serviceId) {
        Uri uri = buildSubscriptionUri(this.packageName);
        ContentResolver cr = context.getContentResolver();
        // The service id and SDK version go in as selection arguments with a null selection
        // string; the client's provider decides how to read them.
        Cursor cursor = cr.query(uri, null, null, new String[] {
                serviceId, SdkVersion.VERSION }, null);
        boolean subscribed = false;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first column of the first row counts. 16 equals
                // LicenseResultHandler.STATUS_SUBSCRIBED, and any other value, 17 included, means
                // not subscribed.
                subscribed = cursor.getInt(0) == 16;
                if(LicenseLog.debugEnabled) {
                    LicenseLog.debug("Subscribed: " + subscribed, LicenseClient.class);
                }
            } else {
                if(LicenseLog.debugEnabled) {
                    LicenseLog.debug("No Subscribe Cursor.", LicenseClient.class);
                }
            }
        } catch (Exception e) {
            // Any exception while reading yields false, and the finally block still closes the
            // cursor.
            return false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return subscribed;
    }
}
