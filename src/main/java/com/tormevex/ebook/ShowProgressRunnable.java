/*
 * Posted task that sets the message and shows the host's progress dialog only if it exists and is
 * hidden. A second post therefore neither stacks dialogs nor changes the visible text.
 */
package com.tormevex.ebook;

class ShowProgressRunnable  implements  Runnable{
    final NewBookBrowserActivity host;
    private final String text;

    ShowProgressRunnable(NewBookBrowserActivity host, String text) {
        this.host = host;
        this.text = text;
    }

    @Override
    public void run() {
        if (host.progressDialog != null &&  !host.progressDialog.isShowing()) {

            host.progressDialog.setMessage(text);
            host.progressDialog.show();
        }
    }
}
