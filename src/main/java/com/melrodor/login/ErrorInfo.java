/*
 * A plain holder of an error's code, message and cause, tied to the LoginManager that made it.
 */
package com.melrodor.login;

/**
 * 錯誤訊息 (code, message, cause), 由 MSG_ERROR 交給 LoginCallback.onError
 */
class ErrorInfo {

	final LoginManager current;

	int code;

	String message;

	Throwable cause;

	ErrorInfo(LoginManager this_LoginManager) {
		this.current = this_LoginManager;
	}
}
