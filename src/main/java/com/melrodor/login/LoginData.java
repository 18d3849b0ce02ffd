/*
 * Mutable holder filled by the login flow: public string fields, plus keepAlive and expireIn,
 * which are reached only through their getters and setters and are 0 until set.
 */
package com.melrodor.login;

/**
 * 使用者登入資料
 */
public class LoginData {

	public String token;
	public String subscrId;
	public String serviceStatus;
	public String op;
	public String payMethod;
	public String userKind;
	public String uid;
	public String retCode;
	public String status;
	public String companyId;
	public String subscrNo;
	public String hbgServiceStatus;
	public String hbgUserStatus;

	private int keepAlive;
	private int expireIn;

	public int getKeepAlive() {
		return keepAlive;
	}

	public void setKeepAlive(int this_keepAlive) {
		keepAlive = this_keepAlive;
	}

	public int getExpireIn() {
		return expireIn;
	}

	public void setExpireIn(int this_expireIn) {
		expireIn = this_expireIn;
	}
}
