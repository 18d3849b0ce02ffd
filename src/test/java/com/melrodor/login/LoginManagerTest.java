/*
 * Robolectric tests for LoginManager's web sign-in, stored-token reuse, logout and error paths,
 * run against an SsoServer started before each test and stopped after it. signIn plays the
 * browser's part at the login page. storedToken saves a token through one manager and returns a
 * second one that has to read it from preferences. await runs the main looper until the callback
 * records an event. Some tests reach the manager's private WebView by reflection and call its
 * SsoWebViewClient directly, because Robolectric loads no real page.
 */
package com.melrodor.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.WindowManager;
import android.webkit.WebView;

import com.melrodor.server.SsoServer;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest
{
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private SsoServer server;
	/**
	 * Holds "complete", "logout<status>" or "error<code>" from the last callback; await stops as
	 * soon as it is non-null.
	 */
	private String event;
	private LoginData data;
	private final LoginCallback callback = new LoginCallback()
	{
		public void onComplete(LoginData d) { event = "complete"; data = d; }
		public void onLogout(int status) { event = "logout" + status; }
		public void onError(int code, String message, Throwable cause) { event = "error" + code; }
	};

	@Before
	public void startServer() throws Exception { server = SsoServer.start(); }

	@After
	public void stopServer() { server.stop(); System.clearProperty("melrodor.sso.server"); }

	/** Signs in at the stand-in's login page as a browser would; answers the URL it sends the browser on to. */
	private String signIn(String loginUrl, String uid) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL(loginUrl + "&uid=" + uid).openConnection();
		// Redirects are not followed, so the 302's Location, the callback URL carrying the token,
		// can be returned.
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		return c.getHeaderField("Location");
	}

	private LoginManager storedToken(String token)
	{
		// The first manager only writes the token; the returned manager is a separate instance, so
		// any token it uses must come from preferences.
		LoginManager m = new LoginManager(30);
		m.setActivity(activity);
		m.token = token;
		m.saveTokenToPrefs();
		return new LoginManager(30, "navi");
	}

	/**
	 * Reads the raw entry the manager saves its token under, so null means no token is stored.
	 */
	private String stored() { return activity.getSharedPreferences("COM.TWM.ANDROID.SSOUTIL", Context.MODE_PRIVATE).getString("B0425", null); }

	private void await() throws Exception
	{
		// Up to 500 rounds of 10 ms, about 5 seconds; it returns quietly and leaves it to the
		// event assertions to report a timeout.
		for (int i = 0; i < 500 && event == null; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10); }
	}

	private static WebView webView(LoginManager m) throws Exception
	{
		// webView is private, so reflection is the only way to reach it.
		Field f = LoginManager.class.getDeclaredField("webView");
		f.setAccessible(true);
		return (WebView) f.get(m);
	}

	/** Drives the dialog's WebView to the end of loading its page; answers its client. */
	private static SsoWebViewClient pageLoaded(LoginManager m) throws Exception
	{
		WebView view = webView(m);
		String url = shadowOf(view).getLastLoadedUrl();
		assertEquals(m.loginUrl, url);
		SsoWebViewClient client = (SsoWebViewClient) shadowOf(view).getWebViewClient();
		// The test ends the page load itself; the login dialog must be showing after that.
		client.onPageFinished(view, url);
		assertTrue(m.dialog.isShowing());
		return client;
	}

	@Test
	public void webLoginSavesTokenAndCompletesWithLoginData() throws Exception
	{
		LoginManager m = new LoginManager(30, "navi");
		m.getLoginData(activity, callback, "wifi");
		assertTrue(m.loginUrl.startsWith(server.url()));
		SsoWebViewClient client = pageLoaded(m);
		// The client takes the callback URL (true), closes the dialog and saves the token; the
		// completion callback runs later on the looper.
		assertTrue(client.shouldOverrideUrlLoading(webView(m), signIn(m.loginUrl, "alice")));
		assertFalse(m.dialog.isShowing());
		assertNotNull(stored());
		await();
		assertEquals("complete", event);
		assertEquals("alice", data.uid);
		// Keep-alive 30 comes from the manager's constructor.
		assertEquals(30, data.getKeepAlive());
		assertEquals(m.token, data.token);
	}

	@Test
	public void memberCentrePageOpensOutsideTheDialog() throws Exception
	{
		LoginManager m = new LoginManager(30, "navi");
		m.getLoginData(activity, callback, "wifi");
		String url = "https://member.example/MemberCenter/register_Mobile/begin.do";
		// A member-centre URL is also taken by the client, but opened as an outside activity
		// instead of in the dialog.
		assertTrue(pageLoaded(m).shouldOverrideUrlLoading(webView(m), url));
		assertEquals(url, shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void storedTokenGivesLoginDataWithoutWebLogin() throws Exception
	{
		// keep_alive=5 here; the token from the redirect is handed to storedToken.
		String location = signIn(server.url() + "/auth/member_login_client.jsp?keep_alive=5", "bob");
		LoginManager m = storedToken(UrlUtil.parseCallbackUrl(location).getString("token"));
		m.getLoginData(activity, callback, "3g");
		await();
		assertEquals("complete", event);
		assertEquals("bob", data.uid);
		// With a valid stored token no login dialog is ever created.
		assertNull(m.dialog);
	}

	@Test
	public void logoutLogsTheStoredTokenOut() throws Exception
	{
		String location = signIn(server.url() + "/auth/member_login_client.jsp?keep_alive=5", "carol");
		LoginManager m = storedToken(UrlUtil.parseCallbackUrl(location).getString("token"));
		m.logout(activity, callback);
		await();
		assertEquals("logout0", event);
		assertNull(stored());
	}

	@Test
	public void logoutWithoutTokenEndsAtOnce()
	{
		new LoginManager(30).logout(activity, callback);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("logout0", event);
	}

	@Test
	public void rejectedTokenIsClearedAndWebLoginShowsAgain() throws Exception
	{
		// The server does not know this token, so the manager clears it from memory and
		// preferences and falls back to the web dialog.
		LoginManager m = storedToken("0123456789abcdef");
		m.getLoginData(activity, callback, "wifi");
		for (int i = 0; i < 500 && m.dialog == null; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10); }
		assertNull(m.token);
		assertNull(stored());
		SsoWebViewClient client = pageLoaded(m);
		// the cancel link closes the web login and its progress dialog
		assertTrue(client.shouldOverrideUrlLoading(webView(m), "ssoconn://cancel"));
		assertFalse(m.dialog.isShowing());
		assertFalse(m.progressDialog.isShowing());
		// Cancelling closes both dialogs but reports nothing to the callback.
		assertNull(event);
	}

	@Test
	public void serverDownGivesErrorAndFailedLogout() throws Exception
	{
		// With the server stopped, the query ends as error 1 and logout reports status 1 but keeps
		// the stored token.
		server.stop();
		storedToken("0123456789abcdef").getLoginData(activity, callback, "wifi");
		await();
		assertEquals("error1", event);
		event = null;
		storedToken("0123456789abcdef").logout(activity, callback);
		await();
		assertEquals("logout1", event);
		assertNotNull(stored());
	}

	@Test
	public void callbackQueryMayHoldEmptyValues()
	{
		// An empty state value and an empty fragment value do not stop the token from being read.
		assertEquals("t1", UrlUtil.parseCallbackUrl("ssoconn://success?state=&token=t1#x=").getString("token"));
	}

	@Test
	public void callbackParamsWithoutValueOrHoldingTheSchemeWordParse()
	{
		Bundle b = UrlUtil.parseCallbackUrl("ssoconn://success?flag&back=ssoconn%3A%2F%2Fx&token=t1#");
		assertEquals("t1", b.getString("token"));
		assertEquals("", b.getString("flag"));
		assertEquals("ssoconn://x", b.getString("back"));
	}

	/** An activity whose window is gone once it finishes, as on a device */
	public static class FinishingActivity extends Activity
	{
		@Override
		public WindowManager getWindowManager()
		{
			// Throws once the activity is finishing, so showing a dialog on it fails.
			if (isFinishing()) throw new WindowManager.BadTokenException("activity is finishing");
			return super.getWindowManager();
		}
	}

	@Test
	public void loginOnFinishingActivityGivesErrorAndDismissesProgress() throws Exception
	{
		Activity finishing = Robolectric.buildActivity(FinishingActivity.class).setup().get();
		finishing.finish();
		LoginManager m = new LoginManager(30, "navi");
		m.getLoginData(finishing, callback, "wifi");
		await();
		// Showing the login UI fails, which ends as error 1 with the progress dialog dismissed.
		assertEquals("error1", event);
		assertFalse(m.progressDialog.isShowing());
	}

	@Test
	public void queryAndLogoutReleaseTheirConnections() throws Exception
	{
		// A bare socket on a free loopback port answers two requests with HTTP 500 and then reads
		// until the client closes its end.
		final ServerSocket listener = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
		System.setProperty("melrodor.sso.server", "http://127.0.0.1:" + listener.getLocalPort());
		final boolean[] closed = new boolean[2];
		Thread peer = new Thread() {
			public void run() {
				for (int i = 0; i < 2; i++) {
					try (Socket s = listener.accept()) {
						s.setSoTimeout(3000);
						s.getOutputStream().write("HTTP/1.1 500 Error\r\nContent-Length: 5\r\n\r\nerror".getBytes());
						InputStream in = s.getInputStream();
						// The read reaches end of stream only when the client closes the
						// connection, so closed[i] shows each request released its socket;
						// otherwise the 3 s timeout ends the wait and closed[i] stays false.
						while (in.read() != -1) { }
						closed[i] = true;
					} catch (Exception e) { }
				}
			}
		};
		peer.start();
		LoginManager m = new LoginManager(30);
		m.token = "0123456789abcdef";
		m.loginData = new LoginData();
		// The 500 reply makes the query return false and logout return 1.
		assertFalse(m.queryLoginData());
		assertEquals(1, m.sendLogout());
		// join waits until both connections have been served and closed before the flags are
		// checked.
		peer.join();
		listener.close();
		assertTrue(closed[0] && closed[1]);
	}
}
