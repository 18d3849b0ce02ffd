/*
 * Reports a transaction state response to the request's ResultListener if the request is still
 * pending, then always finishes it; unlike the restore and product tasks, it never restarts the
 * timeout.
 */
package ad.fetch;

import app.ad.api.ResultListener;
import ads.util.SdkLog;

class TransactionResponseTask implements Runnable 
{
    final TransactionStateRequestListener owner;
    private final int responseCode;
    private final int purchaseState;


    TransactionResponseTask(TransactionStateRequestListener owner, int responseCode, int purchaseState) 
    {
        this.owner = owner;
        this.responseCode = responseCode;
        this.purchaseState = purchaseState;
    }

    @Override
    public void run() 
    {
        if (AdConfig.DEBUG) {
            SdkLog.logDebug(TransactionStateRequestListener.TAG, "run()");
        }

        boolean pending;
        synchronized (this.owner.owner)
        {
            pending = this.owner.owner.pendingTasks.contains(this.owner.request);
        }
        if (pending) 
        {
            this.owner.owner.clearTimeout(this.owner.timeout);
            // Send a passive callback if the required task is not finished.
            ResultListener callbackTarget = (ResultListener)this.owner.request.callback;

            // convert the response code
            int state = this.owner.owner.convertErrorCode(this.responseCode);

            // onResult
            if (state == -1) {
                // A converted code of -1 is the only case that delivers purchaseState; any other
                // value goes to onStatus instead.
                callbackTarget.onResult(this.owner.request.session.getLabel(), this.purchaseState);
            }
            else {
                callbackTarget.onStatus(this.owner.request.session.getLabel(), state);
            }

            // Finish the request after receiving the response.
            this.owner.owner.finishTask(this.owner.request);
        }
    }
}
