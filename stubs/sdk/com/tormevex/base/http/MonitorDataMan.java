// Stand-in for the ad monitor reporting service (MonitorDataMan): records each report in memory.
package com.tormevex.base.http;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MonitorDataMan {
    private static MonitorDataMan instance;

    /**
     * The reports sent so far, oldest first, each as "key:id".
     */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static synchronized MonitorDataMan getDataMan() {
        if (instance == null) {
            instance = new MonitorDataMan();
        }
        return instance;
    }

    public void transfer(String id, String key) {
        events.add(key + ":" + id);
    }
}
