// Stand-in for the QQ open SDK entry class: keeps each share request in memory and answers its listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tencent {
    public static final String SHARE_TITLE = "title";
    public static final String SHARE_SUMMARY = "summary";
    public static final String SHARE_IMAGE_URL = "imageUrl";
    public static final String SHARE_EXTRA_INFO = "extraInfo";
    /** Set by the stand-in on each kept request: "qq" or "qzone". */
    public static final String SHARE_TARGET = "target";
    /** Set by the stand-in on each kept request: the app id of the instance. */
    public static final String SHARE_APP_ID = "appId";

    /**
     * Every share request handed over, oldest first.
     */
    public static final List<Bundle> requests = Collections.synchronizedList(new ArrayList<Bundle>());

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share("qq", params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share("qzone", params, listener);
    }

    /**
     * A share needs a title; without one the listener gets an error. Otherwise the request is kept
     * and the listener gets {"ret":0,"target":...}.
     */
    private void share(String target, Bundle params, IUiListener listener) {
        if (TextUtils.isEmpty(params.getString(SHARE_TITLE))) {
            listener.onError(new UiError(-1, "title is empty"));
            return;
        }
        Bundle request = new Bundle(params);
        request.putString(SHARE_TARGET, target);
        request.putString(SHARE_APP_ID, appId);
        requests.add(request);
        try {
            listener.onComplete(new JSONObject().put("ret", 0).put("target", target));
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage()));
        }
    }
}
