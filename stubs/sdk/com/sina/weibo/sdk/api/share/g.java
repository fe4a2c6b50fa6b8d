// Stand-in for the Weibo SDK API handle (obfuscated name g, as called): keeps each share message in memory.
package com.sina.weibo.sdk.api.share;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class g {
    /**
     * Whether the Weibo client is installed on the device. Not installed by default; only tests set it.
     */
    public static boolean clientInstalled = false;

    /**
     * Every message handed over, oldest first.
     */
    public static final List<WeiboMessage> sent = Collections.synchronizedList(new ArrayList<WeiboMessage>());

    private final String appKey;
    private boolean registered = false;

    g(String appKey) {
        this.appKey = appKey;
    }

    /**
     * Tells whether the Weibo client is installed.
     */
    public boolean b() {
        return clientInstalled;
    }

    /**
     * Registers the app key with the Weibo client; fails (false) when no client is installed.
     */
    public boolean d() {
        registered = clientInstalled;
        return registered;
    }

    /**
     * Hands the message to the Weibo client. Fails (false) without a client or before d().
     */
    public boolean a(WeiboMessage message) {
        if (!clientInstalled || !registered) {
            return false;
        }
        message.appKey = appKey;
        sent.add(message);
        return true;
    }
}
