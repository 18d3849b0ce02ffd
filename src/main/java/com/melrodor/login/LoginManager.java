/*
 * Drives a single sign-on login for an Android app. A token kept in SharedPreferences is checked
 * against the server on a worker thread; when there is no token or the server rejects it, the
 * login page opens in a WebView dialog. getLoginData sets the activity, reads the token, builds
 * loginUrl and calls startLogin, which either starts LoginDataQueryThread or calls loadLoginPage.
 * Results come back as messages to the LoginHandler, which calls the LoginCallback. logout starts
 * a LogoutThread when a token is stored and otherwise reports directly. The fields are shared by
 * the UI thread, the workers and the handler.
 */
package com.melrodor.login;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.Toast;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 
 * 登入流程
 */
public class LoginManager {

	/**
	 * 登入畫面寬度比 (螢幕的0.9)
	 */
	static float widthRatio = 0.9f;

	/**
	 * 登入畫面高度比 (螢幕的0.8)
	 */
	static float heightRatio = 0.8f;

	/**
	 * SSO MOBILE SDK版本 *
	 */
	public static final String version = "1.0.2L";

	/**
	 * 顯示Tag - 用來辨別SDK訊息 *
	 */
	static final String tag = "SSOSDK";

	/**
	 * 登入顯示Tag *
	 */
	static final String loginLabel = "會員登入";

	/* Handler CallBack code */
	/** 登入成功即退出訊息 */
	public static final int MSG_LOGIN_END = 801;
	
	/** 查詢結束訊息 */
	public static final int MSG_QUERY_DATA_END = 802;

	/** 登出結束訊息 */
	public static final int MSG_LOGOUT_END = 803;

	/** 系統問題退出訊息 */
	public static final int MSG_ERROR = 804;

	/** Debug訊息開關 */
	boolean debug = true;

	/** 正式/測試環境 */
	private String environment = "Production";

	/** 登入中開關 */
	boolean loginInProgress = true;

	/** 查詢中開關 */
	boolean querying = false;

	/** 存放於SharePeferences的 file 名稱 */
	private final String prefsName = "COM.TWM.ANDROID.SSOUTIL";

	/** SharePeferences 存放/取得 的token Key */
	private final String tokenKey = "B0425";

	/**
	 * These three keys hold strings that saveTokenToPrefs derives from the encoded token.
	 * clearPrefs removes them along with the rest of the preferences file.
	 */
	private final String prefKeySwapped = "B0504";

	private final String prefKeyMirrored = "B1125";

	private final String prefKeyConcat = "B0302";

	/** 主登入頁面 */
	private String memberLoginUrl = server("https://www.sso.example/auth/member_login_client.jsp");

	/** 登出頁面 */
	private String logoutUrl = server("https://www.sso.example/auth/logout_client.jsp");

	/** Login登入成功 的 承載url */
	String successUrl = "ssoconn://success";

	/** Login登入取消 的 承載url */
	String cancelUrl = "ssoconn://cancel";
	
	/** 登入資料查詢 */
	private String loginDataUrl = server("https://www.sso.example/auth/get_login_data.jsp");

	/** 會員註冊等相關Urls */
	private String[] memberUrls = { 
			"https://member.example/MemberCenter/register_Mobile/begin.do", 
			"https://member.example/MemberCenter/forgetPassword_Mobile/begin.do",
			"https://member.example/MemberCenter/setPasswordSSO_Mobile/begin.do",
			"https://member.example/MemberCenter/changePasswordSSO_Mobile/begin.do",
			"https://member.example/MemberCenter/resources/jsp/service_Mobile.jsp?BrowserSize=320" };

	/** 啟用的 Activity */
	Activity activity;

	/** 傳入的 CallBack */
	LoginCallback callback;

	/** 使用者登入資料 */
	LoginData loginData;

	/** App的 Package */
	private String packageName;

	/** 傳入的登入網路類型 */
	private String netType;

	/** 顯示等待框 */
	ProgressDialog progressDialog;

	/** 顯示登入的WebView */
	private WebView webView;

	/** 顯示畫面的Layout */
	private LinearLayout layout;

	/** 顯示登入的Dialog */
	Dialog dialog;

	/** 傳入的 啟用時間 */
	private int keepAlive;

	/** 傳入的服務代碼 */
	private String serviceId;

	/** SSO登入頁面 */
	String loginUrl;

