/*
 * Runs the listener's background method on a new unnamed thread per call, with no pool, result or
 * hop back to the main thread.
 */
package com.tormevex.base.http;

public class ThreadHelper {
    public interface BackThreadListener {
        void background();
    }

    public static void run(final BackThreadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.background();
            }
        }).start();
    }
}
