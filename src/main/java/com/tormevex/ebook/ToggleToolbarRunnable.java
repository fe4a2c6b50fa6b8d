/*
 * PageTouchListener posts this with a 200 ms delay after a release that turned no page. It toggles
 * the toolbar only if host.toggleTime is more than 300 ms old.
 */
package com.tormevex.ebook;

class ToggleToolbarRunnable implements Runnable {
    final PageTouchListener touchListener;

    ToggleToolbarRunnable(PageTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public void run() {
        if (System.currentTimeMillis() - touchListener.host.toggleTime > 300) {
            touchListener.host.toggleToolbar();
        }
    }
}
