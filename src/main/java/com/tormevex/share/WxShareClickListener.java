/*
 * Handles a share to a WeChat chat. It closes the popup, uses the launcher icon when no thumbnail
 * has loaded, calls shareToWeixin with false as its third argument, and records a share_wx stat.
 */
package com.tormevex.share;

import android.graphics.BitmapFactory;
import android.view.View;

import com.tormevex.stat.graph.StatGraph;
import com.tormevex.user.R;

import java.util.HashMap;

class WxShareClickListener implements View.OnClickListener {
	final ShareDialog owner;

	WxShareClickListener(ShareDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.popupWindow.dismiss();
		// The decoded icon is stored on the owner, so later taps on any target reuse it instead of
		// decoding again.
		if (owner.thumbnail == null)
			owner.thumbnail = BitmapFactory.decodeResource(owner.activity.getResources(), R.drawable.ic_launcher);
		ShareHelper.shareToWeixin(owner.wxApi, owner.thumbnail, false, owner.title, owner.content, owner.extraInfo);
		owner.popupWindow.dismiss();
		// The stat key joins shareId and sourceName with "-", so a null shareId appears as "null".
		StatGraph.doPageStat(owner.activity, "share_wx", String.valueOf(owner.shareId) + "-" + owner.sourceName, new HashMap<String, String>());
	}
}
