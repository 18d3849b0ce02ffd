/*
 * Acts only while loginInProgress is true and progressDialog is set; any other dismissal of the
 * login dialog changes nothing.
 */
package com.melrodor.login;

import android.content.DialogInterface;

/**
 * 登入畫面關閉: 登入未完成 (取消) 時一併關閉等待框
 */
class DismissListener implements DialogInterface.OnDismissListener {

	final LoginManager current;

	DismissListener(LoginManager this_LoginManager) {
		this.current = this_LoginManager;
	}

	public void onDismiss(DialogInterface dialog) {
		// SsoWebViewClient clears loginInProgress before dismissing on success, so this branch
		// then does nothing and the progress dialog it shows stays up.
		if (current.loginInProgress && current.progressDialog != null) {
			current.loginInProgress = false;
			current.progressDialog.dismiss();
		}
	}
}
