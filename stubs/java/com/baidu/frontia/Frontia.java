// Stand-in for Baidu Frontia's entry point: hands out the local sign-in stand-in once init was called.
package com.baidu.frontia;

import android.content.Context;

import com.baidu.frontia.api.FrontiaAuthorization;

public class Frontia {
	private static FrontiaAuthorization authorization;
	private static FrontiaUser currentAccount;

	public static synchronized boolean init(Context context, String apiKey) {
		if (context == null) {
			return false;
		}
		if (authorization == null) {
			authorization = new FrontiaAuthorization();
		}
		return true;
	}

	public static synchronized FrontiaAuthorization getAuthorization() {
		if (authorization == null) {
			throw new IllegalStateException("Frontia.init has not been called");
		}
		return authorization;
	}

	public static synchronized void setCurrentAccount(FrontiaUser user) {
		currentAccount = user;
	}
}
