/*
 * Keeps the running Application in a static field for code that has no Context, and sets up image
 * loading at start.
 */
package com.tormevex.base;

import android.app.Application;

import com.tormevex.base.util.ImageManager;

public class ETApplication extends Application {
    private static ETApplication instance;

    public static ETApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        instance = this;
        ImageManager.init(this);
    }
}
