/*
 * Runs on a worker thread. It passes the token to UserLoginHelper.loginBack to get a JSON string,
 * then gives that string to the session manager's login for the configured product.
 */
package com.calmetra.etxtbook.wxapi;

import com.tormevex.base.UserConfig;
import com.tormevex.user.UserLoginHelper;
import com.tormevex.user.UserSessionManager;

class LoginRunnable implements Runnable {
	final WXEntryActivity activity;
	private final String token;

	LoginRunnable(WXEntryActivity activity, String token) {
		this.activity = activity;
		this.token = token;
	}

	@Override
	public void run() {
		String json = UserLoginHelper.loginBack(token);
		UserSessionManager.getInstance().login(json, UserConfig.product);
	}
}
