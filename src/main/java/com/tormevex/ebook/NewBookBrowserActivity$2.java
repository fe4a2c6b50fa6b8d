package com.tormevex.ebook;

/**
 * Listener that ignores both outcomes, for callers needing no follow-up.
 */
class NewBookBrowserActivity$2 implements NewBookBrowserActivity.WaitListener {
    NewBookBrowserActivity$2() {
    }

    @Override
    public void success() {
    }

    @Override
    public void fail() {
    }
}
