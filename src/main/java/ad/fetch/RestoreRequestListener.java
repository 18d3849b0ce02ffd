/*
 * Receives restore results for one request and hands each one to the connection's handler as a
 * RestoreResponseTask, so the callback work runs on that handler's thread.
 */
package ad.fetch;

import app.ad.api.AdImage;
import app.ad.api.RestoreRequestListenerStub;
import ads.util.SdkLog;

class RestoreRequestListener extends RestoreRequestListenerStub 
{
    public static final String TAG = "StroreService.RestoreRequestListener";
    final StoreServiceConnection owner;
    Request request;
    TimeoutTask timeout;


    public RestoreRequestListener(StoreServiceConnection owner, Request request) 
    {
        super();

        this.owner = owner;
        this.request = request;
        // The timeout starts as soon as the listener is built, so its clock runs from request
        // creation, not from the first response.
        this.timeout = new TimeoutTask(owner, this.request);
        owner.startTimeout(this.timeout);
    }

    @Override
    public void onRestoreItems(int code, AdImage[] itemInfo, boolean listFinished) 
    {
        if (AdConfig.DEBUG) {
            SdkLog.logDebug(TAG, "onResponse()");
        }

        this.owner.handler.post(new RestoreResponseTask(this, code, itemInfo, listFinished));
    }
}
