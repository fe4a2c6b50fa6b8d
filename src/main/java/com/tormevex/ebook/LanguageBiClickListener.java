/*
 * Selects the bilingual text, saves that choice for this book and shows the chapter again in it.
 */
package com.tormevex.ebook;

import android.view.View;

import com.tormevex.ebook.data.BookDataMan;
import com.tormevex.stat.graph.StatGraph;

/**
 * Selects language type 1, saves it for this book and reloads the current chapter.
 */
class LanguageBiClickListener implements View.OnClickListener {
    final NewBookBrowserActivity activity;

    LanguageBiClickListener(NewBookBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Set first because the save call and the stat label both use it.
        this.activity.languageType = 1;
        BookDataMan.getBookDataMan().saveLanguageType(this.activity.book.getId(), this.activity.languageType);
        // The chapter is laid out again from getCurrentChapterContent, which takes the bilingual
        // text and falls back to the main text when that is empty.
        this.activity.reloadCurrentChapter();
        // For book 42 the stat label is "42-1".
        StatGraph.doPageStat(this.activity, "bookbrowser_switchlangbtn", this.activity.book.getId() + "-" + this.activity.languageType, this.activity.getStatMap());
    }
}
