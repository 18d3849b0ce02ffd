/*
 * Carries one client result onto the checker's handler. It applies the result only while the
 * callback is still pending, so results that arrive after a decision are logged and then
 * discarded.
 */
package app.license;

class ResponseRunnable implements Runnable {
	final ResponseHandler handler;
	private final LicenseClient client;
	private final int responseCode;
	private final LicenseData data;

	ResponseRunnable(ResponseHandler responseHandler,
			LicenseClient client, int responseCode,
			LicenseData data) {
		this.handler = responseHandler;
		this.client = client;
		this.responseCode = responseCode;
		this.data = data;
	}

	public void run() {
		if (LicenseLog.infoEnabled) {
			LicenseLog.info(
					"Client[" + this.client.packageName + "] resp code: "
							+ this.responseCode, ResponseHandler.class);
		}
		// A callback that is no longer pending means a decision was already dispatched.
		if (handler.checker.pendingCallbacks
				.contains(handler.callback)) {
			handler.handleResponse(this.responseCode,
					this.client, this.data);
		}
	}
}
