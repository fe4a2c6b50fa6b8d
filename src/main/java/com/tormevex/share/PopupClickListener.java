/*
 * Click handler on the popup's root view; all it does is dismiss the owner's popupWindow.
 */
package com.tormevex.share;

import android.view.View;

/**
 * A click on the popup's own view (outside the targets) closes the popup.
 */
class PopupClickListener implements View.OnClickListener {
	final ShareDialog owner;

	PopupClickListener(ShareDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.popupWindow.dismiss();
	}
}
