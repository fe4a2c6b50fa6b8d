/*
 * Click handler holding the browser activity; the work is done by its changeFontSize, called with
 * the fixed level 0.
 */
package com.tormevex.ebook;

import android.view.View;

/**
 * Applies font size level 0 to the book view on click.
 */
class SmallFontSizeClickListener implements View.OnClickListener {
    final NewBookBrowserActivity host;

    SmallFontSizeClickListener(NewBookBrowserActivity host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.changeFontSize(0);
    }
}
