package com.tormevex.user;

import android.app.Activity;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tormevex.base.UserConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * WeChat sign-in: openLogin asks WeChat for a token, WeChat answers through WXEntryActivity, which
 * trades the token with loginBack.
 */
public class UserLoginHelper {

    public static void openLogin(Activity activity) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, UserConfig.WX_APP_ID, false);
        api.registerApp(UserConfig.WX_APP_ID);
        api.sendReq(new SendAuth.Req());
    }

    /**
     * Asks the server for the user of the token and returns its JSON, or null when the request
     * fails. It blocks, so it runs off the UI thread.
     */
    public static String loginBack(String token) {
        HttpURLConnection conn = null;
        try {
            String url = "http://books.example/api/api.s?h=UserLoginByTokenHandler&token=" + URLEncoder.encode(token, "utf-8");
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            in.close();
            return buf.toString("utf-8");
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
