/*
 * Opens the share dialog for the uploaded doodle on the main thread, with the book's cover image
 * and id attached.
 */
package com.tormevex.ebook;

import com.tormevex.share.ShareDialog;

/**
 * Share dialog for the uploaded doodle, titled with the book title plus a doodle-note suffix and
 * anchored to the doodle view.
 */
class DoodleShareDialogRunnable implements Runnable {
    final DoodleShareUploadRunnable parent;
    private final String imgUrl;

    DoodleShareDialogRunnable(DoodleShareUploadRunnable parent, String imgUrl) {
        this.parent = parent;
        this.imgUrl = imgUrl;
    }

    @Override
    public void run() {
        // The content kind is "book", and the uploaded image URL is the shared image.
        ShareDialog shareDialog = new ShareDialog(this.parent.activity, this.parent.activity.book.getTitle() + "_涂鸦笔记", "book", this.imgUrl, this.parent.activity.book.getMainImage(), this.parent.activity.book.getId());
        shareDialog.setEnabled(true);
        shareDialog.showAt(this.parent.activity.tuya, 0, 0, 0);
    }
}
