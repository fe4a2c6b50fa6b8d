// Stand-in for the push SDK's message entity: title, text and custom content read from the message JSON.
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {
    public String title;
    public String text;
    /** The custom content as a string (a JSON object is kept in its JSON form). */
    public String custom;

    public UMessage(JSONObject json) {
        title = json.optString("title");
        text = json.optString("text");
        custom = json.optString("custom");
    }
}
