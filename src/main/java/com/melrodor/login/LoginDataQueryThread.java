/*
 * Runs the server check of a stored token off the calling thread and reports the result through
 * the LoginManager's handler. run calls queryLoginData and posts MSG_LOGIN_END with arg1 1 when it
 * returns true and 0 when it returns false. Any Throwable instead fills the shared errorInfo,
 * clears the in-progress flags and posts MSG_ERROR, so the handler's onError path takes over.
 */
package com.melrodor.login;

import android.os.Message;
import android.util.Log;

/**
 * 查詢使用者資料背景處理緒
 */
class LoginDataQueryThread extends Thread {

	final LoginManager current;

	/**
	 * 建構子
	 * 
	 * @param this_LoginManager
	 *            傳入的LoginManager
	 */
	LoginDataQueryThread(LoginManager this_LoginManager) {
		super();
		this.current = this_LoginManager;
	}

	/*
	 * the task: check if token is valid on background
	 * 
	 * @see java.lang.Thread#run()
	 */

	public void run() {
		Message message = new Message();
		boolean success;

		try {
			if (current.debug) {
				Log.d(LoginManager.tag, "Login2(): Step 1.2");
			}
			/**
			 * connect to server to check token is valid *
			 */
			current.querying = true;
			success = current.queryLoginData();
			current.querying = false;
			if (current.debug) {
				Log.d(LoginManager.tag, "Login2(): Step 1.2.1");
			}
			message.what = LoginManager.MSG_LOGIN_END;
			if (success) {
				if (current.debug) {
					Log
							.d(LoginManager.tag,
									"Login2(): isTokenValid(): queryLoginDataFromSSO==true");
				}
				message.arg1 = 1;
			} else {
				message.arg1 = 0;
			}
			// sendMessage passes the result to the handler's thread, so the callback runs there
			// and not on this worker thread.
			current.handler.sendMessage(message);
			if (current.debug) {
				Log.d(LoginManager.tag,
						"myhandler.sendMessage(MEG_LOGIN_ENDCALL);");
			}

		} catch (Throwable ex) {
			if (current.debug) {
				Log.d(LoginManager.tag, "Login2(): Step 1.2.2");
			}
			current.loginInProgress = false;
			current.querying = false;
			if (current.progressDialog != null) {
				current.progressDialog.dismiss();
			}
			current.errorInfo.code = 1;
			current.errorInfo.message = "queryLoginDataFromSSO on Token invalid Status";
			current.errorInfo.cause = ex;

			message.what = LoginManager.MSG_ERROR;
			current.handler.sendMessage(message);

			return;
		}
	}
}
