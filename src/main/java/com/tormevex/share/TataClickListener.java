/*
 * Sends the owning ShareDialog's title and content through Android's system share chooser and
 * records the share. It reads the dialog's fields directly, so they must be set before the click.
 */
package com.tormevex.share;

import android.content.Intent;
import android.view.View;

import com.tormevex.stat.graph.StatGraph;

import java.util.HashMap;

/**
 * Tata has no share SDK here: the title and content go out as a plain text share, in which the
 * user picks the Tata client. Logs "share_tata" keyed by "shareId-sourceName".
 */
class TataClickListener implements View.OnClickListener {
	final ShareDialog owner;

	TataClickListener(ShareDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// The popup closes first, so it is gone even if starting the chooser fails.
		owner.popupWindow.dismiss();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, owner.title);
		intent.putExtra(Intent.EXTRA_TEXT, owner.content);
		// createChooser shows the picker every time, even when a default app for text/plain is
		// set.
		owner.activity.startActivity(Intent.createChooser(intent, "分享到"));
		StatGraph.doPageStat(owner.activity, "share_tata", String.valueOf(owner.shareId) + "-" + owner.sourceName, new HashMap<String, String>());
	}
}
