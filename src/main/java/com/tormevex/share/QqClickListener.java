/*
 * Click handler for the QQ chat target. It closes the popup, starts the share with the owner's
 * title, content, image and extra info, then records the stat.
 */
package com.tormevex.share;

import android.view.View;

import com.tormevex.stat.graph.StatGraph;

import java.util.HashMap;

/**
 * Shares to a QQ chat (qzone flag false) and logs "share_qq" keyed by "shareId-sourceName".
 */
class QqClickListener implements View.OnClickListener {
	final ShareDialog owner;

	QqClickListener(ShareDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.popupWindow.dismiss();
		// owner.new creates an inner-class BaseShareListener bound to this dialog instance.
		ShareHelper.shareToTencent(owner.tencent, owner.activity, false, owner.title, owner.content, owner.imageUrl, owner.extraInfo, owner.new BaseShareListener());
		// E.g. shareId 7 with source name book gives the key 7-book.
		StatGraph.doPageStat(owner.activity, "share_qq", String.valueOf(owner.shareId) + "-" + owner.sourceName, new HashMap<String, String>());
	}
}
