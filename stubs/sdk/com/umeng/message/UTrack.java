// Stand-in for the push SDK's message statistics: records each tracked click in memory.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UTrack {
    private static UTrack instance;

    /**
     * The messages whose click was tracked, oldest first.
     */
    public final List<UMessage> clicks = Collections.synchronizedList(new ArrayList<UMessage>());

    private UTrack() {
    }

    public static synchronized UTrack getInstance(Context context) {
        if (instance == null) {
            instance = new UTrack();
        }
        return instance;
    }

    public void trackMsgClick(UMessage msg) {
        clicks.add(msg);
    }
}
