/*
 * Selects the Chinese text, saves that choice for this book and shows the chapter again in it.
 */
package com.tormevex.ebook;

import android.view.View;

import com.tormevex.ebook.data.BookDataMan;
import com.tormevex.stat.graph.StatGraph;

/**
 * Selects language type 0, saves it for this book and reloads the current chapter.
 */
class LanguageChClickListener implements View.OnClickListener {
    final NewBookBrowserActivity activity;

    LanguageChClickListener(NewBookBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Set first because the save call and the stat label both use it.
        this.activity.languageType = 0;
        BookDataMan.getBookDataMan().saveLanguageType(this.activity.book.getId(), this.activity.languageType);
        // getCurrentChapterContent takes the Chinese text and falls back to the main text when the
        // chapter has none.
        this.activity.reloadCurrentChapter();
        // For book 42 the stat label is "42-0".
        StatGraph.doPageStat(this.activity, "bookbrowser_switchlangbtn", this.activity.book.getId() + "-" + this.activity.languageType, this.activity.getStatMap());
    }
}
