package app.ad.ui;

/**
 * Callback interface for receiving information about the validated license.
 *
 */
public interface LicenseResultListener extends LicenseListener {
	
	/**
	 * Called when the license check is finished. 
	 * 
	 * @param imei
	 * 			used to lookup the license.
	 * @param validated
	 * 			true if the license is validated. 
	 */
	public void onLicenseValidated(final String imei, final boolean validated);
}
