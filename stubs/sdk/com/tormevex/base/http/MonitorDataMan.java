// Stand-in for the ad monitor reporting service (MonitorDataMan): reports are not sent.
package com.tormevex.base.http;

public class MonitorDataMan {
    private static MonitorDataMan instance;

    public static synchronized MonitorDataMan getDataMan() {
        if (instance == null) {
            instance = new MonitorDataMan();
        }
        return instance;
    }

    public void transfer(String id, String key) {
    }
}
