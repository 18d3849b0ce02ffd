/*
 * Receives one products response from the store service for a single Request and hands it to the
 * connection's background handler. The constructor arms that request's timeout, so one listener is
 * created for each dispatch of a products request.
 */
package ad.fetch;

import app.ad.api.Product;
import app.ad.api.ProductRequestListenerStub;
import ads.util.SdkLog;

class ProductRequestListener extends ProductRequestListenerStub
{
  public static final String logTag = "StroreService.ProductRequestListener";
  final StoreServiceConnection service;
  Request task;
  TimeoutTask timeout;
  
  public ProductRequestListener(StoreServiceConnection connection, Request request)
  {
    super();
    service = connection;
    this.task = request;
    
    timeout = new TimeoutTask(connection, task);
    connection.startTimeout(timeout);
  }
  
  @Override
  public void onProducts(int code, Product[] products, String[] unknownProductIds, boolean listFinished)
  {
    if (AdConfig.DEBUG_LOG) {
      SdkLog.logDebug(logTag, "onResponse()");
    }
    // The response is not processed on the thread that delivers it; ProductResponseTask runs later
    // on the handler thread with the raw code, products, unknown ids and finished flag.
    service.handler.post(new ProductResponseTask(this, code, products, unknownProductIds, listFinished));
  }
}
