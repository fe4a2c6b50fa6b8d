// Stand-in for the page statistics SDK (StatGraph): records each stat in memory.
package com.tormevex.stat.graph;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class StatGraph {
    /**
     * The stats sent so far, oldest first, each as "type:value".
     */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static void doPageStat(Context context, String type, String value, Map<String, ?> params) {
        events.add(type + ":" + value);
    }
}
