/*
 * Selects the original-language text, saves that choice for this book and shows the chapter again.
 */
package com.tormevex.ebook;

import android.view.View;

import com.tormevex.ebook.data.BookDataMan;
import com.tormevex.stat.graph.StatGraph;

/**
 * Selects language type 2, saves it for this book and reloads the current chapter.
 */
class LanguageMainClickListener implements View.OnClickListener {
    final NewBookBrowserActivity activity;

    LanguageMainClickListener(NewBookBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Set first because the save call and the stat label both use it.
        this.activity.languageType = 2;
        BookDataMan.getBookDataMan().saveLanguageType(this.activity.book.getId(), this.activity.languageType);
        // Any type other than 0 or 1 takes the main text in getCurrentChapterContent, so no
        // fallback is needed for this choice.
        this.activity.reloadCurrentChapter();
        // For book 42 the stat label is "42-2".
        StatGraph.doPageStat(this.activity, "bookbrowser_switchlangbtn", this.activity.book.getId() + "-" + this.activity.languageType, this.activity.getStatMap());
    }
}
