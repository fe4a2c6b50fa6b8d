package com.tormevex.ebook;

/**
 * No-op listener; the outcome of the load is ignored.
 */
class NewBookBrowserActivity$26 implements NewBookBrowserActivity.WaitListener {
    final NewBookBrowserActivity activity;

    NewBookBrowserActivity$26(NewBookBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void success() {
    }

    @Override
    public void fail() {
    }
}
