/*
 * Holds one lazily created Gson that the app shares through getMananger, so every caller gets the
 * same instance and settings.
 */
package com.tormevex.base;

import com.google.gson.Gson;

public class ETMan {
    private static ETMan manager;
    private Gson gson = new Gson();

    private ETMan() {
    }

    public static synchronized ETMan getMananger() {
        if (manager == null) {
            manager = new ETMan();
        }
        return manager;
    }

    public Gson getGson() {
        return gson;
    }
}
