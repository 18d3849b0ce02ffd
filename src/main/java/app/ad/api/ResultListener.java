/*
 * Status callback that also reports a result per method name: -1 for failure, 0 pending, 1 success
 * and 2 cancelled.
 */
package app.ad.api;

public interface ResultListener extends BaseCallback {
    public static final int RESULT_FAILED = -1;
    public static final int RESULT_PENDING = 0;
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_CANCELLED = 2;

    void onResult(String method, int result);
}
