package com.melrodor.login;

/**
 * 登入結果回呼
 */
public interface LoginCallback {

	/** 登入完成, 傳回使用者登入資料 */
	void onComplete(LoginData loginData);

	/** 登出結束, status 0 為登出成功 */
	void onLogout(int status);

	/** 系統問題 */
	void onError(int code, String message, Throwable cause);
}
