/*
 * Holds the clients found for a check together with an optional in-app purchase id, and moves the
 * user toward licensing. startLicensing opens a download page when there is no client. With one
 * client it goes straight to it, and with several it shows a dialog listing client names. The
 * static flag in LicenseChecker makes every other call with clients stop early.
 */
package app.license;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import app.purchase.client.Messages;

public final class LicenseSession
{
	private static final String DOWNLOAD_URL = "http://www.store.example/ckserver/download_client";

	private static final String STAGING_URL = "http://staging.store.example/ckserver/download_client";

	private static final String STAGING_DEVELOPER_URL = "http://stagingdeveloper.store.example/ckserver/download_client";

	final LicenseClient[] clients;

	private final String inAppPurchaseId;

	LicenseSession(LicenseClient[] clients, String inAppPurchaseId) {
		this.clients = clients;
		this.inAppPurchaseId = inAppPurchaseId;
	}

	public void startLicensing(Activity activity, String requestBroadcast) {
		// With no clients the download page opens and the activity is finished; the in-progress
		// flag is left untouched.
		if (clients == null || clients.length == 0) {
			this.downloadClient(activity);
			activity.finish();
			return;
		}

		// The flag alternates. A call that finds it true clears it and does nothing, and the next
		// call sets it and goes on.
		if (LicenseChecker.licensingInProgress) {
			LicenseLog.debug("sdk_cancel is true, so stop licensing.",
					getClass());
			LicenseChecker.licensingInProgress = false;
			return;
		} else {
			LicenseLog.debug("sdk_cancel is false, so go on licensing.",
					getClass());
			LicenseChecker.licensingInProgress = true;
		}

		if (clients.length != 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(Messages.getBundle().getString(
					"S_Club_Message"));

			String[] clientNames = new String[clients.length];
			for (int i = 0; i < clientNames.length; i++) {
				clientNames[i] = clients[i].appName;
			}

			// RetryClickListener gets this session, the activity and the broadcast, so the chosen
			// row is handled there.
			builder.setItems(clientNames, new RetryClickListener(this, activity,
					requestBroadcast));

			builder.show();
		} else {
			this.licenseWithClient(activity, this.clients[0], requestBroadcast);
		}
	}

	public void downloadClient(Context context) {
		StringBuilder sb = new StringBuilder();
		String pkg = context.getPackageName();
		String appv = LicenseChecker.getVersionCode(context, pkg);
		String aver = Build.VERSION.SDK;
		
		sb.append(DOWNLOAD_URL);
		sb.append("?pkg="+pkg);
		// appv is empty when the version lookup fails, because getVersionCode returns "" then.
		sb.append("&appv="+appv);
		sb.append("&aver="+aver);
		LicenseLog.debug("downloadClient Uri: " + sb.toString(), getClass());
		
		Uri uri = Uri.parse(sb.toString());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// NEW_TASK allows the start from any Context, not only an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void licenseWithClient(Context context, LicenseClient client,
			String licensedBroadcast) {
		client.startLicensingActivity(context, licensedBroadcast, inAppPurchaseId);
	}

	public LicenseClient[] getClients() {
		return clients.clone();
	}

	public String getInAppPurchaseId() {
		return this.inAppPurchaseId;
	}

	@Override
	public String toString() {
		return "Client size: " + (clients == null ? 0 : clients.length)
				+ ", InAppPurchaseId: " + this.inAppPurchaseId;
	}
}
