/*
 * Drives ShareDialog in a Robolectric activity against in-memory SDK classes. Each share button
 * must hand the title, content, cover and extra info to the WeChat, QQ or Weibo handle, dismiss
 * the popup and record a stat event. Requests and events are kept in static lists, which setUp
 * clears and the tests read back in click order. The WeChat handle is swapped for a recording
 * wrapper once the dialog's thumbnail has loaded.
 */
package com.tormevex.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.sina.weibo.sdk.api.share.g;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.tauth.Tencent;
import com.tormevex.stat.graph.StatGraph;
import com.tormevex.user.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {
	private static final String COVER = "http://books.example/images/cover.png";
	private Activity activity;

	@Before
	public void setUp() {
		stub.server.BookServer.startForTests();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// These lists are static and live across tests in one JVM; clearing them makes index 0
		// refer to this test's first request or event.
		StatGraph.events.clear();
		Tencent.requests.clear();
		g.sent.clear();
	}

	@After
	public void tearDown() {
		// The Weibo client flag is static too; resetting it keeps the installed client set in
		// weiboSharesOnlyWithClient from reaching other tests.
		g.clientInstalled = false;
	}

	private ShareDialog show() {
		ShareDialog dialog = new ShareDialog(activity, "书名", "news", "内容", COVER, 42L, "extra");
		dialog.showAt(activity.getWindow().getDecorView(), 0, 0, 0);
		return dialog;
	}

	private static void click(ShareDialog dialog, int id) {
		dialog.popupWindow.getContentView().findViewById(id).performClick();
	}

	@Test
	public void targetsHandTheShareToTheirSdks() throws Exception {
		ShareDialog dialog = show();
		assertTrue(dialog.popupWindow.isShowing());
		// The thumbnail arrives asynchronously: wait up to 100 × 50 ms = 5 s, idling the main
		// looper each round so results posted there are delivered.
		for (int i = 0; i < 100 && dialog.thumbnail == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(60, dialog.thumbnail.getWidth());

		final IWXAPI wx = dialog.wxApi;
		final List<BaseReq> sent = new ArrayList<BaseReq>();
		// Records each request but still forwards it to the original handle, so WXEntryActivity is
		// still started; the dialog must read wxApi at click time for this swap to take effect.
		dialog.wxApi = new IWXAPI() {
			public void registerApp(String appId) { wx.registerApp(appId); }
			public void sendReq(BaseReq req) { sent.add(req); wx.sendReq(req); }
			public void handleIntent(Intent intent, IWXAPIEventHandler handler) { wx.handleIntent(intent, handler); }
		};
		click(dialog, R.id.weixin);
		assertFalse(dialog.popupWindow.isShowing());
		click(dialog, R.id.pengyouquan);
		SendMessageToWX.Req chat = (SendMessageToWX.Req) sent.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
		assertEquals("书名", chat.message.title);
		assertEquals("内容", chat.message.description);
		assertEquals("extra", chat.message.extInfo);
		assertTrue(chat.message.thumbData.length > 0);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) sent.get(1)).scene);

		click(dialog, R.id.qq);
		click(dialog, R.id.qqkongjian);
		Bundle qq = Tencent.requests.get(0);
		assertEquals("qq", qq.getString(Tencent.SHARE_TARGET));
		assertEquals("书名", qq.getString(Tencent.SHARE_TITLE));
		assertEquals("内容", qq.getString(Tencent.SHARE_SUMMARY));
		assertEquals(COVER, qq.getString(Tencent.SHARE_IMAGE_URL));
		assertEquals("extra", qq.getString(Tencent.SHARE_EXTRA_INFO));
		assertEquals("qzone", Tencent.requests.get(1).getString(Tencent.SHARE_TARGET));

		// Each stat is type:value, with the value built as id-type from 42 and news, in click
		// order.
		assertEquals("[share_wx:42-news, share_wx_timeline:42-news, share_qq:42-news, share_qzone:42-news]", StatGraph.events.toString());
	}

	@Test
	public void weiboSharesOnlyWithClient() {
		// Without a client the dialog shows a toast and sends nothing, yet the share stat is still
		// recorded.
		click(show(), R.id.sina);
		assertEquals("需要客户端的支持，请确保已安装微博客户端", ShadowToast.getTextOfLatestToast());
		assertTrue(g.sent.isEmpty());
		assertEquals("share_weibo:42-news", StatGraph.events.get(0));

		g.clientInstalled = true;
		click(show(), R.id.sina);
		assertEquals("书名", g.sent.get(0).text);
	}

	@Test
	public void tataShownAndShared() {
		ShareDialog dialog = show();
		assertEquals(View.VISIBLE, dialog.tataTextView.getVisibility());
		click(dialog, R.id.tata);
		// The tata button starts a chooser-style intent; the actual ACTION_SEND intent is read
		// from its EXTRA_INTENT extra.
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("内容", send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
