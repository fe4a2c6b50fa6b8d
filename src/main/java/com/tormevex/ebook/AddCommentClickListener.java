/*
 * On a tap, opens a comment popup for the chapter at the reader's curHtmlPage and records a stat
 * event keyed by the book id.
 */
package com.tormevex.ebook;

import android.view.View;

import com.tormevex.comment.QuickAddCommentDialog;
import com.tormevex.ebase.data.BookChapter;
import com.tormevex.stat.graph.StatGraph;

/**
 * Opens the quick-add comment dialog for the current chapter, anchored to the add-comment button.
 */
class AddCommentClickListener implements View.OnClickListener {
    final NewBookBrowserActivity activity;

    AddCommentClickListener(NewBookBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        String chapterTitle = this.activity.book.chapterTitle(this.activity.curHtmlPage);
        // The target is the chapter number as a string with type "bookchapter", matching the
        // comment list.
        BookChapter chapter = this.activity.book.chapterByIndex(this.activity.curHtmlPage);
        (new QuickAddCommentDialog(this.activity, String.valueOf(chapter.getChapter()), "bookchapter", chapterTitle)).showShare(this.activity.addComment, 0, 0, 0);
        // A null book id makes the label "null".
        StatGraph.doPageStat(this.activity, "bookbrowser_addcommentbtn", "" + this.activity.book.getId(), this.activity.getStatMap());
    }
}
