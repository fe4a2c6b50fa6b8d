/*
 * Sends a page stat from onResume, built from three hooks a subclass can override; the stat map is
 * derived from the other two.
 */
package com.tormevex.base;

import android.support.v4.app.FragmentActivity;

import com.tormevex.stat.graph.StatGraph;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the app's screens. Each screen names its page stat with getStatType()/getStatValue();
 * the base sends it each time the screen comes to the front.
 */
public class ETActivity extends FragmentActivity {

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from another screen, so one visit can send
        // several stats; the map is rebuilt each time.
        StatGraph.doPageStat(this, getStatType(), getStatValue(), getStatMap());
    }

    /**
     * Extra parameters sent with this screen's stats: the page type and value.
     */
    public Map<String, String> getStatMap() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", getStatType());
        map.put("value", getStatValue());
        return map;
    }

    /**
     * The runtime class's simple name, so each subclass reports under its own name without
     * overriding; with the default value the map carries an empty value.
     */
    public String getStatType() {
        return getClass().getSimpleName();
    }

    public String getStatValue() {
        return "";
    }
}
