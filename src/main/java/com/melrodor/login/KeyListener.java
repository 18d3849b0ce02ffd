/*
 * Consumes every Back key event on the dialog and closes it on release; other keys pass through to
 * the default handling.
 */
package com.melrodor.login;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 登入畫面按鍵: 返回鍵關閉登入畫面 (Dialog 本身不可取消)
 */
class KeyListener implements DialogInterface.OnKeyListener {

	final LoginManager current;

	KeyListener(LoginManager this_LoginManager) {
		this.current = this_LoginManager;
	}

	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		// Key down is consumed too but does nothing, so one press closes the dialog once, on key
		// up.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			dialog.dismiss();
		}
		return true;
	}
}
