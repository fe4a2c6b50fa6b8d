// Stand-in for the Umeng analytics SDK (MobclickAgent): page starts and ends are not recorded.
package com.umeng.analytics;

public class MobclickAgent {

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }
}
