/*
 * Receives results from the WeChat SDK. onCreate and onNewIntent both hand the current intent to
 * the API, which calls back onReq or onResp. A successful auth response carries a token, which
 * loginWithToken passes to LoginRunnable on a new thread. The activity finishes after every
 * response, whatever its result.
 */
package com.calmetra.etxtbook.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.tormevex.base.UserConfig;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, UserConfig.WX_APP_ID, false);
		api.registerApp(UserConfig.WX_APP_ID);
		api.handleIntent(getIntent(), this);
	}

	public IWXAPI getApi() {
		return api;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this newer intent rather than the one that
		// first launched the activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	public void onReq(BaseReq req) {
		Log.w("wxentry", req.getType() + "--=");
	}

	public void onTokenReceived(final String token) {
	}

	public void loginWithToken(final String token) {
		// The login runs on its own thread, so it keeps going after finish() closes this activity.
		new Thread(new LoginRunnable(this, token)).start();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void onResp(BaseResp resp) {
		Log.w("wxentry", "resp.errCode:" + resp.errCode + ",resp.errStr:" + resp.errStr);
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			if (resp instanceof SendAuth.Resp) {
				String token = ((SendAuth.Resp) resp).token;
				loginWithToken(token);
			}
			break;
		default:
			break;
		}
		// finish() runs for every error code, so a cancelled or failed auth also closes the
		// activity without any feedback.
		finish();
	}

}