	/** 登入Token */
	String token;

	/** 錯誤訊息 */
	ErrorInfo errorInfo;

	/** 訊息處理器 */
	Handler handler;

	/**
	 * 建構子
	 *
	 */
	public LoginManager(int this_keepAlive) {
		// The handler is created here, so a LoginManager must be constructed on a thread that has
		// a Looper, and all handler cases run on that thread. No activity is set yet, so
		// setActivity or a public entry point must run before anything that needs a Context.
		this.errorInfo = new ErrorInfo(this);
		this.handler = new LoginHandler(this);
		this.keepAlive = this_keepAlive;
	}

	/**
	 * 建構子
	 *
	 */
	public LoginManager(int this_keepAlive, String this_serviceId) {
		// Same as the one-argument constructor, plus a service id that queryLoginData appends as
		// service_id whenever it is not null.
		this.errorInfo = new ErrorInfo(this);
		this.handler = new LoginHandler(this);
		this.keepAlive = this_keepAlive;
		this.serviceId = this_serviceId;

	}
	
	

	/**
	 * 解開Token文字
	 *
	 * @param token
	 *            儲存的Token文字
	 */
	private String decodeToken(String token){

		// Reverses encodeToken: it moves the last four characters to the front and drops the four
		// characters before them. Example: the stored value "efghijfedcabcd" (length 14) gives
		// "abcd" + "efghij" = "abcdefghij". Input shorter than eight characters makes substring
		// throw.
		int tokenLength = token.length();
		return token.substring(tokenLength - 4)
				+ token.substring(0, tokenLength - 8);
	}

	/**
	 * 啟動登入
	 */
	private void startLogin() {
		// This must run on the handler's thread because it builds and shows dialogs. The progress
		// dialog created here is the one the handler later dismisses or reuses.
		loginInProgress = true;

		progressDialog = new ProgressDialog(getContext());
		progressDialog.setCancelable(false);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setMessage("Loading...");

		if (debug) {
			Log.d(tag, "Login2(): Begin");
		}
		progressDialog.show();

		// hasToken only checks for null, so any stored token goes to the server check first; the
		// server's answer decides whether it is valid.
		if (hasToken()) {
			if (debug) {
				Log.d(tag, "Login2(): isTokenValid()==true");
			}

			// The worker reports back with MSG_LOGIN_END or MSG_ERROR. Until then the progress
			// dialog stays up, because it is not cancelable.
			new LoginDataQueryThread(this).start();
			querying = true;
		} else {
			progressDialog.show();
			loadLoginPage();
		}
	}

	/**
	 * 讀取SSO官網登入頁面
	 */
	final void loadLoginPage() {
		// Each call builds a fresh dialog and WebView through setupWebDialog, replacing the
		// previous references, and then loads loginUrl, which getLoginData must already have
		// built. setupWebDialog does not show the dialog; in this class, showDialog does that.
		loginInProgress = true;
		if (debug) {
			Log.d(tag, "Login2(): isTokenValid()==false or queryLoginDataFromSSO==false");
		}

		setupWebDialog();
		webView.loadUrl(loginUrl);
		
		loginInProgress = true;
	}

