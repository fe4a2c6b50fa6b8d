/*
 * Dismiss handler for a popup of the browser activity. It runs a script in the current web view
 * that calls hideResult on window.catchWord, which the loaded page must define.
 */
package com.tormevex.ebook;

import android.widget.PopupWindow;

/**
 * On popup dismissal, hides the page's word-lookup result. The trailing "void 0" stops loadUrl
 * from replacing the page.
 */
class WordSizeDismissListener implements PopupWindow.OnDismissListener {
    final NewBookBrowserActivity activity;

    WordSizeDismissListener(NewBookBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        this.activity.mCurEpubWebView.loadUrl("javascript:window.catchWord.hideResult(); void 0");
    }
}
