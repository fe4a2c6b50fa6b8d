// Stand-in for the QQ open SDK entry class: keeps each share request in memory and answers its listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tencent {
    public static final String SHARE_TITLE = "title";
    public static final String SHARE_SUMMARY = "summary";
    public static final String SHARE_IMAGE_URL = "imageUrl";
    public static final String SHARE_EXTRA_INFO = "extraInfo";
    /** Set by the stand-in on each kept request: "qq" or "qzone". */
    public static final String SHARE_TARGET = "target";

    /**
     * Every share request handed over, oldest first.
     */
    public static final List<Bundle> requests = Collections.synchronizedList(new ArrayList<Bundle>());

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share("qq", params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share("qzone", params, listener);
    }

    /**
     * Keeps the request with its target and answers the listener with {"ret":0,"target":...}.
     */
    private void share(String target, Bundle params, IUiListener listener) {
        Bundle request = new Bundle(params);
        request.putString(SHARE_TARGET, target);
        requests.add(request);
        Map<String, Object> answer = new HashMap<String, Object>();
        answer.put("ret", 0);
        answer.put("target", target);
        // The listener is answered at once, on the calling thread; with the QQ open SDK it is
        // answered only after QQ returns its result to the app.
        listener.onComplete(new JSONObject(answer));
    }
}