	/**
	 * 查詢登入內容資料
	 */
	final boolean queryLoginData() {
		HttpClient httpclient = null;
		try {

			// retCode is preset to a non-zero code so that every path that never reads a ret_code
			// of "0" ends with false: a bad status, an empty body, or a missing field. loginData
			// must already exist, which getLoginData ensures.
			loginData.retCode = "9";

			/**
			 * 設置 HTTP 參數 *
			 */
			HttpParams httpParameters = new BasicHttpParams(); // 宣告 HTTP 參數
			// The client waits 10 seconds for the connection and 10 seconds for data.
			int timeoutConnection = 10000; // 設定 Timeout
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			int timeoutSocket = 10000; // 設定 Socket Timeout
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			httpclient = new DefaultHttpClient(httpParameters);
			
			//依有無簽入代碼傳入服務代碼
			String url = loginDataUrl + "?token=" + token;
			// Example: token abc and service id S1 give loginDataUrl?token=abc&service_id=S1. Both
			// values are appended as they are, without URL encoding.
			if (serviceId != null) {
				url = url + "&service_id=" + serviceId;
			}
			
			HttpGet request = new HttpGet(url);
			HttpResponse httpResponse = httpclient.execute(request);// Execute
																	// request

			/**
			 * 取得回應結果 *
			 */
			if (httpResponse.getStatusLine().toString().indexOf("200") != -1) { // HTTP回應為200時。
				if (debug) {
					Log.d(tag, "queryLoginDataFromSSO: getStatusLine = ["
							+ httpResponse.getStatusLine().toString() + "]");
				}

				// 取得回應結果
				HttpEntity httpEntity = httpResponse.getEntity();
				if (httpEntity != null) {
					String strResult = EntityUtils.toString(httpEntity);
					if (debug)
						Log.d(tag, "queryLoginDataFromSSO: HttpEntity = ["
								+ strResult + "]");
					// A body that is not a JSON object throws JSONException here, which leaves the
					// method through the catch below.
					JSONObject json = new JSONObject(strResult);
					// Each field is copied only when it is present and not JSON null, so fields
					// missing from this response keep whatever loginData held before.
					if (!json.isNull("subscr_id"))
						loginData.subscrId = json
								.getString("subscr_id");
					if (!json.isNull("service_status"))
						loginData.serviceStatus = json
								.getString("service_status");
					if (!json.isNull("op"))
						loginData.op = json.getString("op");
					if (!json.isNull("pay_method"))
						loginData.payMethod = json
								.getString("pay_method");
					if (!json.isNull("keep_alive")) {
						String alive = json.getString("keep_alive");
						// An empty string leaves the value unchanged. Non-numeric text makes the
						// Integer constructor throw NumberFormatException, which ends the query
						// through the catch below.
						if (!alive.equals("")) {
							loginData.setKeepAlive(new Integer(alive)
									.intValue());
						}
					}
					if (!json.isNull("expire_in")) {
						String expire = json.getString("expire_in");
						if (!expire.equals("")) {
							loginData.setExpireIn(new Integer(expire)
									.intValue());
						}
					}
					if (!json.isNull("user_kind"))
						loginData.userKind = json
								.getString("user_kind");
					if (!json.isNull("uid"))
						loginData.uid = json.getString("uid");
					if (!json.isNull("ret_code"))
						loginData.retCode = json
								.getString("ret_code");
					if (!json.isNull("status"))
						loginData.status = json
								.getString("status");
					if (!json.isNull("company_id"))
						loginData.companyId = json
								.getString("company_id");
					if (!json.isNull("subscr_no"))
						loginData.subscrNo = json
								.getString("subscr_no");
					if (!json.isNull("hbg_service_status"))
						loginData.hbgServiceStatus = json
								.getString("hbg_service_status");
					if (!json.isNull("hbg_user_status"))
						loginData.hbgUserStatus = json
								.getString("hbg_user_status");

					if (debug) {
						if (!json.isNull("subscr_id"))
							Log.d(tag, "JASON: subscr_id = ["
									+ loginData.subscrId + "]");
						if (!json.isNull("service_status"))
							Log.d(tag, "JASON: service_status = ["
									+ loginData.serviceStatus + "]");
						if (!json.isNull("op"))
							Log.d(tag, "JASON: op = [" + loginData.op + "]");
						if (!json.isNull("pay_method"))
							Log.d(tag, "JASON: pay_method = ["
									+ loginData.payMethod + "]");
						if (!json.isNull("keep_alive"))
							Log.d(tag, "JASON: keep_alive = ["
									+ loginData.getKeepAlive() + "]");
						if (!json.isNull("expire_in"))
							Log.d(tag,
									"JASON: expire_in = ["
											+ loginData.getExpireIn()
											+ "], CurrentTime=["
											+ System.currentTimeMillis() + "]");
						if (!json.isNull("user_kind"))
							Log.d(tag, "JASON: user_kind = ["
									+ loginData.userKind + "]");
						if (!json.isNull("uid"))
							Log.d(tag, "JASON: uid = [" + loginData.uid + "]");
						if (!json.isNull("ret_code"))
							Log.d(tag, "JASON: ret_code = ["
									+ loginData.retCode + "]");
						if (!json.isNull("status"))
							Log.d(tag, "JASON: status = [" + loginData.status
									+ "]");
						if (!json.isNull("company_id"))
							Log.d(tag, "JASON: company_id = ["
									+ loginData.companyId + "]");
						if (!json.isNull("subscr_no"))
							Log.d(tag, "JASON: subscr_no = ["
									+ loginData.subscrNo + "]");
						if (!json.isNull("hbg_service_status"))
							Log.d(tag, "JASON: hbg_service_status = ["
									+ loginData.hbgServiceStatus + "]");
						if (!json.isNull("hbg_user_status"))
							Log.d(tag, "JASON: hbg_user_status = ["
									+ loginData.hbgUserStatus + "]");
					}

					// Only ret_code "0" counts as a valid token. The preset "9" or any other code
					// falls through to false.
					if (loginData.retCode.equals("0")) // ret_code "0": token 有效
						return true;

				}

			}
			if (debug)
				Log.d(tag, "queryLoginDataFromSSO: Return  --*** False ***--");
			return false;

		} catch (Throwable ex) {
			// The original Throwable is rethrown unwrapped, including checked exceptions, and the
			// finally block still runs.
			throw rethrowUnchecked(ex);
		} finally {
			if (httpclient != null) {
				// Shuts down the connections of this one-off client; every call builds a new
				// client.
				httpclient.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * 登出
	 */
	final int sendLogout() {

		// 1 is the failure result and stays unless the server answers ret_code 0. Only then is the
		// result set to 0 and the token, stored preferences and loginData cleared.
		int loginStatus = 1;
		HttpClient httpclient = null;

		/**
		 * 執行logout.jsp *
		 */
		try {
			/**
			 * 設置 HTTP 參數 *
			 */
			HttpParams httpParameters = new BasicHttpParams(); // 宣告 HTTP 參數
			int timeoutConnection = 10000; // 設定 Timeout
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			// The socket timeout here is 11 seconds, one second more than the connect timeout.
			int timeoutSocket = 11000; // 設定 Socket Timeout
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			httpclient = new DefaultHttpClient(httpParameters);

			String url = logoutUrl + "?token=" + token; // 宣告 HTTP 登出網址
			HttpGet request = new HttpGet(url);
			HttpResponse httpResponse = httpclient.execute(request);// Execute
																	// request

			/**
			 * 取得回應結果 *
			 */
			if (httpResponse.getStatusLine().toString().indexOf("200") != -1) {// HTTP回應為200時。
				if (debug) {
					Log.d(tag, "logout(): getStatusLine = ["
							+ httpResponse.getStatusLine().toString() + "]");
				}
				HttpEntity httpEntity = httpResponse.getEntity();// 取得回應結果
				if (httpEntity != null) {
					String strResult = EntityUtils.toString(httpEntity);
					if (debug)
						Log.d(tag, "logout(): HttpEntity = [" + strResult + "]");
					JSONObject json = new JSONObject(strResult);
					// A missing ret_code counts as 1, which returns failure without the extra log
					// line. Codes other than 0 and 1 are only logged.
					int retCode = 1;
					if (!json.isNull("ret_code")) {
						retCode = json.getInt("ret_code");
					}
					if (debug && !json.isNull("ret_code")) {
						Log.d(tag, "JASON: ret_code = [" + retCode + "]");	
					}
					if (retCode == 0) {
						loginStatus = 0; // "0" 登出成功
						/**
						 * 將token設為空白 *
						 */
						token = null;
						clearPrefs();
						loginData = null;
					} else if (retCode != 1) {
						if (debug) {
							Log.d(tag, "logout(): Return Code = " + retCode);
						}
					}
					return loginStatus;
				}
			}

		} catch (Exception ex) {
			// Exceptions from the request or from JSON parsing are logged even when debug is off,
			// and they return the failure value 1. Unlike queryLoginData, nothing is rethrown.
			Log.d(tag, "logout(): Return  --*** Exception ***-- ["
					+ ex.getMessage() + "]");
			return loginStatus;
		} finally {
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}

		if (debug) {
			Log.d(tag, "logout(): Return  --*** False ***--");
		}
		// Reached when the status line does not contain "200" or the response has no body.
		return loginStatus;
	}

	/**
	 * Setup Web dialog
	 */
	private void setupWebDialog() {

		// The dialog is sized from the current screen in pixels. With a 1080 x 1920 screen it is
		// (int)(1080 * 0.9) = 972 wide and (int)(1920 * 0.8) = 1536 high. activity must be set,
		// because both the metrics and the Context come from it.
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int vWidth = dm.widthPixels;
		int vHeight = dm.heightPixels;
		if (debug) {
			Log.d(tag, "vWidth(getMetrics) = [" + vWidth + "]");
			Log.d(tag, "vHeight(getMetrics) = [" + vHeight + "]");
		}

		/** 宣告Dialog **/
		dialog = new Dialog(getContext());

		layout = new LinearLayout(getContext()); // Web 區域
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(-286331154);
		layout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));

		ScrollView scroller = new ScrollView(getContext()); // Scroll 區域
		scroller.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));

