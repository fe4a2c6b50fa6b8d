package com.tormevex.ebook;

/**
 * No-op listener; the outcome of the load is ignored.
 */
class NewBookBrowserActivity$27 implements NewBookBrowserActivity.WaitListener {
    final NewBookBrowserActivity activity;

    NewBookBrowserActivity$27(NewBookBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void success() {
    }

    @Override
    public void fail() {
    }
}
