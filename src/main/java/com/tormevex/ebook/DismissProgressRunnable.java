/*
 * Posted task that hides the host's progress dialog only if it exists and is showing; otherwise it
 * does nothing.
 */
package com.tormevex.ebook;

class DismissProgressRunnable implements Runnable {
    final NewBookBrowserActivity host;

    DismissProgressRunnable(NewBookBrowserActivity newBookBrowserActivity) {
        host = newBookBrowserActivity;
    }

    @Override
    public void run() {
        if (host.progressDialog != null && host.progressDialog.isShowing()) {
            host.progressDialog.dismiss();
        }
    }
}
