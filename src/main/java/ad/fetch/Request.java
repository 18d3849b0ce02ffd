/*
 * Plain holder of a request's type, the message whose label the response tasks pass to every
 * callback, and the callback that receives the outcome; tasks find it by identity in the service's
 * pending list.
 */
package ad.fetch;

import app.ad.api.BaseCallback;
import app.ad.api.BaseMessage;

/**
 * Defines the request structure for server connections.
 */
class Request 
{
    public static final int REQUEST_PRODUCTS = 1;
    public static final int REQUEST_RESTORE = 2;
    public static final int REQUEST_TRANSACTION_STATE = 3;

    public int requestType;
    public BaseMessage session;
    public BaseCallback callback;

    public Request(int requestType, BaseMessage session, BaseCallback callback) 
    {
        this.requestType = requestType;
        this.session = session;
        this.callback = callback;
    }
}
