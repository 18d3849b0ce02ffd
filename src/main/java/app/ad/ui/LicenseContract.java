package app.ad.ui;

import ad.fetch.AdConfig;

import android.net.Uri;

/**
 * Column names and content URIs for the license provider. Both URIs end with AdConfig.APP_ID, and
 * LicenseUtils appends an IMEI and a license type to LICENSE_URI. The log flags only copy
 * AdConfig's values.
 */
public class LicenseContract
{
	/**
     * The IMEI column
     */
	public static final String IMEI_COLUMN = "IMEI";
	
	/**
	 * The DATA_NETWORK column
	 */
	public static final String DATA_NETWORK_COLUMN = "dataNetwork";

	/**
	 * The DATA_NETWORK URI
	 */
	public static final Uri DATA_NETWORK_URI = Uri
			.parse("content://net.emome.hamiapps.am.provider.device/" + AdConfig.APP_ID + "/data_network");

	/**
	 * The license uri
	 */
	public static final Uri LICENSE_URI = Uri
			.parse("content://net.emome.hamiapps.am.provider.license/" + AdConfig.APP_ID);

	/**
	 * The data column
	 */
	public static final String DATA_COLUMN = "data";

	/**
	 * The signature column
	 */
	public static final String SIGNATURE_COLUMN = "signature";
	
	/**
	 * Log flag taken from AdConfig.LOG_FLAG_G.
	 */
	public static final boolean LOG_FLAG_G = AdConfig.LOG_FLAG_G;
	/**
	 * If VERBOSE_LOG is true, debug logs are written.
	 */
	public static final boolean VERBOSE_LOG = AdConfig.VERBOSE_LOG;
	/**
	 * Log flag taken from AdConfig.LOG_FLAG_I.
	 */
	public static final boolean LOG_FLAG_I = AdConfig.LOG_FLAG_I;
	/**
	 * Log flag taken from AdConfig.LOG_FLAG_J.
	 */
	public static final boolean LOG_FLAG_J = AdConfig.LOG_FLAG_J;
	/**
	 * If ERROR_LOG is true, error logs are written.
	 */
	public static final boolean ERROR_LOG = AdConfig.ERROR_LOG;
}
