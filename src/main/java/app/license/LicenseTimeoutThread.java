/*
 * Waits for a LicenseLoader for ten seconds. If the loader's tryClaim then succeeds, it reports
 * RESULT_RETRY with null data for that loader's client.
 */
package app.license;

class LicenseTimeoutThread extends Thread
{
	final LicenseLoader licenseTask;
	private final LicenseResultHandler responseHandler;
	
	LicenseTimeoutThread(LicenseLoader licenseTask, LicenseResultHandler responseHandler)
	{
		this.licenseTask = licenseTask;
		this.responseHandler = responseHandler;
	}
		
	// 等待10秒，若工作尚未回應則以逾時回報
	@Override
	public void run()
	{
		try
		{
			Thread.sleep(10000);
		} catch (InterruptedException e)
		{
			// An interrupt ends the sleep early and the claim check still runs, so an interrupted
			// timer can report a retry before ten seconds have passed.
			e.printStackTrace();
		}
		
		if (licenseTask.tryClaim())
		{
			if(LicenseLog.debugEnabled)
			{
				LicenseLog.debug("Time out!!", LicenseClient.class);
			}
			responseHandler.onResult(LicenseResultHandler.RESULT_RETRY, licenseTask.client, null);
		}
	}
}
