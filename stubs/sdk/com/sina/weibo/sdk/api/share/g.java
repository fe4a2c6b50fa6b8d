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

    /**
     * Tells whether the Weibo client is installed.
     */
    public boolean b() {
        return clientInstalled;
    }

    /**
     * Registers the app with the Weibo client; the stand-in has nothing to register.
     */
    public void d() {
    }

    /**
     * Hands the message to the Weibo client; without a client nothing is sent.
     */
    public void a(WeiboMessage message) {
        if (clientInstalled) {
            sent.add(message);
        }
    }
}
