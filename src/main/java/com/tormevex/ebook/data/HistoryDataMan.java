/*
 * Lazily created singleton that keeps search keywords as a JSON string array in the pref
 * config_query_history. Adding reads the whole list, removes an equal entry, puts the keyword at
 * the front and writes the list back, so a repeated search moves its word to the top instead of
 * duplicating it.
 */
package com.tormevex.ebook.data;

import com.google.gson.reflect.TypeToken;
import com.tormevex.base.ETMan;
import com.tormevex.base.http.SuperDataMan;

import java.util.List;

/**
 * The search keywords, newest first, kept in prefs.
 */
public class HistoryDataMan {
    private static HistoryDataMan historyDataMan;

    public static synchronized HistoryDataMan getHistoryDataMan() {
        if (historyDataMan == null) {
            historyDataMan = new HistoryDataMan();
        }
        return historyDataMan;
    }

    public List<String> listHistoryQueryKeyword() {
        String json = SuperDataMan.getPref("config_query_history", "[]");
        return ETMan.getMananger().getGson().fromJson(json, new TypeToken<List<String>>() {
        }.getType());
    }

    public void addHistoryQueryKeyword(String keyword) {
        List<String> words = listHistoryQueryKeyword();
        words.remove(keyword);
        words.add(0, keyword);
        SuperDataMan.savePref("config_query_history", ETMan.getMananger().getGson().toJson(words));
    }
}
