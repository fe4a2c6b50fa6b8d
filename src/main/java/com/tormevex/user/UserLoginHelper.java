/*
 * Starts WeChat sign-in, and later turns the returned token into the user's JSON. The two halves
 * are joined only by WXEntryActivity in between, so openLogin returns with no result.
 */
package com.tormevex.user;

import android.app.Activity;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.SuperDataMan;

import java.net.URLEncoder;

/**
 * WeChat sign-in: openLogin asks WeChat for a token, WeChat answers through WXEntryActivity, which
 * trades the token with loginBack.
 */
public class UserLoginHelper {

    public static void openLogin(Activity activity) {
        // The false argument turns off WeChat's signature check for this API object.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, UserConfig.WX_APP_ID, false);
        // The app id is registered before sendReq so WeChat knows which app the request comes
        // from.
        api.registerApp(UserConfig.WX_APP_ID);
        api.sendReq(new SendAuth.Req());
    }

    /**
     * Asks the server for the user of the token and returns its JSON, or null when the request
     * fails. It blocks, so it runs off the UI thread.
     */
    public static String loginBack(String token) {
        try {
            // The token is URL-encoded so that characters such as & or + in it cannot split or
            // alter the query.
            return SuperDataMan.request("http://books.example/api/api.s?h=UserLoginByTokenHandler&token=" + URLEncoder.encode(token, "utf-8"), null);
        } catch (Exception e) {
            return null;
        }
    }
}
