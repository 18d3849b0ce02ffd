/*
 * Checks each address the login page navigates to against the success, cancel and member prefixes,
 * in that order; a match is handled here and returns true, so the WebView does not load it, and
 * anything else loads normally.
 */
package com.melrodor.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 登入WebView 的 Client: 攔截登入成功/取消網址, 取得並儲存 token 後查詢登入資料; 會員中心網址以外部瀏覽器開啟
 */
class SsoWebViewClient extends WebViewClient {

	final LoginManager current;

	SsoWebViewClient(LoginManager this_LoginManager) {
		this.current = this_LoginManager;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith(current.successUrl)) {
			Bundle values = UrlUtil.parseCallbackUrl(url);
			current.token = values.getString("token");
			current.saveTokenToPrefs();
			current.loginData.token = current.token;
			// Cleared before dialog.dismiss(): DismissListener closes the progress dialog only
			// while this is true, and that dialog is shown next for the data query.
			current.loginInProgress = false;
			current.dialog.dismiss();
			current.progressDialog.show();
			new LoginDataQueryThread(current).start();
			return true;
		}
		if (url.startsWith(current.cancelUrl)) {
			current.dialog.dismiss();
			return true;
		}
		if (current.isMemberUrl(url)) {
			current.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			return true;
		}
		return false;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// Runs after every page load, so each finished page closes the waiting box and shows the
		// login dialog again.
		current.progressDialog.dismiss();
		current.showDialog();
	}
}
