/*
 * Handles incoming push messages: it logs the message body and its fields, records a click for the
 * message, then reads a "topic" value from the message's custom JSON. A start topic starts
 * NotificationService if it is not running, and a stop topic stops it if it is. Any exception is
 * caught and only logged, including a body or custom string that is not valid JSON.
 */
package com.calmetra.etxtbook.push;

import android.content.Context;
import android.content.Intent;

import com.umeng.common.message.Log;
import com.umeng.message.UTrack;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

public class YouDaoSwIntentService extends UmengBaseIntentService {
	private static final String TAG = YouDaoSwIntentService.class.getName();

	@Override
	protected void onMessage(Context context, Intent intent) {
		super.onMessage(context, intent);
		try {
			String message = intent.getStringExtra("body");
			UMessage msg = new UMessage(new JSONObject(message));
			Log.e(TAG, "message=" + message); // 消息体
			Log.e(TAG, "custom=" + msg.custom); // 自定义消息的内容
			Log.e(TAG, "title=" + msg.title); // 消息标题
			Log.e(TAG, "text=" + msg.text); // 消息内容

			// 自定义消息的点击统计
			UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);

			// getString throws when "topic" is absent, so control jumps to the catch block and the
			// service is neither started nor stopped.
			String topic = new JSONObject(msg.custom).getString("topic");
			Log.d(TAG, "topic=" + topic);
			if (topic != null && topic.equals("appName:startService")) {
				// The service is started only when it is not already running, so a repeated start
				// message does not send it another start command.
				if (!ServiceStateChecker.isServiceRunning(context, NotificationService.class.getName())) {
					// 开启通知服务
					Intent serviceIntent = new Intent();
					serviceIntent.setClass(context, NotificationService.class);
					context.startService(serviceIntent);
				}
			} else if (topic != null && topic.equals("appName:stopService")) {
				// The service is stopped only when it is found running, so a stop message for an
				// idle service does nothing.
				if (ServiceStateChecker.isServiceRunning(context, NotificationService.class.getName())) {
					// 关闭通知服务
					Intent serviceIntent = new Intent();
					serviceIntent.setClass(context, NotificationService.class);
					context.stopService(serviceIntent);
				}
			}

		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

}
