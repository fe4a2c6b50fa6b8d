/*
 * Lazily creates one shared AdMgr and hands out its two position lists by reference, so a caller
 * that adds to a list changes what every reader sees.
 */
package com.tormevex.base;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the ad slot positions the lists read. No positions are configured, so the lists show no
 * ads.
 */
public class AdMgr {
    private static AdMgr instance;

    private List<Integer> duotingIndexPos = new ArrayList<Integer>();
    private List<Integer> radioListPos = new ArrayList<Integer>();

    /**
     * synchronized keeps two threads from each creating an instance on first use.
     */
    public static synchronized AdMgr getAdMgr() {
        if (instance == null) {
            instance = new AdMgr();
        }
        return instance;
    }

    /**
     * Ad positions in the shelf grids.
     */
    public List<Integer> getDuotingIndexPos() {
        return duotingIndexPos;
    }

    /**
     * Ad positions in the book lists.
     */
    public List<Integer> getRadioListPos() {
        return radioListPos;
    }
}
