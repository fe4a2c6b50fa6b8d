/*
 * Opens the comment screen for the chapter at the reader's current index, with the chapter title
 * and the "bookchapter" kind, then records a page stat labelled with the book id.
 */
package com.tormevex.ebook;

import android.view.View;

import com.tormevex.comment.CommentForwardHelper;
import com.tormevex.ebase.data.BookChapter;
import com.tormevex.stat.graph.StatGraph;

/**
 * Opens the comment list for the current chapter.
 */
class CommentListClickListener implements View.OnClickListener {
    final NewBookBrowserActivity activity;

    CommentListClickListener(NewBookBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        String chapterTitle = this.activity.book.chapterTitle(this.activity.curHtmlPage);
        // Assumes a chapter exists at curHtmlPage. The chapter number, not the index, selects the
        // comment thread.
        BookChapter chapter = this.activity.book.chapterByIndex(this.activity.curHtmlPage);
        CommentForwardHelper.toCommentActivity(this.activity, chapter.getChapter(), chapterTitle, "bookchapter");
        // Concatenating with "" turns the book id into the string label.
        StatGraph.doPageStat(this.activity, "bookbrowser_commentbtn", "" + this.activity.book.getId(), this.activity.getStatMap());
    }
}
