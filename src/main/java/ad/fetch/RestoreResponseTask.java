/*
 * Delivers one batch of restored items to the request's ItemsCallback, acting only while the
 * request is still pending. It stops the timeout, maps the response code to either onItems or
 * onStatus, then finishes the request or restarts its timeout.
 */
package ad.fetch;

import app.ad.api.AdImage;
import app.ad.api.ItemsCallback;
import ads.util.SdkLog;

class RestoreResponseTask implements Runnable 
{
    final RestoreRequestListener owner;
    private final int responseCode;
    private final AdImage[] itemInfo;
    private final boolean listFinished;


    RestoreResponseTask(RestoreRequestListener owner, int responseCode, AdImage[] itemInfo, boolean listFinished) 
    {
        this.owner = owner;
        this.responseCode = responseCode;
        this.itemInfo = itemInfo;
        this.listFinished = listFinished;
    }

    @Override
    public void run() {
        if (AdConfig.DEBUG) {
            SdkLog.logDebug(RestoreRequestListener.TAG, "run()");
        }

        boolean pending;
        synchronized (this.owner.owner) {
            pending = this.owner.owner.pendingTasks.contains(this.owner.request);
        }
        // The pending flag is read under the connection's lock, but the callbacks below run
        // outside that lock.
        if (pending) {
            this.owner.owner.clearTimeout(this.owner.timeout);
            // Send a passive callback if the required task is not finished.
            ItemsCallback callbackTarget = (ItemsCallback) this.owner.request.callback;

            // convert the response code
            int state = this.owner.owner.convertErrorCode(this.responseCode);

            // onItems
            if (state == -1)
                callbackTarget.onItems(this.owner.request.session.getLabel(), this.itemInfo, this.listFinished);
            else
                callbackTarget.onStatus(this.owner.request.session.getLabel(), state);

            // A false listFinished ends the request; a true one keeps it pending and starts the
            // same timeout again, so it stays open for another response.
            if (!this.listFinished) {
                // Finish the request.
                this.owner.owner.finishTask(this.owner.request);
            }
            else {
                // reset timeout
                this.owner.owner.startTimeout(this.owner.timeout);
            }
        }
    }
}
