package org.alvevex.necessitas.origo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import JavaCallC.JCCInterface;

import com.quanotra.MioDownloadV2.MioDownloadService;
import com.store.billing.api.BillingService;

import java.util.function.BooleanSupplier;

import org.alvevex.necessitas.ministro.MinistroService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part (README's start command, `-Dtest=QtStart`): binds the app's MioDownloadService and
 * the loader and billing stand-ins the way Android would, starts QtActivity, and prints what the
 * native stand-in received. The tests start the activity through it too.
 */
@RunWith(RobolectricTestRunner.class)
public class QtStart
{
	/**
	 * Creates the service through its lifecycle and registers the binder its onBind gives for this
	 * intent, so a bindService in the app with an equal intent connects to that instance and
	 * component.
	 */
	static void bind(Intent intent, Class<? extends Service> serviceClass)
	{
		Application app = RuntimeEnvironment.getApplication();
		Service service = Robolectric.setupService(serviceClass);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, serviceClass), service.onBind(intent));
	}

	/** Starts QtActivity with the given SKU (null: the build's) and waits until the loader has answered. */
	static QtActivity start(String sku)
	{
		Application app = RuntimeEnvironment.getApplication();
		bind(new Intent(app, MioDownloadService.class), MioDownloadService.class);
		bind(new Intent(QtActivity.MINISTRO_ACTION).setPackage(QtActivity.MINISTRO_PACKAGE), MinistroService.class);
		bind(new Intent(QtActivity.BILLING_ACTION).setPackage(QtActivity.BILLING_PACKAGE), BillingService.class);
		// A device with free storage, whose networks have type names (Robolectric's carry none).
		ShadowStatFs.registerStats(MioDownloadService.m_szMioMapDownloadPath, 100000, 100000, 100000);
		for (NetworkInfo n : app.getSystemService(ConnectivityManager.class).getAllNetworkInfo())
			ReflectionHelpers.setField(n, "mTypeName", n.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "mobile");
		// The list is static, so calls from earlier starts in the same run would otherwise stay
		// ahead of this start's own calls.
		JCCInterface.m_received.clear();
		ActivityController<QtActivity> controller = Robolectric.buildActivity(QtActivity.class);
		// Set on the activity before it starts, so the value is in place when setup() runs
		// onCreate.
		controller.get().mCurrentSkuID = sku;
		QtActivity activity = controller.setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Runs the UI thread until the condition holds (at most 20 s). */
	static boolean await(BooleanSupplier condition) throws InterruptedException
	{
		// 1000 rounds with a 20 ms sleep each give the 20 s limit; the final check is what gets
		// returned, so running out of time gives false rather than throwing.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return condition.getAsBoolean();
	}

	@Test
	public void start() throws InterruptedException
	{
		start(null);
		await(() -> !JCCInterface.m_received.isEmpty());
		System.out.println("The native part received: " + JCCInterface.m_received);
		assertTrue(JCCInterface.m_received.get(0).startsWith("startApplication("));
	}
}
