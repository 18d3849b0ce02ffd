package ad.fetch;

import app.ad.api.Product;
import app.ad.api.ProductRequestListenerStub;
import ads.util.SdkLog;

import android.os.Handler;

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
  public void onProducts(int paramInt, Product[] paramArrayOfProduct, String[] paramArrayOfString, boolean paramBoolean)
  {
    if (AdConfig.DEBUG_LOG) {
      SdkLog.logDebug("StroreService.ProductRequestListener", "onResponse()");
    }
    Handler localHandler = service.handler;
    Runnable localRunnable = new ProductResponseTask(this, paramInt, paramArrayOfProduct, paramArrayOfString, paramBoolean);
    localHandler.post(localRunnable);
  }
}
