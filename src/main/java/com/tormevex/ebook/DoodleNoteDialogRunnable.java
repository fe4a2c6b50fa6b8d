/*
 * Builds the note dialog on the main thread, since waitHandler was created with the activity, and
 * fills it with the current chapter and the image URL.
 */
package com.tormevex.ebook;

import com.tormevex.comment.QuickAddCommentDialog;
import com.tormevex.ebase.data.BookChapter;

/**
 * Posted through waitHandler after the upload. Opens the note dialog on the doodle view with the
 * uploaded image URL.
 */
class DoodleNoteDialogRunnable implements Runnable {
    final DoodleNoteUploadRunnable parent;
    private final String imgUrl;

    DoodleNoteDialogRunnable(DoodleNoteUploadRunnable parent, String imgUrl) {
        this.parent = parent;
        this.imgUrl = imgUrl;
    }

    @Override
    public void run() {
        // curHtmlPage serves as the chapter index, and the note is keyed by that chapter's id.
        BookChapter chapter = this.parent.activity.book.chapterByIndex(this.parent.activity.curHtmlPage);
        String chapterId = String.valueOf(chapter.getChapter());
        (new QuickAddCommentDialog(this.parent.activity, chapterId, "bookchapter", chapter.getName(), this.imgUrl, "请为涂鸦添加笔记", new DoodleNoteCommentListener(this))).showShare(this.parent.activity.tuya, 0, 0, 0);
    }
}
