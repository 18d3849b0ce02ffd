/*
 * Runs sendLogout off the calling thread and posts MSG_LOGOUT_END to LoginManager.handler with the
 * returned status in arg1, so the result is handled on the handler's thread.
 */
package com.melrodor.login;

import android.os.Message;

/**
 * Token 登出背景處理緒: 執行 sendLogout 並以 MSG_LOGOUT_END 傳回結果
 */
class LogoutThread extends Thread {

	final LoginManager current;

	LogoutThread(LoginManager this_LoginManager) {
		super();
		this.current = this_LoginManager;
	}

	public void run() {
		Message message = new Message();
		message.what = LoginManager.MSG_LOGOUT_END;
		message.arg1 = current.sendLogout();
		current.handler.sendMessage(message);
	}
}
