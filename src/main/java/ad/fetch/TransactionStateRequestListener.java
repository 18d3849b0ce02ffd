/*
 * Listens for the transaction state of one request, arms its timeout on construction, and posts
 * each response to the connection's handler as a TransactionResponseTask.
 */
package ad.fetch;

import app.ad.api.TransactionStateListenerStub;
import ads.util.SdkLog;

class TransactionStateRequestListener extends TransactionStateListenerStub 
{
    public static final String TAG = "StroreService.TransactionStateRequestListener";
    final StoreServiceConnection owner;
    Request request;
    TimeoutTask timeout;


    public TransactionStateRequestListener(StoreServiceConnection owner, Request request) {
        super();

        this.owner = owner;
        this.request = request;
        this.timeout = new TimeoutTask(owner, this.request);
        owner.startTimeout(this.timeout);
    }

    @Override
    public void onTransactionState(int code, int purchaseState) {
        if (AdConfig.DEBUG) {
            SdkLog.logDebug(TAG, "onResponse()");
        }

        // Posting moves the response handling off the calling thread and onto the handler's
        // thread.
        this.owner.handler.post(new TransactionResponseTask(this, code, purchaseState));
    }
}
