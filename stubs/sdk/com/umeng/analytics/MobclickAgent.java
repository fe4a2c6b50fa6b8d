// Stand-in for the Umeng analytics SDK (MobclickAgent): records page starts and ends in memory.
package com.umeng.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobclickAgent {
    /**
     * The page calls so far, oldest first, each as "start:page" or "end:page".
     */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static void onPageStart(String page) {
        events.add("start:" + page);
    }

    public static void onPageEnd(String page) {
        events.add("end:" + page);
    }
}
