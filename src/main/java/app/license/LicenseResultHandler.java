/*
 * Result codes, plus the callback through which a client's license check reports its outcome, the
 * client and the parsed data.
 */
package app.license;

interface LicenseResultHandler {
	public static final int 
		RESULT_LICENSED = 0,
		RESULT_NOT_LICENSED = 1,
		RESULT_RETRY = 2,
		
		STATUS_SUBSCRIBED = 16,
		STATUS_NOT_SUBSCRIBED = 17,
		
		RESULT_ERROR_SERVER = 0x101,
		RESULT_ERROR_QUOTA = 0x102,
		RESULT_ERROR_CHECK = 0x103;
	
	public void onResult(int result, LicenseClient client, LicenseData data);
}
