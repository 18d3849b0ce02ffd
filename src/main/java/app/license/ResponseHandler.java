/*
 * Gathers the results of several client license checks for one callback and decides once whether
 * to allow. onResult posts each result to the checker's handler, so handleResponse and
 * dispatchResult run there. A licensed result dispatches at once. Code 16 and failed subscription
 * checks put the client on a failure list, and the last pending result dispatches the outcome.
 * dispatchResult removes the callback from the checker's pending set, which makes ResponseRunnable
 * drop any later results for it.
 */
package app.license;

import android.app.AlertDialog;
import app.purchase.client.Messages;

import java.util.ArrayList;
import java.util.ResourceBundle;

class ResponseHandler implements LicenseResultHandler {
	final LicenseChecker checker;
	final ResultCallback callback;
	/**
	 * Starts at the client count and drops by one for each result that does not dispatch at once;
	 * reaching zero dispatches.
	 */
	private int pendingCount;
	private final ArrayList failedClients;
	private final String packageName;
	/**
	 * Client of the latest response; on allow this is the licensed client that is reported as
	 * opened.
	 */
	private LicenseClient client;
	private LicenseData signedData;

	public ResponseHandler(LicenseChecker licenseChecker,
			ResultCallback resultCallback, int clientCount, String packageName) {
		this.checker = licenseChecker;
		this.callback = resultCallback;
		this.pendingCount = clientCount;
		this.packageName = packageName;
		this.failedClients = new ArrayList();
	}

	/**
	 * When there is no license, clients on the failure list are offered to the caller as a
	 * session. With an empty list, a network flag of 0 shows a dialog, and any other value reports
	 * a missing market client.
	 */
	private synchronized void dispatchResult() {
		// We're done, report the result and stop.
		checker.pendingCallbacks.remove(callback);
		if (signedData != null) {
			// Update the status.
			checker.notifyAppUse();
			checker.reportUserOpen(client);
			LicenseLog.debug("sdkCancel=false", getClass());
			LicenseChecker.licensingInProgress = false;
			callback.allow();
		} else {
			LicenseClient[] failedClientsArray = null;
			synchronized (failedClients) {
				final int size = failedClients.size();
				if (size > 0) {
					failedClientsArray = (LicenseClient[]) failedClients
							.toArray(new LicenseClient[size]);
				}
			}
			// Clients that answered without a license are handed to the caller.
			if (failedClientsArray != null && failedClientsArray.length > 0) {
				LicenseSession session = new LicenseSession(failedClientsArray,
						packageName);
				callback.dontAllow(DenialReason.NO_LICENSE, session);
			} else {
				// The client reported its network as closed: tell the user.
				if (LicenseChecker.sNoVersion == 0) {
					// On this path the callback receives no dontAllow call; only the dialog is
					// shown.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							checker.context);
					ResourceBundle rb = Messages.getBundle();
					builder.setTitle(rb.getString("S_Club_Message"));
					builder.setMessage(rb.getString("DIALOG_NO_NETWORK"));
					builder.setPositiveButton(rb.getString("FET_BT_CLOSE"),
							null);
					builder.show();
				} else {
					final LicenseSession session = new LicenseSession(null,
							packageName);
					callback.dontAllow(DenialReason.MISSING_MARKET_CLIENT,
							session);
				}
			}
		}
	}

	final void handleResponse(int responseCode,
			LicenseClient responseClient, LicenseData data) {
		this.client = responseClient;
		if (responseClient == null) {
			throw new NullPointerException(
					"Client cant be null at check license response.");
		}
		switch (responseCode) {
		case 1:
			if (data == null)
				throw new NullPointerException(
						"SignedData cant be null when response code is LICENSED.");
			// A non-subscription license, or one whose subscription check is not yet due, is
			// accepted as is. Otherwise the client must confirm the subscription, and a
			// confirmation is recorded through recordSubscribeCheck.
			if ((!data.isSubscription())
					|| (!checker.isSubscribeCheckDue())) {
				signedData = data;
				// Dispatching here bypasses the pending count; later results for this callback are
				// then dropped by ResponseRunnable.
				dispatchResult();
				return;
			} else {
				if (responseClient
						.isSubscribed(checker.context, checker.packageName)) {
					checker.recordSubscribeCheck();
					signedData = data;
					dispatchResult();
					return;
				} else {
					failedClients.add(responseClient);
				}
			}
			break;
		case 16:
			failedClients.add(responseClient);
		}
		// Codes other than 1 and 16 only count down. For example, with two clients answering 16
		// and then 2, the count goes 2, 1, 0, and the denial offers only the first client.
		pendingCount--;
		if (pendingCount == 0) {
			dispatchResult();
			return;
		} else
			return;
	}

	@Override
	public void onResult(int responseCode, LicenseClient user,
			LicenseData responseData) {
		// Moves the result from the worker thread to the checker's handler.
		checker.handler.post(new ResponseRunnable(this, user, responseCode,
				responseData));
	}
}