		WebView newWebView = new WebView(getContext());
		newWebView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		// The views nest as layout, then ScrollView, then WebView. layout is kept in a field so
		// that showDialog can set it as the content again.
		scroller.addView(newWebView);

		layout.addView(scroller);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout, new LinearLayout.LayoutParams(
				(int) (vWidth * widthRatio), (int) (vHeight * heightRatio)));
		// Because the dialog is not cancelable, the back key and outside touches do not close it
		// by themselves. Key events go to KeyListener, and any dismissal runs DismissListener.
		dialog.setCancelable(false);

		dialog.setOnDismissListener(new DismissListener(this));

		dialog.setOnKeyListener(new KeyListener(this));

		webView = newWebView;
		// JavaScript is enabled for the login page. SsoWebViewClient and SsoWebChromeClient both
		// receive this manager.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new SsoWebViewClient(this));
		webView.setWebChromeClient(new SsoWebChromeClient(this));
		webView.setVerticalScrollbarOverlay(true);
		webView.setHorizontalScrollbarOverlay(true);
	}

	/**
	 * 取得應用程式的context
	 * 
	 * @return 應用程式的content
	 */
	private Context getContext() {

		// The activity serves as the Context for every dialog, view and preferences lookup, and it
		// is null until setActivity runs.
		return activity;

	}

	/**
	 * 從SharedPreferences讀取使用者登入token
	 */
	private void loadTokenFromPrefs() {

		// A missing entry sets token to null, which makes hasToken false. A stored value is passed
		// through decodeToken, so it must be the form that saveTokenToPrefs wrote.
		SharedPreferences prefs = activity.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);

		if (prefs != null) {
			String tokenTemp = prefs.getString(tokenKey, null);
			if (tokenTemp == null)
				token = null;
			else {
				token = decodeToken(tokenTemp);
			}

			if (debug)
				Log.d(tag, "get Preferences --> login_token ="
						+ (token == null ? "null" : "***"));
		}
	}

	/**
	 * 儲存使用者登入資料
	 */
	final void saveTokenToPrefs() {
		SharedPreferences prefs = activity.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		// token must be non-null and at least four characters long for encodeToken. The encoded
		// form stored here is what loadTokenFromPrefs later decodes.
		String encoded = encodeToken();
		prefs.edit().putString(tokenKey, encoded).commit();
		
		// The encoded string is split at a third of its length. Example: length 14 gives 14 / 3 =
		// 4, so head is the first 4 characters and tail the last 10. The three derived strings are
		// reversed tail + head, reversed head + tail, and tail + reversed head.
		String tail = encoded.substring(encoded.length()/3);
		String head = encoded.substring(0,encoded.length()/3);
		
		String bodyLeft = new StringBuffer(tail).reverse().toString();
		String bodyRight = new StringBuffer(head).reverse().toString();
		
		String Key1 = bodyLeft + head;
		String Key2 = bodyRight + tail;
		String Key3 = tail + new StringBuffer(head).reverse().toString();
		
		
		prefs.edit().putString(prefKeySwapped, Key1).commit();
		prefs.edit().putString(prefKeyMirrored, Key2).commit();
		prefs.edit().putString(prefKeyConcat, Key3).commit();
		
		
		if (debug) {
			Log.d(tag, "savePrefs_Token()");
		}
	}

	/**
	 * 清除儲存使用者登入資料
	 */
	final void clearPrefs() {
		SharedPreferences prefs = activity.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		// Removes every key in this preferences file, both the token and the three derived
		// strings. commit writes synchronously before returning.
		prefs.edit().clear().commit();
		if (debug) {
			Log.d(tag, "clearPrefs_Token()");
		}

	}

	/**
	 * 加密token文字
	 *
	 * @return 加密後的token
	 */	
	private String encodeToken() {
		// The result is token.substring(4), then four middle characters, then the first four
		// characters. Example: "abcdefghij" is longer than 6, so middle is "cdef" reversed,
		// "fedc", giving "efghijfedcabcd"; decodeToken drops the middle again. token must be at
		// least four characters long or substring(4) throws.
		boolean first = true;
		String middle = "";
		
		if (token.length() > 6) {
			middle = new StringBuffer(token.substring(2, 6)).reverse()
					.toString();
		} else {
			// For a token of 4 to 6 characters, the middle is one of two fixed four-character
			// literals, chosen by whether the first character parses as a digit. A parse failure
			// counts as not a digit.
			try {
				int i = new Integer(token.substring(0, 1));

				if (i >= 0 && i <= 9)
					first = false;
				else
					first = true;
			} catch (Exception ex) {
				first = true;
			}

			if (first) {
				middle = "jhli";
			} else {
				middle = "1121";
			}
		}
		return token.substring(4) + middle
				+ token.substring(0, 4);
	}

	/**
	 * Show dialog.
	 */
	public final void showDialog() {
		// Does nothing until setupWebDialog has built a dialog. It recomputes the size from the
		// screen at the moment of the call, so a rotation since setup gets the new width and
		// height, and then shows the dialog. The size logs here are not gated by debug.
		if (dialog != null) {
			DisplayMetrics dm = new DisplayMetrics();

			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int vWidth = dm.widthPixels;
			int vHeight = dm.heightPixels;
			Log.d(tag, "vWidth = [" + vWidth + "]");
			Log.d(tag, "vHeight = [" + vHeight + "]");

			dialog.setContentView(layout, new LinearLayout.LayoutParams(
					(int) (vWidth * widthRatio),
					(int) (vHeight * heightRatio)));
			dialog.show();
		}
	}

	/**
	 * 設定啟用的Activity
	 * 
	 * @param this_activity
	 *            傳入的Activity
	 */
	public void setActivity(Activity this_activity) {

		this.activity = this_activity;

	}

	/**
	 * Token登出(登出已取得的 token)
	 * 
	 * @param activity
	 *            傳入的Activity
	 * @param callback
	 *            傳入登入等待的 CallBack
	 */
	public final void logout(Activity activity, LoginCallback callback) {
		// activity and callback are set first because loadTokenFromPrefs and the handler's
		// MSG_LOGOUT_END case both use them.
		setActivity(activity);
		this.callback = callback;

		loadTokenFromPrefs();

		progressDialog = new ProgressDialog(getContext());
		progressDialog.setCancelable(false);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setMessage("Loading...");
		// The progress dialog is shown in both branches, and the handler dismisses it when
		// MSG_LOGOUT_END arrives.
		progressDialog.show();

		if (!hasToken()) {
			// With no stored token there is nothing to end on the server, so result 0 is reported
			// straight through the handler instead of starting LogoutThread.
			Message message = new Message();
			message.what = LoginManager.MSG_LOGOUT_END;
			message.arg1 = 0;
			handler.sendMessage(message);
		} else {
			new LogoutThread(this).start();
		}
	}

	/**
	 * 取得登入資料
	 * 
	 * @param activity
	 *            傳入的Activity
	 * @param callback
	 *            傳入登入等待的 CallBack
	 * @param this_netType
	 *            傳入的登入網路類型
	 */
	public void getLoginData(Activity activity, LoginCallback callback,
			String this_netType) {
		try {

			if (debug) {
				Log.d(tag, "Activity Context: ["
						+ activity.toString() + "]");
			}
			// setActivity must come before loadTokenFromPrefs, which needs the activity to open
			// its preferences.
			setActivity(activity);
			loadTokenFromPrefs();
			packageName = activity.getPackageName();
			netType = this_netType;
			if (debug) {
				Log.d(tag, "Application PackageName: [" + packageName + "]");
			}

			/**
			 * 將傳入參數組合進入Url *
			 */
			loginUrl = memberLoginUrl + "?app_id=" + packageName + "&"
					+ "from_ch" + "=" + packageName + "&"
					+ "keep_alive" + "=" + keepAlive + "&"
					+ "net_type" + "=" + netType;
					
			// An existing loginData is kept across calls, together with its token and the fields
			// from an earlier query. Only a new one gets the current token and the preset code 9.
			if (loginData == null) {
				if (debug) {
					Log.d(tag, "getLoginData(): logindata is null");
				}
				loginData = new LoginData();
				loginData.token = token;
				loginData.retCode = "9";
			}

			this.callback = callback;
			startLogin();
		} catch (Exception ex) {

			Log.d(tag, "getLoginData");
			// callback is set here too because the handler's MSG_ERROR case calls
			// callback.onError. progressDialog may still be null at this point, and that case
			// checks for it.
			this.callback = callback;
			errorInfo.code = 1;
			errorInfo.message = "getLoginData";
			errorInfo.cause = ex;
			Message message = new Message();
			message.what = LoginManager.MSG_ERROR;
			handler.sendMessage(message);
		}
	}

	/**
	 * 設定環境
	 * 
	 * @param activity
	 *            傳入的Activity
	 * @param this_environment
	 *            傳入的環境
	 */
	public void setEnvironment(Activity activity, String this_environment) {
		// Only the exact value Staging changes anything: any other value keeps the production
		// URLs, and a null value throws. This must run before getLoginData, which copies
		// memberLoginUrl into loginUrl. The staging URLs do not pass through server(), so the
		// system property does not override them.
		if (this_environment.equals("Staging")) {
			memberLoginUrl = "http://staging.sso.example/auth/member_login_client.jsp";
			logoutUrl = "http://staging.sso.example/auth/logout_client.jsp";
			successUrl = "ssoconn://success";
			cancelUrl = "ssoconn://cancel";
			loginDataUrl = "http://staging.sso.example/auth/get_login_data.jsp";
			// The memberUrls entries are replaced in place, so isMemberUrl matches the staging
			// hosts from now on.
			memberUrls[0] = "http://203.0.113.10/MemberCenter/register_Mobile/begin.do";
			memberUrls[1] = "http://203.0.113.10/MemberCenter/forgetPassword_Mobile/begin.do";
			memberUrls[2] = "http://203.0.113.10/MemberCenter/setPasswordSSO_Mobile/begin.do";
			memberUrls[3] = "http://203.0.113.10/MemberCenter/changePasswordSSO_Mobile/begin.do";
			memberUrls[4] = "http://203.0.113.10/MemberCenter/resources/jsp/service_Mobile.jsp?BrowserSize=320";
			Toast toast = Toast.makeText(activity, "注意! 目前是使用測試環境",
					Toast.LENGTH_LONG);
			toast.show();
			Log.w(tag, " ==================================================================]");
			Log.w(tag, " = Becareful ! Current version is connected to STAGING Server ! ! =]");
			Log.w(tag, " ==================================================================]");
			Log.w(tag, " ==================================================================]");
			Log.w(tag, " = Becareful ! Current version is connected to STAGING Server ! ! =]");
			Log.w(tag, " ==================================================================]");
		}
	}

	/**
	 * 是否為 強制會員API
	 * 
	 * @param url
	 *            傳入的 apiUrl
	 * @return 強制會員API或否
	 */
	boolean isMemberUrl(String url) {
		boolean isMemberUrl = false;
		// Each entry is tested as a prefix, and the loop stops at the first match. For example,
		// the register URL followed by ?x=1 matches, but a different path on the same host does
		// not.
		for (int i = 0; i < memberUrls.length; i++) {
			if (url.startsWith(memberUrls[i])) {
				isMemberUrl = true;
				break;
			}
		}
		return isMemberUrl;
	}

	/**
	 * 是否有必要做Login或取得資料
	 * 
	 * @return true if a token is held
	 */
	boolean hasToken() {
		// Only a null token counts as missing; an empty string counts as present and is sent to
		// the server.
		boolean isValid = true;
		if (token == null) {
			if (debug) {
				Log.d(tag, "isTokenValid()==null");
			}
			isValid = false;
		}
		return isValid;
	}

	/**
	 * 登入伺服器位址: 系統設定 "melrodor.sso.server" (如 http://127.0.0.1:8080) 取代網址的主機
	 */
	static String server(String url) {
		String host = System.getProperty("melrodor.sso.server");
		return host == null ? url : url.replaceFirst("^[a-z]+://[^/]+", host);
	}

	/**
	 * 不需宣告即重新拋出受檢例外
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(
			Throwable thrown) throws T {
		// At the call site T is inferred as RuntimeException, so the erased, unchecked cast lets
		// the original Throwable, checked or not, be thrown as it is. The declared return type
		// only lets callers write throw rethrowUnchecked(ex); the method never returns.
		throw (T) thrown;
	}

}
