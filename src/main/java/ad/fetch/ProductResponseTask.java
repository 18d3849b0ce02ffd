/*
 * Delivers one product-list response to the request's ProductsCallback, acting only while that
 * request is still in the service's pending list. It stops the running timeout, maps the response
 * code, then either finishes the request or starts the timeout again.
 */
package ad.fetch;

import app.ad.api.Product;
import app.ad.api.ProductsCallback;
import ads.util.SdkLog;

class ProductResponseTask implements Runnable 
{
    final ProductRequestListener owner;
    private final int responseCode;
    private final Product[] products;
    private final String[] unknownProductIds;
    private final boolean listFinished;


    ProductResponseTask(ProductRequestListener owner, int responseCode, Product[] products, 
                        String[] unknownProductIds, boolean listFinished) 
    {
        this.owner = owner;
        this.responseCode = responseCode;
        this.products = products;
        this.unknownProductIds = unknownProductIds;
        this.listFinished = listFinished;
    }

    @Override
    public void run() 
    {
        if (AdConfig.DEBUG) {
            SdkLog.logDebug(ProductRequestListener.logTag, "run()");
        }

        boolean pending;
        // The pending check is done under the service's lock, and a request already finished, for
        // example by its timeout, gets no callback at all.
        synchronized (this.owner.service)
        {
            pending = this.owner.service.pendingTasks.contains(this.owner.task);
        }
        if (pending) 
        {
            // The timeout is stopped first so it cannot report a status for a response that is
            // already being delivered.
            this.owner.service.clearTimeout(this.owner.timeout);
            // Send a passive callback if the required task is not finished.
            ProductsCallback callbackTarget = (ProductsCallback) this.owner.task.callback;

            // convert the response code
            int state = this.owner.service.convertErrorCode(this.responseCode);

            // onProductsReceived
            if (state == -1)
                callbackTarget.onProductsReceived(this.owner.task.session.getLabel(), this.products, 
                                                  this.unknownProductIds, this.listFinished);
            else
                callbackTarget.onStatus(this.owner.task.session.getLabel(), state);

            // With listFinished false the request is finished here; with it true the request stays
            // pending and the same timeout is started again.
            if (!this.listFinished) {
                // Finish the request.
                this.owner.service.finishTask(this.owner.task);
            }
            else {
                // reset timeout
                this.owner.service.startTimeout(this.owner.timeout);
            }
        }
    }
}
