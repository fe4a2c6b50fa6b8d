/*
 * Holds the browser activity without reading it; a load given this listener finishes with no
 * visible report.
 */
package com.tormevex.ebook;

/**
 * No-op listener; the outcome of the load is ignored.
 */
class ReopenChapterWaitListener implements NewBookBrowserActivity.WaitListener {
    final NewBookBrowserActivity activity;

    ReopenChapterWaitListener(NewBookBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void success() {
    }

    @Override
    public void fail() {
    }
}
