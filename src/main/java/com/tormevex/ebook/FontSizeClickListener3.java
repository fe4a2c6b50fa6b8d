package com.tormevex.ebook;

import android.view.View;

/**
 * Applies font size level 3 to the book view on click.
 */
class FontSizeClickListener3 implements View.OnClickListener {
    final NewBookBrowserActivity host;

    FontSizeClickListener3(NewBookBrowserActivity host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.changeFontSize(3);
    }
}
