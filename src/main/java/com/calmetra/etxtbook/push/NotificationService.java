/*
 * A service that does nothing of its own; onBind returns null, so it can be started and stopped
 * but not bound.
 */
package com.calmetra.etxtbook.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started and stopped by YouDaoSwIntentService on the push topics appName:startService and
 * appName:stopService. Nothing binds to it.
 */
public class NotificationService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
