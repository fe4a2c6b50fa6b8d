package com.tormevex.ebook;

import android.view.View;

/**
 * Each click toggles the toolbar.
 */
class NewBookBrowserActivity$18 implements View.OnClickListener {
    final NewBookBrowserActivity activity;

    NewBookBrowserActivity$18(NewBookBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.toggleToolbar();
    }
}
