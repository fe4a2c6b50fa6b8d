// Stand-in for the Weibo SDK factory (obfuscated name t, as called): makes the Weibo API handle of an activity.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

public class t {

    public static g a(Activity activity, String appKey) {
        return new g();
    }
}
