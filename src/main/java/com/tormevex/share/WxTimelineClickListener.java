/*
 * Handles a share to the WeChat timeline. It follows the same steps as the chat share but passes
 * true for the third argument of shareToWeixin and records a share_wx_timeline stat.
 */
package com.tormevex.share;

import android.graphics.BitmapFactory;
import android.view.View;

import com.tormevex.stat.graph.StatGraph;
import com.tormevex.user.R;

import java.util.HashMap;

class WxTimelineClickListener implements View.OnClickListener {
	final ShareDialog owner;

	WxTimelineClickListener(ShareDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.popupWindow.dismiss();
		if (owner.thumbnail == null)
			owner.thumbnail = BitmapFactory.decodeResource(owner.activity.getResources(), R.drawable.ic_launcher);
		// The true third argument is the only difference from WxShareClickListener's call; title,
		// content, extraInfo and thumbnail are passed the same way.
		ShareHelper.shareToWeixin(owner.wxApi, owner.thumbnail, true, owner.title, owner.content, owner.extraInfo);
		owner.popupWindow.dismiss();

		// The stat key joins shareId and sourceName with "-", so a null shareId appears as "null".
		StatGraph.doPageStat(owner.activity, "share_wx_timeline", String.valueOf(owner.shareId) + "-" + owner.sourceName, new HashMap<String, String>());
	}
}
