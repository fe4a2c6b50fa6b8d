// Stand-in for the push SDK's base intent service: hands each received message intent to onMessage.
package com.umeng.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public class UmengBaseIntentService extends IntentService {

    public UmengBaseIntentService() {
        super("UmengBaseIntentService");
    }

    /**
     * Runs on the worker thread, one intent at a time; the service stops itself after the last one.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        onMessage(this, intent);
    }

    /**
     * Called with each message intent; its "body" extra holds the message as JSON. Does nothing here.
     */
    protected void onMessage(Context context, Intent intent) {
    }
}
