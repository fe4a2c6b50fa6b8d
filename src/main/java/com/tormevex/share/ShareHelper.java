/*
 * Turns one piece of share content into the request each platform SDK expects and sends it
 * straight away. The three static methods share no state, and the callers own the SDK objects
 * passed in. WeChat gets a WXMediaMessage with JPEG thumbnail bytes, wrapped in a SendMessageToWX
 * request. QQ and QZone get a Bundle of keyed strings plus a listener for the reply. Weibo gets a
 * WeiboMessage that holds text at most.
 */
package com.tormevex.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.sina.weibo.sdk.api.share.WeiboMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayOutputStream;

/**
 * Builds the share requests of the SDKs and hands them over.
 */
class ShareHelper {
	/** Side of the square thumbnail sent to WeChat, in pixels. */
	private static final int THUMB_SIZE = 150;

	/**
	 * Shares to a WeChat chat, or to the moments timeline when timeline is true. The thumbnail is
	 * scaled down to a square and sent as JPEG bytes.
	 */
	static void shareToWeixin(IWXAPI wxApi, Bitmap thumbnail, boolean timeline, String title, String content, String extraInfo) {
		WXMediaMessage msg = new WXMediaMessage();
		msg.title = title;
		msg.description = content;
		msg.extInfo = extraInfo;
		// Both sides are forced to 150, so a non-square image is stretched rather than cropped;
		// for example, 300 by 200 becomes 150 by 150. The true flag turns on filtering while
		// scaling.
		Bitmap thumb = Bitmap.createScaledBitmap(thumbnail, THUMB_SIZE, THUMB_SIZE, true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG quality is 90 of 100; thumbData takes the encoded bytes, not the Bitmap itself.
		thumb.compress(Bitmap.CompressFormat.JPEG, 90, out);
		msg.thumbData = out.toByteArray();

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = msg;
		req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		wxApi.sendReq(req);
	}

	/**
	 * Shares to Weibo. Only a text message is built (the flags after hasText stand for image,
	 * web page, music, video and voice, which no caller supplies), so url is not sent.
	 */
	static void shareToWeibo(boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic, boolean hasVideo, boolean hasVoice, String url, String text, com.sina.weibo.sdk.api.share.g weiboApi, Activity activity) {
		WeiboMessage msg = new WeiboMessage();
		if (hasText) {
			msg.text = text;
		}
		weiboApi.a(msg);
	}

	/**
	 * Shares to a QQ chat, or to QZone when qzone is true. The listener gets Tencent's answer.
	 */
	static void shareToTencent(Tencent tencent, Activity activity, boolean qzone, String title, String content, String imageUrl, String extraInfo, IUiListener listener) {
		// Each string goes into the Bundle as given, including null, under Tencent's share keys.
		Bundle params = new Bundle();
		params.putString(Tencent.SHARE_TITLE, title);
		params.putString(Tencent.SHARE_SUMMARY, content);
		params.putString(Tencent.SHARE_IMAGE_URL, imageUrl);
		params.putString(Tencent.SHARE_EXTRA_INFO, extraInfo);
		if (qzone) {
			tencent.shareToQzone(activity, params, listener);
		} else {
			tencent.shareToQQ(activity, params, listener);
		}
	}
}
