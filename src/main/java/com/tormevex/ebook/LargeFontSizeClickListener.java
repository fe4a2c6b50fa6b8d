/*
 * Sets font level 2 from the popup's fontSize2 button; the new level is saved and the chapter is
 * laid out again.
 */
package com.tormevex.ebook;

import android.view.View;

/**
 * Applies font size level 2 to the book view on click.
 */
class LargeFontSizeClickListener implements View.OnClickListener {
    final NewBookBrowserActivity host;

    LargeFontSizeClickListener(NewBookBrowserActivity host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.changeFontSize(2);
    }
}
