/*
 * Click handler for the QZone target. It closes the popup, starts the share with the owner's
 * fields, then records the stat.
 */
package com.tormevex.share;

import android.view.View;

import com.tormevex.stat.graph.StatGraph;

import java.util.HashMap;

/**
 * Shares to QZone (qzone flag true) and logs "share_qzone" keyed by "shareId-sourceName".
 */
class QqZoneClickListener implements View.OnClickListener {
	final ShareDialog owner;

	QqZoneClickListener(ShareDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.popupWindow.dismiss();
		// The true flag is the only difference from the QQ chat handler's call.
		ShareHelper.shareToTencent(owner.tencent, owner.activity, true, owner.title, owner.content, owner.imageUrl, owner.extraInfo, owner.new BaseShareListener());
		// E.g. shareId 12 with source name reader gives the key 12-reader.
		StatGraph.doPageStat(owner.activity, "share_qzone", String.valueOf(owner.shareId) + "-" + owner.sourceName, new HashMap<String, String>());
	}
}
