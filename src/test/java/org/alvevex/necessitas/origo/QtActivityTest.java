/*
 * Drives the main activity through its static native-command entry point. Each call the activity
 * makes into JCCInterface is recorded as a string in m_received, and the assertions check those
 * strings. A fresh map-update server runs for every test, and QtStart.start launches the activity
 * with an optional SKU that changes its licence, billing and login behaviour. After each posted
 * command and dialog click the main looper is drained, so dialogs, started activities and native
 * calls are ready to check. Work done off the main thread is polled with QtStart.await.
 */
package org.alvevex.necessitas.origo;

import static org.alvevex.necessitas.origo.QtStart.await;
import static org.alvevex.necessitas.origo.QtStart.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;

import com.melrodor.server.SsoServer;
import com.quanotra.MioDownloadV2.IMioDownloadService;

import com.miomap.MiNavi2012.R;
import com.quanotra.MioDownloadV2.MioDownloadService;

import JavaCallC.JCCInterface;

import com.quanotra.MioDownloadV2.ConnectServer;
import com.quanotra.server.MapUpdateServer;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Arrays;

import org.alvevex.necessitas.ministro.MinistroService;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class QtActivityTest
{
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	MapUpdateServer server;

	@Before
	public void startServer() throws Exception
	{
		server = new MapUpdateServer(MapUpdateServer.sampleData(tmp.newFolder()));
		server.start();
	}

	@After
	public void stopServer()
	{
		server.stop();
		// The server host is static, so it is cleared to keep this test's server out of later
		// tests.
		ConnectServer.m_szServerHost = null;
	}

	static boolean received(String event) throws InterruptedException
	{
		// True once the event has been recorded, within the time that QtStart.await allows.
		return await(() -> JCCInterface.m_received.contains(event));
	}

	static AlertDialog dialog()
	{
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static String message(AlertDialog dialog)
	{
		return shadowOf(dialog).getMessage().toString();
	}

	static void click(int button)
	{
		// The looper is drained so that work posted by the click runs before the test looks at the
		// result.
		dialog().getButton(button).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static void command(int code, String argument)
	{
		// The command goes through the static entry point, and the looper is then drained so its
		// effects can be checked.
		QtActivity.FromNative_PostCommand(code, argument);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void startLoadsNativePartAndBindsDownloadService() throws Exception
	{
		QtActivity activity = start(null);
		assertTrue(await(() -> JCCInterface.m_received.size() > 0));
		// The first native call is startApplication, given a list that includes the QtCore and
		// QtXml libraries.
		assertTrue(JCCInterface.m_received.get(0).matches("startApplication\\(\\[.*libQtCore.so, .*libQtXml.so\\]\\)"));
		assertNotNull(activity.mMioDownloadService);
		// No billing service on the default start. The AGPF test below expects one.
		assertNull(activity.m_IABService);
	}

	@Test
	public void loaderErrorShowsFinishingDialog()
	{
		// QtXml is removed so that loading fails. It is added back in the finally block, because
		// m_modules is shared by every test.
		MinistroService.m_modules.remove("QtXml");
		try
		{
			QtActivity activity = start(null);
			assertTrue(message(dialog()).contains("QtXml"));
			assertTrue(JCCInterface.m_received.isEmpty());
			click(DialogInterface.BUTTON_POSITIVE);
			assertTrue(activity.isFinishing());
		}
		finally
		{
			MinistroService.m_modules.add("QtXml");
		}
	}

	@Test
	public void networkSettingsAndVolume()
	{
		QtActivity activity = start(null);
		// Code 8 opens the wireless settings. Code 14 sets the music volume to its argument.
		command(8, null);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		command(14, "5");
		assertEquals(5, ((AudioManager) activity.getSystemService(android.content.Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void goToMarket()
	{
		QtActivity activity = start(null);
		command(7, null);
		assertEquals("market://details?id=com.miomap.MiNavi2012", shadowOf(activity).getNextStartedActivity().getDataString());
		activity = start("AFFF");
		// Skips the activity that the AFFF start opens, so the next one checked comes from code
		// 7's dialog.
		shadowOf(activity).getNextStartedActivity();
		command(7, null);
		click(DialogInterface.BUTTON_POSITIVE);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertTrue(intent.getDataString(), intent.getDataString().contains("storeclient"));
	}

	@Test
	public void mapVersionAndSize() throws Exception
	{
		start(null);
		// Code 4 reports both the map version and the map size.
		command(4, "1.00");
		assertTrue(received("NativeMapVersionFromServer(2.05)"));
		assertTrue(received("setMapDataSize(3)"));
	}

	@Test
	public void mapVersionOnlyGivesZeroVersionWhenServerIsDown() throws Exception
	{
		start(null);
		// Code 13 reports only the version, and gives 0.00 once the server is down.
		command(13, "1.00");
		assertTrue(received("NativeMapVersionFromServer(2.05)"));
		server.stop();
		JCCInterface.m_received.clear();
		command(13, "1.00");
		assertTrue(received("NativeMapVersionFromServer(0.00)"));
	}

	@Test
	public void activationKeyIsRefused() throws Exception
	{
		start(null);
		command(3, "KEY-1");
		// A refused key gives status 0. With the server stopped, the registration failure is
		// reported instead.
		assertTrue(received("NativeActivateStatusFromServer(0)"));
		server.stop();
		command(3, "KEY-1");
		assertTrue(received("NativeMapDownloadError(E123004:Register ap failed.)"));
	}

	@Test
	public void authorizationRefusedGivesStatusBySku() throws Exception
	{
		start(null);
		command(5, null);
		// Code 5 gives 2 on the default start and 1 on AFFP. Code 10 gives 1 on ASMF.
		assertTrue(received("NativeAuthorizationStatusFromServer(2)"));
		start("AFFP");
		command(5, null);
		assertTrue(received("NativeAuthorizationStatusFromServer(1)"));
		start("ASMF");
		command(10, null);
		assertTrue(received("NativeAuthorizationStatusFromServer(1)"));
	}

	@Test
	public void startOnLicenceSkuWithoutClientOpensDownloadPageAndFinishes()
	{
		QtActivity activity = start("AFFP");
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("download_client"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void purchaseOnLicenceSkuStartsLicensing() throws Exception
	{
		QtActivity activity = start("AFFF");
		shadowOf(activity).getNextStartedActivity();
		command(2, null);
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("download_client"));
	}

	@Test
	public void purchaseYoungerThanSevenDaysIsCheckedAgainUnlessTheLicenceIsFree() throws Exception
	{
		// Stores a purchase time one second in the past, in the preferences named after the
		// activity class.
		RuntimeEnvironment.getApplication().getSharedPreferences(QtActivity.class.getName(), 0).edit().putLong("PREF_Purchase_Time", System.currentTimeMillis() - 1000).commit();
		// The start's licence check, then the seven-day re-check.
		QtActivity activity = start("AFFF");
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("download_client"));
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("download_client"));
		activity = start("AFFF");
		// The two activities from the start are skipped, so only the re-check after code 11 is
		// observed.
		shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).getNextStartedActivity();
		command(11, null);
		activity.Check_sevenday_After_Purchase();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void billingServiceIsKeptOnBillingSku()
	{
		assertNotNull(start("AGPF").m_IABService);
	}

	@Test
	public void resourceDownloadAsksOnMobileNetworkAndWarnsWithoutSpace() throws Exception
	{
		QtActivity activity = start(null);
		// Code 6 asks about the missing resource. Its positive button then asks about the mobile
		// network.
		command(6, null);
		assertEquals(activity.getString(R.string.qt_resource_missing), message(dialog()));
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.qt_mobile_network), message(dialog()));
		((CheckBox) dialog().findViewById(R.id.cb_mobile_network)).setChecked(true);
		// Ticking the box stores the preference at once, and the negative button clears it again.
		assertTrue(QtActivity.FromNative_loadPrefs());
		click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(!QtActivity.FromNative_loadPrefs());
		assertEquals(activity.getString(R.string.qt_resource_missing), message(dialog()));
		// Of 100 blocks, only 10 are free, which leads the next attempt to the not-enough-space
		// warning.
		ShadowStatFs.registerStats(MioDownloadService.m_szMioMapDownloadPath, 100, 10, 10);
		command(6, null);
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.qt_not_enough_space), message(dialog()));
	}

	@Test
	public void mapDownloadStopAndInstall() throws Exception
	{
		start(null);
		command(0, "1.00");
		// Code 0 starts the map download and code 12 stops it. The wait and drain show that it
		// never reached 100 percent.
		command(12, null);
		Thread.sleep(500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(!JCCInterface.m_received.contains("NativeMapDownloadPercent(100)"));
		command(0, "1.00");
		assertTrue(received("setMapDataSize(3)"));
		assertTrue(received("NativeMapDownloadPercent(100)"));
		// Code 1 installs into HDD/MAP under the download path, so the old data is removed first.
		command(1, MioDownloadService.m_szMioMapDownloadPath + "/HDD/MAP");
		assertTrue(received("NativeMapDataRemoveProgress(100)"));
		assertTrue(JCCInterface.m_received.containsAll(Arrays.asList("NativeMapInstallProgress(0)", "NativeMapInstallProgress(100)")));
	}

	@Test
	public void resourceDownloadOnWifi() throws Exception
	{
		QtActivity activity = start(null);
		ConnectivityManager manager = activity.getSystemService(ConnectivityManager.class);
		// Wi-Fi is made the active network, so the positive button downloads at once without the
		// mobile-network question.
		shadowOf(manager).setActiveNetworkInfo(manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
		command(6, null);
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(received("NativeMapVersionFromServer(0.00)"));
		assertTrue(await(() -> new File(MioDownloadService.m_szMioMapDownloadPath + "/HDD/APP/version.txt").exists()));
		AlertDialog offered = dialog();
		// A second code 6 while the download is running shows no new dialog, so the latest dialog
		// is still the earlier one.
		command(6, null);
		assertTrue(dialog() == offered);
	}

	@Test
	public void twmRegistrationCarriesTheSignedInUid() throws Exception
	{
		SsoServer sso = SsoServer.start();
		try
		{
			QtActivity activity = start("ATMF");
			WebView view = ReflectionHelpers.getField(activity.m_LoginManager, "webView");
			String url = shadowOf(view).getLastLoadedUrl();
			WebViewClient client = shadowOf(view).getWebViewClient();
			// onPageFinished is called by hand, since the shadow WebView does not load pages.
			client.onPageFinished(view, url);
			HttpURLConnection signIn = (HttpURLConnection) new URL(url + "&uid=carol").openConnection();
			// Redirects are turned off so the Location header can be read and passed to the client
			// as if the WebView were following it.
			signIn.setInstanceFollowRedirects(false);
			client.shouldOverrideUrlLoading(view, signIn.getHeaderField("Location"));
			assertTrue(await(() -> activity.mTWMUUID.equals("carol")));

			List<List> registered = new CopyOnWriteArrayList<>();
			IMioDownloadService service = activity.mMioDownloadService;
			// A proxy that records the first argument of every registerAp call and passes every
			// call through to the real binder unchanged.
			activity.mMioDownloadService = (IMioDownloadService) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { IMioDownloadService.class }, (proxy, method, args) -> {
				if (method.getName().equals("registerAp"))
					registered.add((List) args[0]);
				return method.invoke(service, args);
			});
			command(3, "KEY-1");
			assertTrue(await(() -> !registered.isEmpty()));
			// Index 1 of the info list carries the uid set at sign-in.
			assertEquals("carol", registered.get(0).get(1));
		}
		finally
		{
			sso.stop();
			// The property is cleared so later tests do not see it.
			System.clearProperty("melrodor.sso.server");
		}
	}
}
