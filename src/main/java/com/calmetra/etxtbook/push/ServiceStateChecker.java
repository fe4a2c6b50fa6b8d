/*
 * Asks the system which services are running and matches them by fully qualified class name.
 */
package com.calmetra.etxtbook.push;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

class ServiceStateChecker {

	/**
	 * True when the ActivityManager lists a running service of the given class name.
	 */
	static boolean isServiceRunning(Context context, String className) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service, so no cap hides a match; className
		// must be non-null since equals is called on it.
		List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo info : services) {
			if (className.equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
