/*
 * Keeps the logged-in user as a JSON string in SuperDataMan prefs, under a key built from the
 * product name, and reads it back as a User through the shared Gson. login writes the datas object
 * of the login answer. getUser reads only the key for UserConfig.product, so a login saved under
 * another product name is not seen by getUser.
 */
package com.tormevex.user;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tormevex.base.ETMan;
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.SuperDataMan;

/**
 * The logged-in user. It is kept in the prefs under the product's key, so it survives restarts.
 */
public class UserSessionManager {
    private static UserSessionManager instance;

    private UserSessionManager() {
    }

    public static synchronized UserSessionManager getInstance() {
        if (instance == null) {
            instance = new UserSessionManager();
        }
        return instance;
    }

    private static String key(String product) {
        // For example, product "book" gives "config_user_session_book".
        return "config_user_session_" + product;
    }

    /**
     * The user of the configured product, or null when nobody is logged in.
     */
    public User getUser() {
        String str = SuperDataMan.getPref(key(UserConfig.product), "");
        // The empty default stands for no saved session, so getUser returns null until login has
        // stored something.
        if (str.length() == 0) {
            return null;
        }
        return ETMan.getMananger().getGson().fromJson(str, User.class);
    }

    /**
     * json is the login result, {"datas":{"id":..,"name":..,"imgUrl":..}}; its datas become the
     * session. A null result (the request failed) leaves the session as it is.
     */
    public void login(String json, String product) {
        if (json == null) {
            return;
        }
        // The whole datas object is stored as received; Gson skips the fields User does not
        // declare when it reads them back.
        JsonObject datas = new JsonParser().parse(json).getAsJsonObject().getAsJsonObject("datas");
        SuperDataMan.savePref(key(product), datas.toString());
    }
}
