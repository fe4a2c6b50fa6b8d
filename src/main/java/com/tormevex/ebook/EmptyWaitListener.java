/*
 * The default listener for the three-argument openByBookId.
 */
package com.tormevex.ebook;

/**
 * Listener that ignores both outcomes, for callers needing no follow-up.
 */
class EmptyWaitListener implements NewBookBrowserActivity.WaitListener {
    EmptyWaitListener() {
    }

    @Override
    public void success() {
    }

    @Override
    public void fail() {
    }
}
