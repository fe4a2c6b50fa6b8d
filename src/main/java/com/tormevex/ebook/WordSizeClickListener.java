/*
 * Click handler on the browser's font-size button: the toolbar is hidden first, then
 * showWordSizeWindow is called with the activity's wordSizeBtn and 0, 0, 0.
 */
package com.tormevex.ebook;

import android.view.View;

/**
 * Hides the toolbar and opens the font-size window anchored to the size button.
 */
class WordSizeClickListener implements View.OnClickListener {
    final NewBookBrowserActivity activity;

    WordSizeClickListener(NewBookBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.hideToolbar();
        this.activity.showWordSizeWindow(this.activity.wordSizeBtn, 0, 0, 0);
    }
}
