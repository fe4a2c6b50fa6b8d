/*
 * Dismisses the host's word-size popup on click. There is no null check, so the popup must exist
 * by then.
 */
package com.tormevex.ebook;

import android.view.View;

class DismissPopupClickListener implements View.OnClickListener {
    final NewBookBrowserActivity host;

    DismissPopupClickListener(NewBookBrowserActivity host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.wordSizePopupWindow.dismiss();
    }
}
