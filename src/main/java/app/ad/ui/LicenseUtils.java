package app.ad.ui;

import ad.fetch.AdConfig;
import app.license.error.NoCursorException;
import ads.util.MiscUtility;
import ads.util.SdkLog;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

/**
 * The LicenseUtility class represents a set of utility functions for license.
 *
 */
public class LicenseUtils 
{
	private static final String TAG = "LicenseUtility";
	
	/**
	 * The default license type.
	 */
	public static final int DEFAULT_TYPE = 0;

	/**
	 * Only static members; no instances.
	 */
	private LicenseUtils()
	{}

	/**
	 * Overwritten for every row read, including rows whose signature fails, and kept from earlier
	 * calls when a query returns no rows. Writes hold the LicenseUtils.class lock, so readers
	 * outside that lock get no visibility guarantee.
	 */
	public static String lastImei = null;
	
	/**
	 * Returns the current DATA NETWORK type.
	 * 
	 * @param context
	 * 			The current application context
	 * @return data_network
	 * @throws NoCursorException 
	 * 			if the content provider returns no cursor
	 */
	public static String getDataNetwork2(final Context context) throws NoCursorException
	{
		if ( LicenseContract.VERBOSE_LOG ) SdkLog.logDebug(TAG, "getDataNetwork()");

		String dataNetwork = null;

		final Cursor cursor = context.getContentResolver().query(LicenseContract.DATA_NETWORK_URI, null, null, null, null);

		// A null cursor is reported as an exception, while an empty cursor returns null.
		if (cursor == null) 
			throw new NoCursorException();

		/*
		 * Note: It might be null.
		 */
		if (cursor.moveToFirst()) 
		{
			// Only the first row is read.
			dataNetwork = cursor.getString(cursor.getColumnIndex(LicenseContract.DATA_NETWORK_COLUMN));
		}

		cursor.close();

		return dataNetwork;
	}

	/**
	 * Returns the license information. 
	 * 
	 * @param context
	 * 			The current application context
	 * @param uri
	 * 			The URI for the content provider to get license information
	 * @return A ArrayList object storing a set of LicenseInfo objects with a valid signature.
	 * @throws NoCursorException 
	 * 			if the content provider returns no cursor
	 * 
	 * @see LicenseInfo
	 */
	public static ArrayList getLicenseInfo2(final Context context, final Uri uri) throws NoCursorException
	{
		if ( LicenseContract.VERBOSE_LOG ) SdkLog.logDebug(TAG, "getLicenseInfo(Context, Uri)");
		
		final ArrayList licenseInfoArray = new ArrayList();
		final Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
		
		if (cursor == null)
			throw new NoCursorException();
		

		if ( LicenseContract.VERBOSE_LOG ) SdkLog.logDebug(TAG, "cursor.count=" + cursor.getCount());
		
		// An empty cursor gives an empty list, not an exception.
		if (cursor.moveToFirst()) 
		{
			int dataIndex = cursor.getColumnIndex(LicenseContract.DATA_COLUMN);
			int signatureIndex = cursor.getColumnIndex(LicenseContract.SIGNATURE_COLUMN);
			int imeiIndex = cursor.getColumnIndex(LicenseContract.IMEI_COLUMN);
			
			while (!cursor.isAfterLast()) 
			{
				/*
				 * Get the license data and signature from the content provider and parse 
				 * it to generate the LicenseInfo class.
				 */
				final String data = cursor.getString(dataIndex);
				final String signature = cursor.getString(signatureIndex);
				final String imei = cursor.getString(imeiIndex);
				
				// Records the raw IMEI column before the signature is checked.
				synchronized (LicenseUtils.class)
				{
					lastImei = imei;
				}
				/*
				 * Only data with a valid signature is parsed.
				 */
				if (data != null && signature != null && 
					MiscUtility.verifyDsaSignature(AdConfig.PUBLIC_KEY, MiscUtility.hexStringToByteArray2(signature), data.getBytes())) 
				{
					// Only rows with non-null data and a hex signature that verifies against
					// AdConfig.PUBLIC_KEY over data.getBytes() get here.
					LicenseInfo licenseInfo = new LicenseInfo();
					// The parse result is ignored, so a partly parsed license is still added;
					// isValid3 then fails it on its null fields.
					licenseInfo.parse3(data);
					licenseInfoArray.add(licenseInfo);
				} 
				else 
				if ( LicenseContract.ERROR_LOG ) SdkLog.logError(TAG, "signature error");
				
				/*
				 * Move to the next record.
				 */
				cursor.moveToNext();
			}
	
			cursor.close();
									
			return licenseInfoArray;
		}
		/* 
		 * License to IMEI query doesn't have expected license
		 */
		else 
		{
			if (cursor != null) cursor.close();
		}

		return licenseInfoArray;
	}
	
	/**
	 * Returns the license information corresponding to the IMEI and the license type.
	 * 
	 * @param context
	 * 			the current application context
	 * @param imei
	 * 			the IMEI used to lookup the license information.
	 * @param licenseType
	 * 			the license type used to lookup the license information.
	 * @return A ArrayList object storing a set of LicenseInfo objects corresponding to the IMEI and the license type.
	 * @throws NoCursorException 
	 * 			if the content provider returns no cursor
	 * 
	 * @see LicenseInfo
	 */
	public static ArrayList getLicenseInfoByKey(
			final Context context, 
			final String imei, 
			final int licenseType) throws NoCursorException
	{
		if ( LicenseContract.VERBOSE_LOG ) SdkLog.logDebug(TAG, "getLicesneInfo()");
		
		if ( context == null ) throw new IllegalArgumentException();
		if ( imei == null || imei.length() <= 0 ) throw new IllegalArgumentException();
		// Type 0, the default type, is allowed; only negative types are rejected.
		if ( licenseType < 0 ) throw new IllegalArgumentException(); 
		
		// The text is appended as an encoded path, so the slash stays a separator. For example,
		// IMEI "123" with type 0 queries LICENSE_URI/123/0.
		return LicenseUtils.getLicenseInfo2(context, Uri.withAppendedPath(
				LicenseContract.LICENSE_URI,
				imei + "/" + Integer.toString(licenseType)));
	}
	
	/** 
	 * Check the license correspond to the package name and the IMEI.
	 * 
	 * @param _packageName
	 * 			the expected package name. 
	 * @param _imei
	 * 			the IMEI of the device
	 * @param licenseInfoArray
	 * 			a ArrayList object storing a set of LicenseInfo objects.
	 * @return True if the license validates.
	 * 
	 * @see LicenseInfo
	 */
	public static boolean verifyLicense2(final String _packageName, final String _imei,
			ArrayList licenseInfoArray) {
		if ( LicenseContract.VERBOSE_LOG ) SdkLog.logDebug(TAG, "verifyLicense()");
		
		// An empty list gives false, and a null list throws NullPointerException. The first entry
		// that passes isValid3 returns true.
		for (int i = 0; i < licenseInfoArray.size(); i++) 
		{
			/* 
			 * The license information will be generated under given specific license type, so here
			 * we use the LicenseInfo.DEFAULT_LICENSE_TYPE as the expected license type.
			 */
			if (((LicenseInfo) licenseInfoArray.get(i)).isValid3(_packageName, _imei,
					LicenseInfo.DEFAULT_LICENSE_TYPE)) {
				return true;
			}
		}
		return false;
	}
}
