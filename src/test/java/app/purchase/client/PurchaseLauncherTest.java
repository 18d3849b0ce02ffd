/*
 * Robolectric tests for PurchaseLauncher and ClientUtils on a device with no store client
 * installed. purchase returns RESULT_NOT_INSTALLED without any UI. purchaseWithDialog returns the
 * same value but shows an install dialog: its negative button just closes it, and its positive
 * button opens the client download. The ClientUtils checks all answer false.
 */
package app.purchase.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.license.DenialReason;
import app.license.LicenseSession;
import app.license.ResultCallback;

@RunWith(RobolectricTestRunner.class)
public class PurchaseLauncherTest
{
	/**
	 * JUnit makes a new test instance per method, so every test gets a fresh activity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void purchaseWithoutClientReturnsNotInstalled()
	{
		// Besides the return value, nothing is shown and no activity is started.
		assertEquals(PurchaseLauncher.RESULT_NOT_INSTALLED, PurchaseLauncher.purchase(activity, "store", "pay01", "md5"));
		assertTrue(ShadowDialog.getLatestDialog() == null);
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test(expected = IllegalArgumentException.class)
	public void malformedPaymentIdIsRejected()
	{
		// A payment id with a hyphen is refused with IllegalArgumentException, even though no
		// client is installed.
		PurchaseLauncher.purchase(activity, "store", "pay-01", "md5");
	}

	@Test
	public void purchaseWithDialogShowsInstallDialogWhoseButtonsWork()
	{
		assertEquals(PurchaseLauncher.RESULT_NOT_INSTALLED, PurchaseLauncher.purchaseWithDialog(activity, "store", "pay01", "md5"));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Negative closes the dialog and leaves the activity running.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		// A second call shows a fresh dialog; its positive button opens a link ending in
		// storeclient.apk and closes the dialog.
		PurchaseLauncher.purchaseWithDialog(activity, "store", "pay01", "md5");
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertNotNull(page);
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertTrue(page.getData().toString().endsWith("storeclient.apk"));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void clientHelpersAnswerForDeviceWithoutClient()
	{
		final boolean[] denied = {false};
		ResultCallback callback = new ResultCallback()
		{
			public void allow() { }
			public void dontAllow(DenialReason reason, LicenseSession session) { denied[0] = true; }
		};
		assertFalse(ClientUtils.isSupported(ClientUtils.SELF_PURCHASE_TYPE, activity));
		assertFalse(ClientUtils.hasValidSignature(activity));
		assertFalse(ClientUtils.isClientUpToDate(activity));
		// With no client installed the label falls back to "Store client".
		assertEquals("Store client", ClientUtils.getClientLabel(activity));
		// enforceClientUpgrade answers false without calling dontAllow on the callback.
		assertFalse(ClientUtils.enforceClientUpgrade(activity, callback));
		assertFalse(denied[0]);
	}
}
