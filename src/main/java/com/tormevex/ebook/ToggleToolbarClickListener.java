/*
 * Click handler holding the browser activity; each click calls its toggleToolbar, which decides
 * whether to show or hide.
 */
package com.tormevex.ebook;

import android.view.View;

/**
 * Each click toggles the toolbar.
 */
class ToggleToolbarClickListener implements View.OnClickListener {
    final NewBookBrowserActivity activity;

    ToggleToolbarClickListener(NewBookBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.toggleToolbar();
    }
}
