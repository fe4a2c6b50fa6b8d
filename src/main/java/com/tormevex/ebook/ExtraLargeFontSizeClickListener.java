/*
 * Sets the largest of the four font levels, 3, from the word-size popup's fontSize3 button.
 * changeFontSize saves the level and lays the chapter out again.
 */
package com.tormevex.ebook;

import android.view.View;

/**
 * Applies font size level 3 to the book view on click.
 */
class ExtraLargeFontSizeClickListener implements View.OnClickListener {
    final NewBookBrowserActivity host;

    ExtraLargeFontSizeClickListener(NewBookBrowserActivity host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.changeFontSize(3);
    }
}
