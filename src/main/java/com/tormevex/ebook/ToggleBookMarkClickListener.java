/*
 * Click handler on the browser's bookmark button. It builds a title from the activity's chapter
 * and page counters, then adds or removes the bookmark in BookMarkDataMan, keyed by book id,
 * chapter index and page. It swaps the button icon to match, reloads the activity's bookmark list
 * and logs a stat event.
 */
package com.tormevex.ebook;

import android.view.View;

import com.tormevex.base.util.ToastUtils;
import com.tormevex.stat.graph.StatGraph;

/**
 * Toggles a bookmark on the current chapter and page.
 */
class ToggleBookMarkClickListener implements View.OnClickListener {
    final NewBookBrowserActivity activity;

    ToggleBookMarkClickListener(NewBookBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Both counters are shown 1-based, e.g. curHtmlPage 2 of 10 and curPage 4.0 give
        // "第3/10章-5/…页".
        String markTitle = "第" + (this.activity.curHtmlPage + 1) + "/" + this.activity.htmlSize + "章";
        String pageInfo = (int)(this.activity.curPage + 1.0D) + "/" + this.activity.mCurEpubWebView.getTotalPage() + "页";
        markTitle = markTitle + "-" + pageInfo + "    ";
        // The chapter title may be null; the title then ends with the four spaces, and the stat
        // label ends in "-null".
        String chapterTitle = this.activity.book.chapterTitle(this.activity.curHtmlPage);
        if(chapterTitle != null) {
            markTitle = markTitle + chapterTitle;
        }

        // curPage is truncated to int, so any fractional position on the same page maps to one
        // bookmark. mCurX is stored but is not part of the key.
        if(!BookMarkDataMan.getBookDataMan().containBookMarks(String.valueOf(this.activity.book.getId()), this.activity.curHtmlPage, (int)this.activity.curPage)) {
            // The icon is set before the store changes, and in both branches it shows the state
            // the bookmark has after this click.
            this.activity.addBookMarkBtn.setImageResource(R.drawable.ebook_bookbrowser_shuqianed);
            BookMarkDataMan.getBookDataMan().addBookMarks(String.valueOf(this.activity.book.getId()), markTitle, this.activity.curHtmlPage, (int)this.activity.curPage, this.activity.mCurX);
            ToastUtils.show("已添加到书签栏");
        } else {
            this.activity.addBookMarkBtn.setImageResource(R.drawable.ebook_bookbrowser_shuqian);
            BookMarkDataMan.getBookDataMan().removeBookMarks(String.valueOf(this.activity.book.getId()), this.activity.curHtmlPage, (int)this.activity.curPage);
            ToastUtils.show("已删除书签");
        }

        // The bookmark list reloads after either branch.
        this.activity.loadBookMarks();
        // Logged for removals too, under the same event name.
        StatGraph.doPageStat(this.activity, "bookbrowser_add_marks", this.activity.book.getId() + "-" + chapterTitle, this.activity.getStatMap());
    }
}
