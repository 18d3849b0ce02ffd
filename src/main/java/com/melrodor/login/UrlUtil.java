/*
 * Converts between URL query strings and Android Bundles of strings. parseCallbackUrl rewrites a
 * callback URL's leading ssoconn scheme to http so that java.net.URL can parse it, then merges the
 * parameters of its query and its fragment through parseQuery. buildQuery goes the other way.
 */
package com.melrodor.login;

import android.os.Bundle;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * SSO URL 工具包
 */
public final class UrlUtil {

	/**
	 * 回呼網址處理
	 * 
	 * @param url
	 *            傳入的 呼叫Url
	 * @return 處理後結果
	 */
	public static Bundle parseCallbackUrl(String url) {
		url = url.replaceFirst("^ssoconn", "http");
		Bundle b;
		try {
			URL u = new URL(url);
			b = UrlUtil.parseQuery(u.getQuery());
			b.putAll(UrlUtil.parseQuery(u.getRef()));
		} catch (MalformedURLException e) {
			b = new Bundle();
		}

		return b;
	}

	/**
	 * Build query URL
	 * 
	 * @param bundle
	 *            字串
	 * @return 處理後結果
	 */
	public static String buildQuery(Bundle bundle) {
		String query = "";
		if (bundle != null) {
			StringBuilder builder = new StringBuilder();
			boolean start = true;
			for (String key : bundle.keySet()) {
				if (start) {
					start = false;
				} else {
					builder.append("&");
				}
				// Values are read with getString, so every entry must hold a String. Keys and
				// values are encoded with the platform default charset.
				builder.append(URLEncoder.encode(key) + "="
						+ URLEncoder.encode(bundle.getString(key)));
			}
			query = builder.toString();
		}

		return query;
	}

	/**
	 * Parse query URL
	 * 
	 * @param queryString
	 *            待解碼字串
	 * @return 處理後結果
	 */
	public static Bundle parseQuery(String queryString) {
		Bundle params = new Bundle();
		if (queryString != null) {
			String array[] = queryString.split("&");
			for (String parameter : array) {
				// Splits on the first = only: a=b=c gives key a the value b=c, a bare b gets an
				// empty value, and a repeated key keeps its last value.
				String v[] = parameter.split("=", 2);
				params.putString(URLDecoder.decode(v[0]),
						v.length > 1 ? URLDecoder.decode(v[1]) : "");
			}
		}
		return params;
	}
}
