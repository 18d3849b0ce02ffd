/*
 * Robolectric tests for the ad and store-licensing client: the licence gate activity, the licence
 * checker, the store service connection, the purchase, login and update intents, and the ad
 * banner. Each test installs a store package with a chosen signing certificate plus its device and
 * licence content providers, or leaves the store out. It then drives the code and reads the
 * intents started, the dialogs shown or the callback strings. Asynchronous answers go into the
 * answers queue and are read by next, which runs the main looper between polls; waitFor does the
 * same for any condition.
 */
package ad.fetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import ads.server.AdServer;
import ads.util.MiscUtility;
import app.ad.api.AdImage;
import app.ad.api.EmptyMessage;
import app.ad.api.ItemsCallback;
import app.ad.api.ListMessage;
import app.ad.api.NamedMessage;
import app.ad.api.Product;
import app.ad.api.ProductsCallback;
import app.ad.api.ResultListener;
import app.ad.ui.LicenseResultListener;
import app.ad.ui.LicenseUtils;
import app.license.error.NoCursorException;
import net.emome.hamiapps.am.provider.DeviceProvider;
import net.emome.hamiapps.am.provider.LicenseProvider;
import net.emome.hamiapps.am.store.StoreService;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.View;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.ResourceBundle;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AdSdkTest
{
	static final String STORE = AdConfig.STORE_PACKAGE;
	/**
	 * The same device id goes into the forged licence row and into the result handed back by the
	 * licence activity.
	 */
	static final String IMEI = "356938035643809";
	final Application app = RuntimeEnvironment.getApplication();
	final String pkg = app.getPackageName();
	/**
	 * Dialog titles are compared against strings from the ui resource bundle, so the tests follow
	 * whatever text that bundle holds.
	 */
	final ResourceBundle ui = ResourceBundle.getBundle("ui");
	/**
	 * Holds callback results as plain strings such as "<package> result 2"; JUnit makes a new test
	 * instance per method, so the queue starts empty in every test.
	 */
	final BlockingQueue<String> answers = new LinkedBlockingQueue<>();

	/** Installs the store app stand-in, signed with the given certificate, and its providers. */
	LicenseProvider installStore(String certificate)
	{
		PackageInfo info = new PackageInfo();
		info.packageName = STORE;
		// The certificate decides whether the store counts as genuine: tests pass
		// MiscUtility.AM_CERTIFICATE for the accepted store and any other value for a wrongly
		// signed one.
		info.signatures = new Signature[] { new Signature(certificate) };
		shadowOf(app.getPackageManager()).installPackage(info);
		Robolectric.setupContentProvider(DeviceProvider.class, "net.emome.hamiapps.am.provider.device");
		// Only the licence provider is returned because tests add rows to it; the device provider
		// is just registered under its authority.
		return Robolectric.setupContentProvider(LicenseProvider.class, "net.emome.hamiapps.am.provider.license");
	}

	/** A licence for this app that the store could not have signed. */
	void addForgedLicence(LicenseProvider licences)
	{
		// The XML repeats the package name and IMEI given as the row's keys, so lookups for this
		// app and device find the row.
		licences.addLicence(pkg, 0, IMEI, "<license><packageName>" + pkg + "</packageName><licenseType>0</licenseType><serviceType>unlimited</serviceType><IMEI>" + IMEI + "</IMEI></license>", "302c02140a0b0c");
	}

	String next() throws InterruptedException
	{
		// Each of up to 500 rounds runs pending main-looper tasks first, so callbacks posted there
		// can add their answer, then waits up to 20 ms; after about 10 seconds it gives up with
		// null.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			String answer = answers.poll(20, TimeUnit.MILLISECONDS);
			if (answer != null)
				return answer;
		}
		return null;
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// Same 500 × 20 ms budget as next; the closing assertTrue fails the test if the condition
		// still does not hold.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	AlertDialog click(int button)
	{
		// Acts on the most recently shown dialog and runs what the click posted; the dialog is
		// returned so callers can read its title.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void gateWithoutStoreOffersItsDownloadOrExits()
	{
		// No store is installed, so the gate shows its not-found dialog at once.
		Activity gate = Robolectric.buildActivity(AppLicenseForwardActivity.class).setup().get();
		// Negative button: the gate finishes and starts nothing.
		AlertDialog dialog = click(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(ui.getString("AM_NOT_FOUND_ALERT_TITLE"), shadowOf(dialog).getTitle().toString());
		assertTrue(gate.isFinishing());
		assertNull(shadowOf(gate).getNextStartedActivity());

		// A second gate for the positive button, which opens the store download address in a view
		// intent and also finishes.
		gate = Robolectric.buildActivity(AppLicenseForwardActivity.class).setup().get();
		click(AlertDialog.BUTTON_POSITIVE);
		Intent download = shadowOf(gate).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertTrue(download.getDataString().startsWith(AdConfig.AM_DOWNLOAD_URL));
		assertTrue(gate.isFinishing());
	}

	@Test
	public void gateWithStoreAndNoValidLicenceAsksTheStoresLicenceActivity()
	{
		// A correctly signed store holding only a forged licence row: the gate must open the
		// store's licence activity for a result, with no dialog and without finishing.
		addForgedLicence(installStore(MiscUtility.AM_CERTIFICATE));
		Activity gate = Robolectric.buildActivity(AppLicenseForwardActivity.class).setup().get();
		Intent ask = shadowOf(gate).getNextStartedActivityForResult().intent;
		assertEquals(new ComponentName(STORE, AdConfig.LICENSE_ACTIVITY), ask.getComponent());
		assertEquals(pkg, ask.getStringExtra(AdConfig.EXTRA_PACKAGE_NAME));
		assertNull(ShadowAlertDialog.getLatestDialog());
		assertTrue(!gate.isFinishing());

		// The licence activity hands back a licence that does not verify: the gate closes.
		Intent forged = new Intent().putExtra("data", "<license/>").putExtra("signature", "302c").putExtra("IMEI", IMEI);
		shadowOf(gate).receiveResult(ask, Activity.RESULT_OK, forged);
		assertTrue(gate.isFinishing());
	}

	@Test
	public void gateRefusesOtherLaunchModesAndAWronglySignedStore() throws Exception
	{
		// A store signed with another certificate sends the user to the store's update activity
		// and closes the gate.
		installStore("0badce");
		Activity gate = Robolectric.buildActivity(AppLicenseForwardActivity.class).setup().get();
		assertEquals(new ComponentName(STORE, AdConfig.UPDATE_ACTIVITY), shadowOf(gate).getNextStartedActivity().getComponent());
		assertTrue(gate.isFinishing());

		// Reinstalling with the right certificate replaces the package; the gate's own launch mode
		// is then switched to singleTop, which makes it show the software-error dialog and start
		// nothing.
		installStore(MiscUtility.AM_CERTIFICATE);
		PackageManager pm = app.getPackageManager();
		ActivityInfo info = pm.getActivityInfo(new ComponentName(app, AppLicenseForwardActivity.class), 0);
		info.launchMode = ActivityInfo.LAUNCH_SINGLE_TOP;
		shadowOf(pm).addOrUpdateActivity(info);
		gate = Robolectric.buildActivity(AppLicenseForwardActivity.class).setup().get();
		assertNull(shadowOf(gate).getNextStartedActivity());
		AlertDialog dialog = click(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(ui.getString("SOFTWARE_ERROR_ALERT_TITLE"), shadowOf(dialog).getTitle().toString());
		assertTrue(gate.isFinishing());
	}

	LicenseResultListener recorder()
	{
		// Turns each licence callback into "<package> result <status>" or "<package> validated
		// <bool>" in answers.
		return new LicenseResultListener() {
			public void onLicenseResult(String packageName, int status) { answers.add(packageName + " result " + status); }
			public void onLicenseValidated(String packageName, boolean validated) { answers.add(packageName + " validated " + validated); }
		};
	}

	@Test
	public void licenceCheckAnswersFromTheStore() throws Exception
	{
		LicenseChecker checker = new LicenseChecker(app);
		checker.checkLicense(true, recorder());
		// With no store installed the checker answers status 2 and validates nothing.
		assertEquals(pkg + " result 2", next());

		addForgedLicence(installStore(MiscUtility.AM_CERTIFICATE));
		checker.checkLicense(true, recorder());
		// With the store and a forged row the answer becomes a failed validation, after which no
		// task is left pending.
		assertEquals(pkg + " validated false", next());
		assertTrue(checker.tasks.isEmpty());
	}

	@Test
	public void licenceCheckTimesOutWith1() throws Exception
	{
		addForgedLicence(installStore(MiscUtility.AM_CERTIFICATE));
		LicenseChecker checker = new LicenseChecker(app);
		// Holding LicenseUtils' class lock on the test thread blocks the checker's worker thread,
		// which is named by LicenseChecker.logTag.
		synchronized (LicenseUtils.class) {
			// The check stops at the licence rows until this lock is let go.
			checker.checkLicense(false, recorder());
			// Waits until that thread is really BLOCKED, so the clock jump below happens while the
			// check is still pending.
			waitFor(() -> Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals(LicenseChecker.logTag) && t.getState() == Thread.State.BLOCKED));
			// Advancing the main looper by 10 seconds fires the checker's timeout, which answers
			// status 1.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
			assertEquals(pkg + " result 1", answers.poll());
		}
		assertTrue(checker.tasks.isEmpty());
		// The check's late answer is dropped.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(answers.poll());
	}

	/**
	 * Turns each store callback into a string; onProductsReceived records only the first product's
	 * id and status plus the unknown ids, so it needs a non-empty products array.
	 */
	static class Recorder implements ProductsCallback, ItemsCallback, ResultListener
	{
		final BlockingQueue<String> answers;
		Recorder(BlockingQueue<String> answers) { this.answers = answers; }
		public void onStatus(String label, int code) { answers.add(label + " status " + code); }
		public void onProductsReceived(String label, Product[] products, String[] unknown, boolean more)
		{
			answers.add(label + " " + products[0].getId() + ":" + products[0].getStatus() + " unknown " + Arrays.toString(unknown));
		}
		public void onItems(String label, AdImage[] items, boolean more) { answers.add(label + " items " + items.length); }
		public void onResult(String label, int result) { answers.add(label + " result " + result); }
	}

	@Test
	public void storeServiceAnswersProductsRestoreAndTransactionState() throws Exception
	{
		StoreServiceConnection connection = new StoreServiceConnection(app);
		Recorder recorder = new Recorder(answers);
		connection.sendProductRequest(new ListMessage("p", new String[] { "map01" }), recorder);
		// Without a store package the request ends with status 2.
		assertEquals("p status 2", next());

		installStore(MiscUtility.AM_CERTIFICATE);
		StoreService store = new StoreService();
		store.addProduct("map01", Product.TYPE_NON_CONSUMABLE, "Map", "Island map", 99f);
		ComponentName service = new ComponentName(STORE, AdConfig.STORE_SERVICE);
		// The StoreService runs in this process; its binder is only reached through the wrapper
		// below.
		Binder local = (Binder) store.onBind(null);
		// The store is another app: its binder is not local, so calls go through StoreServiceProxy's parcels.
		IBinder remote = new Binder() {
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException { return local.transact(code, data, reply, flags); }
		};
		// Binding to the store's service component now yields the wrapping binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(service), service, remote);
		connection.sendProductRequest(new ListMessage("p", new String[] { "map01", "map99" }), recorder);
		// map99 is not one of the store's products, so it comes back in the unknown list while
		// map01 has STATE_NONE.
		assertEquals("p map01:" + Product.STATE_NONE + " unknown [map99]", next());
		connection.sendRestoreRequest(new EmptyMessage("r"), recorder);
		assertEquals("r items 0", next());
		connection.sendTransactionStateRequest(new NamedMessage("t", "tx1", "data"), recorder);
		// No transaction was added to the store, and the state query for tx1 answers
		// RESULT_FAILED.
		assertEquals("t result " + ResultListener.RESULT_FAILED, next());
		connection.destroy();
	}

	@Test
	public void storeServiceDestroyedWhileConnectingUnbinds() throws Exception
	{
		installStore(MiscUtility.AM_CERTIFICATE);
		StoreServiceConnection connection = new StoreServiceConnection(app);
		connection.sendProductRequest(new ListMessage("p", new String[] { "map01" }), new Recorder(answers));
		// The request starts a bind, and the connection is bound before any reply arrives.
		assertTrue(shadowOf(app).getBoundServiceConnections().contains(connection));
		connection.destroy();
		// destroy while the bind is still pending must unbind that same connection.
		assertTrue(shadowOf(app).getUnboundServiceConnections().contains(connection));
	}

	@Test
	public void purchaseIntentAndParseLicense() throws Exception
	{
		try {
			// Without the store's providers there is no cursor to read, so getPurchaseIntent
			// throws NoCursorException.
			StoreServiceConnection.getPurchaseIntent(app, "map01", 0);
			fail();
		}
		catch (NoCursorException expected) {
		}
		installStore(MiscUtility.AM_CERTIFICATE);
		Intent buy = StoreServiceConnection.getPurchaseIntent(app, "map01", 1);
		assertEquals(new ComponentName(STORE, AdConfig.PURCHASE_ACTIVITY), buy.getComponent());
		assertEquals(AdConfig.ACTION_PURCHASE, buy.getAction());
		assertEquals(pkg, buy.getStringExtra(AdConfig.EXTRA_PACKAGE_NAME));
		assertEquals("map01", buy.getStringExtra(AdConfig.EXTRA_PRODUCT_ID));
		assertEquals(1, buy.getIntExtra(AdConfig.EXTRA_PURCHASE_OPTION, -1));

		Bundle result = new Bundle();
		result.putString(AdConfig.EXTRA_TRANSACTION_ID, "tx1");
		result.putString(AdConfig.EXTRA_PRODUCT_ID, "map01");
		result.putInt(AdConfig.EXTRA_PURCHASE_OPTION, 1);
		result.putString(AdConfig.EXTRA_PURCHASE_DATA, "data");
		result.putString(AdConfig.EXTRA_PURCHASE_SIGNATURE, "sig");
		// Every extra set in the bundle is copied to the matching field of the returned record.
		AdImage record = StoreServiceConnection.parseLicense(app, result);
		assertEquals(Arrays.asList("tx1", "map01", "data", "sig"), Arrays.asList(record.transactionId, record.productId, record.purchaseData, record.signature));
		assertEquals(1, record.purchaseOption);
		// A bundle without those extras yields null, not a record.
		assertNull(StoreServiceConnection.parseLicense(app, new Bundle()));
	}

	@Test
	public void loginUpdateAndDownloadUrl() throws Exception
	{
		installStore(MiscUtility.AM_CERTIFICATE);
		Intent login = LoginHelper.getLoginIntent(app);
		assertEquals(new ComponentName(STORE, AdConfig.LOGIN_ACTIVITY), login.getComponent());
		assertEquals(AdConfig.ACTION_LOGIN, login.getAction());
		Intent update = UpdateHelper.getUpdateAMIntent(app);
		assertEquals(new ComponentName(STORE, AdConfig.UPDATE_ACTIVITY), update.getComponent());
		assertEquals(AdConfig.ACTION_UPDATE, update.getAction());
		assertEquals(pkg, update.getStringExtra(AdConfig.EXTRA_PACKAGE_NAME));
		DisplayMetrics dm = app.getResources().getDisplayMetrics();
		String url = UpdateHelper.getAMDownloadURL(app);
		// Resolution is written longer side first, so a 320×480 portrait screen gives 480x320;
		// versionCode is 0 because the installed store package sets none.
		assertTrue(url, url.startsWith(AdConfig.AM_DOWNLOAD_URL + "apiLevel=" + Build.VERSION.SDK_INT + "&versionCode=0&resolution="
			+ Math.max(dm.widthPixels, dm.heightPixels) + "x" + Math.min(dm.widthPixels, dm.heightPixels) + "&modelName="));
	}

	@Test
	public void adBannerShowsTheServersAdAndReportsClicks() throws Exception
	{
		// The local ad server is stopped in the finally block, so a failed assertion does not
		// leave it running.
		AdServer server = AdServer.start();
		try {
			// The ad carries the bundled mio.png image, a target link and the ids c7 and h3, which
			// the click report must echo.
			server.addAd(Files.readAllBytes(Paths.get("src/main/res/drawable/mio.png")), "http://maps.example/offer", "c7", "h3", 60);
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			AdView ad = new AdView(activity);
			assertEquals("Ad Loading...", ad.statusText.getText().toString());
			assertEquals(View.GONE, ad.imageView.getVisibility());
			activity.setContentView(ad);
			// The window shows (Robolectric's window manager reports no visibility itself).
			ad.dispatchWindowVisibilityChanged(View.VISIBLE);
			// adData is set once the banner has fetched the ad; the image view then replaces the
			// loading text.
			waitFor(() -> ad.adData != null);
			assertEquals(View.VISIBLE, ad.imageView.getVisibility());
			assertEquals(View.GONE, ad.statusText.getVisibility());
			assertTrue(ad.adData.getString(AdView.FEEDBACK_URL_KEY).startsWith("https://"));

			ad.imageView.performClick();
			Intent open = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, open.getAction());
			assertEquals("http://maps.example/offer", open.getDataString());
			// The click report reaches the server separately from the view intent, so the test
			// waits for it.
			waitFor(() -> !server.m_Clicks.isEmpty());
			assertTrue(server.m_Clicks.get(0), server.m_Clicks.get(0).startsWith("appname=" + pkg + "&pid=&version=android-" + AdConfig.VERSION + "&ctid=c7&chid=h3"));
			ad.destroy();
		}
		finally {
			server.stop();
		}
	}
}
