/*
 * Handles a tap on the Weibo target. It closes the popup and shares the title through ShareHelper
 * when weiboApi.b() is true, or shows a toast asking for the Weibo client otherwise. In both cases
 * it records a share_weibo stat.
 */
package com.tormevex.share;

import android.graphics.BitmapFactory;
import android.view.View;

import com.tormevex.base.util.ToastUtils;
import com.tormevex.stat.graph.StatGraph;
import com.tormevex.user.R;

import java.util.HashMap;

class WeiboShareClickListener implements View.OnClickListener {
	final ShareDialog owner;

	WeiboShareClickListener(ShareDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.popupWindow.dismiss();
		// The fallback icon is stored on the owner, so later taps on any target reuse it.
		if (owner.thumbnail == null)
			owner.thumbnail = BitmapFactory.decodeResource(owner.activity.getResources(), R.drawable.ic_launcher);
		if (owner.weiboApi.b()) {
			ShareHelper.shareToWeibo(true, false, false, false, false, false, "", owner.title, owner.weiboApi, owner.activity);
		} else {
			ToastUtils.show(owner.activity, "需要客户端的支持，请确保已安装微博客户端");
		}
		// The stat is recorded even when the share did not happen. Example: shareId 42 and
		// sourceName "news" give "42-news"; a null shareId gives "null-news".
		StatGraph.doPageStat(owner.activity, "share_weibo", String.valueOf(owner.shareId) + "-" + owner.sourceName, new HashMap<String, String>());

	}
}
