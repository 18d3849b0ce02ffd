/*
 * Turns the messages posted by LoginManager and its worker threads into LoginCallback calls and
 * dialog changes. It is built with the no-argument Handler constructor inside the LoginManager
 * constructor, so it is bound to that thread's Looper and every case here runs on that thread. On
 * success, loginData goes to onComplete. When a token check fails, the stored token is wiped and
 * the web login page opens instead. MSG_ERROR reports whatever values were left in errorInfo.
 */
package com.melrodor.login;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * 操作處理器
 */
class LoginHandler extends Handler {

	final LoginManager current;

	/**
	 * 建構子
	 *
	 * @param this_LoginManager
	 *            傳入的LoginManager
	 */
	LoginHandler(LoginManager this_LoginManager) {
		super();
		this.current = this_LoginManager;
	}

	/**
	 * 細節處理
	 * 
	 * @param msg
	 *            傳入的msg
	 */
	public void handleMessage(Message msg) {

		switch (msg.what) {
		case LoginManager.MSG_LOGOUT_END:
			if (current.debug) {
				Log
						.d(LoginManager.tag,
								"myhandler.handleMessage():MEG_LOGOUT_ENDCALL, arg1="
										+ msg.arg1);
			}
			// 登出結束
			current.callback.onLogout(msg.arg1);
			if (current.progressDialog != null) {
				current.progressDialog.dismiss();
			}
			break;
		case LoginManager.MSG_QUERY_DATA_END:
			if (current.debug) {
				Log
						.d(LoginManager.tag,
								"myhandler.handleMessage():MEG_QUERYDATA_ENDCALL, arg1="
										+ msg.arg1);
			}
			// 查詢結束
			if (msg.arg1 == 1) {
				if (current.progressDialog != null) {
					current.progressDialog.dismiss();
				}

				current.callback.onComplete(current.loginData);
			} else {
				current.clearPrefs();
				current.token = null;
				current.progressDialog.setMessage("Loading...");
				current.progressDialog.show();
				current.loadLoginPage();
			}
			break;

		case LoginManager.MSG_LOGIN_END:
			if (current.debug) {
				Log.d(LoginManager.tag,
						"myhandler.handleMessage():MEG_LOGIN_ENDCALL, arg1="
								+ msg.arg1);
			}
			// 登入結束
			if (msg.arg1 == 1) {
				if (current.progressDialog != null) {
					current.progressDialog.dismiss();
				}

				current.callback.onComplete(current.loginData);
			} else {
				// A failed check means the stored token was not accepted. Clearing the prefs and
				// the token stops the next start from trying it again, and loadLoginPage builds
				// the web dialog. progressDialog is used here without a null check, so it must
				// already exist, as startLogin ensures.
				current.clearPrefs();
				current.token = null;
				current.progressDialog.setMessage("Loading...");
				current.progressDialog.show();
				current.loadLoginPage();
			}
			break;
		case LoginManager.MSG_ERROR:
			// Error handling
			if (current.progressDialog != null) {
				current.progressDialog.dismiss();
			}
			if (current.dialog != null) {
				current.dialog.dismiss();
			}

			current.callback.onError(current.errorInfo.code,
					current.errorInfo.message, current.errorInfo.cause);
			break;
		}

		super.handleMessage(msg);
	}
}
