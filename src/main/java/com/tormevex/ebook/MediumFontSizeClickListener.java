/*
 * Sets font level 1 from the popup's fontSize1 button; the level is saved and the chapter is laid
 * out again.
 */
package com.tormevex.ebook;

import android.view.View;

/**
 * Applies font size level 1 to the book view on click.
 */
class MediumFontSizeClickListener implements View.OnClickListener {
    final NewBookBrowserActivity host;

    MediumFontSizeClickListener(NewBookBrowserActivity host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.changeFontSize(1);
    }
}
