package app.ad.ui;

/**
 * The LicenseListener defines the callback for receiving the license validation result.
 *
 */
public interface LicenseListener
{
	/**
	 * Status code 0.
	 */
	public static final int STATUS_0 = 0;
	
	/**
	 * Status code 1.
	 */
	public static final int STATUS_1 = 1;

	/**
	 * Status code 2.
	 */
	public static final int STATUS_2 = 2;
	
	/**
	 * Status code 3.
	 */
	public static final int STATUS_3 = 3;
	
	/**
	 * Status code 4.
	 */
	public static final int STATUS_4 = 4;
	
	/**
	 * Called when validate finished. 
	 * 
	 * @param imei
	 * 			the IMEI of the device.
	 * @param status
	 * 			the status code associated with the result of validating license.
	 * 
	 * @see #STATUS_0
	 * @see #STATUS_1
	 * @see #STATUS_2
	 * @see #STATUS_3
	 * @see #STATUS_4
	 */
	public void onLicenseResult(final String imei, final int status);
}
