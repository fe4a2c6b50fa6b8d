package com.tormevex.ebook;

import com.tormevex.share.ShareDialog;

/**
 * Share dialog for the uploaded doodle, titled with the book title plus a doodle-note suffix and
 * anchored to the doodle view.
 */
class NewBookBrowserActivity$11$1 implements Runnable {
    final NewBookBrowserActivity$11 parent;
    private final String imgUrl;

    NewBookBrowserActivity$11$1(NewBookBrowserActivity$11 parent, String imgUrl) {
        this.parent = parent;
        this.imgUrl = imgUrl;
    }

    @Override
    public void run() {
        ShareDialog shareDialog = new ShareDialog(this.parent.activity, this.parent.activity.book.getTitle() + "_涂鸦笔记", "book", this.imgUrl, this.parent.activity.book.getMainImage(), this.parent.activity.book.getId());
        shareDialog.setEnabled(true);
        shareDialog.showAt(this.parent.activity.tuya, 0, 0, 0);
    }
}
