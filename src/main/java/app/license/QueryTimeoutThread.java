/*
 * Sleeps for the query's time limit, then reports to the callback with both data values null if
 * queryTask.tryClaim() still succeeds.
 */
package app.license;

class QueryTimeoutThread extends Thread
{
	final LicenseQueryTask queryTask;
	private final LicenseDataCallback callback;
	
	QueryTimeoutThread(LicenseQueryTask queryTask, LicenseDataCallback callback)
	{
		this.queryTask = queryTask;
		this.callback = callback;
	}
		
	// 等待10秒，若查詢尚未回應則以空的使用者資料回報
	@Override
	public void run()
	{
		try
		{
			Thread.sleep(LicenseQueryTask.TIMEOUT_MS);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		
		// Reached after the sleep, even an interrupted one; no callback is made unless tryClaim()
		// returns true.
		if (queryTask.tryClaim())
		{
			if(LicenseLog.debugEnabled)
			{
				LicenseLog.debug("Time out!!", LicenseClient.class);
			}
			callback.onResult(queryTask.client, null, null);
		}
	}
}
