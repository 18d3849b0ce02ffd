package ad.fetch;

import ads.util.SdkLog;

/**
 * Scheduled through startTimeout. It runs only when no response has cleared it in time.
 */
class TimeoutTask implements Runnable 
{
    public static final String TAG = "StroreService.TimeoutRunnable";
    final StoreServiceConnection owner;
    private Request request;


    public TimeoutTask(StoreServiceConnection owner, Request request) 
    {
        this.owner = owner;
        this.request = request;
    }

    /**
     * The callback is invoked before finishTask, while the request is still pending.
     */
    @Override
    public void run() 
    {
        if (AdConfig.DEBUG) {
            SdkLog.logDebug(TAG, "timeout()");
        }

        // Report the timeout to the callback.
        this.request.callback.onStatus(this.request.session.getLabel(), 1);

        // Finish the request on timeout.
        this.owner.finishTask(this.request);
    }
}
