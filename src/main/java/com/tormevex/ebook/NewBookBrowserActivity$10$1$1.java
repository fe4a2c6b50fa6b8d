package com.tormevex.ebook;

import com.tormevex.comment.QuickAddCommentDialog;

/**
 * Listener for the note dialog. Saving a note ends the doodle session; a failure leaves it open.
 */
class NewBookBrowserActivity$10$1$1 implements QuickAddCommentDialog.CommentListener {
    final NewBookBrowserActivity$10$1 parent;

    NewBookBrowserActivity$10$1$1(NewBookBrowserActivity$10$1 parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess() {
        this.parent.parent.activity.cancleTuYaShare();
    }

    @Override
    public void onFail() {
    }
}
