/*
 * Ends the doodle session once a note with the uploaded doodle has been posted.
 */
package com.tormevex.ebook;

import com.tormevex.comment.QuickAddCommentDialog;

/**
 * Listener for the note dialog. Saving a note ends the doodle session; a failure leaves it open.
 */
class DoodleNoteCommentListener implements QuickAddCommentDialog.CommentListener {
    final DoodleNoteDialogRunnable parent;

    DoodleNoteCommentListener(DoodleNoteDialogRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess() {
        // Reaches the activity through the dialog runnable and then its upload runnable.
        this.parent.parent.activity.cancleTuYaShare();
    }

    @Override
    public void onFail() {
    }
}
