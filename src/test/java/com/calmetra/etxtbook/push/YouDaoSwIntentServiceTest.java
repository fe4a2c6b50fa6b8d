/*
 * Feeds push message bodies to YouDaoSwIntentService one at a time and checks what the service
 * does with them. A topic ending in startService or stopService starts or stops
 * NotificationService, each parsed message is counted on UTrack, and a body that is not JSON logs
 * one error and counts nothing. Whether NotificationService is running is set through
 * ActivityManager's running-service list, which decides whether a start or a stop is sent at all.
 */
package com.calmetra.etxtbook.push;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.umeng.message.UTrack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class YouDaoSwIntentServiceTest {
	private Application app;
	private ShadowApplication shadowApp;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowApp = shadowOf(app);
		// Clicks from earlier tests are cleared so each test counts from 0.
		UTrack.getInstance(app).clicks.clear();
	}

	private void deliver(String body) {
		Intent intent = new Intent(app, YouDaoSwIntentService.class).putExtra("body", body);
		// create followed by handleIntent runs the service's intent handling on the test thread,
		// so its effects are visible as soon as deliver returns.
		Robolectric.buildIntentService(YouDaoSwIntentService.class, intent).create().handleIntent();
	}

	private static String topic(String topic) {
		// The topic is spliced in without escaping, so it must hold no quote or backslash.
		return "{\"title\":\"t\",\"text\":\"x\",\"custom\":{\"topic\":\"" + topic + "\"}}";
	}

	private void setNotificationServiceRunning(boolean running) {
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(app, NotificationService.class);
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// An empty list means the service is seen as not running.
		shadowOf(am).setServices(running ? Collections.singletonList(info) : Collections.<ActivityManager.RunningServiceInfo>emptyList());
	}

	@Test
	public void pushTopicsStartAndStopNotificationService() {
		deliver(topic("appName:startService"));
		assertEquals(NotificationService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
		// One click is counted per parsed message, whatever its topic.
		assertEquals(1, UTrack.getInstance(app).clicks.size());

		setNotificationServiceRunning(true);
		deliver(topic("appName:stopService"));
		assertEquals(NotificationService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());

		deliver(topic("appName:other"));
		// The start, stop and other messages were all parsed, which gives three clicks.
		assertEquals(3, UTrack.getInstance(app).clicks.size());

		// The count is taken first because earlier deliveries may have logged under this tag, and
		// only the single entry added by the bad body is checked.
		int logged = ShadowLog.getLogsForTag(YouDaoSwIntentService.class.getName()).size();
		deliver("not json");
		assertEquals(3, UTrack.getInstance(app).clicks.size());
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(YouDaoSwIntentService.class.getName());
		assertEquals(logged + 1, logs.size());
		assertEquals(android.util.Log.ERROR, logs.get(logged).type);

		// Both getNext calls pop their queues, so null here means the other topic and the bad body
		// started and stopped nothing.
		assertNull(shadowApp.getNextStartedService());
		assertNull(shadowApp.getNextStoppedService());
	}

	@Test
	public void runningStateKeepsStartAndStopFromBeingSentTwice() {
		setNotificationServiceRunning(true);
		deliver(topic("appName:startService"));
		// The service is already running, so the start is not sent.
		assertNull(shadowApp.getNextStartedService());

		setNotificationServiceRunning(false);
		deliver(topic("appName:stopService"));
		// The service is not running, so there is nothing to stop.
		assertNull(shadowApp.getNextStoppedService());
	}
}
