/*
 * Adds nothing to WebChromeClient beyond keeping the LoginManager; all default behaviour applies.
 */
package com.melrodor.login;

import android.webkit.WebChromeClient;

/**
 * 登入WebView 的 ChromeClient
 */
class SsoWebChromeClient extends WebChromeClient {

	final LoginManager current;

	SsoWebChromeClient(LoginManager this_LoginManager) {
		this.current = this_LoginManager;
	}
}
