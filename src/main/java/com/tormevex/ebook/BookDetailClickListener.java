/*
 * Click handler that opens the detail screen for the activity's current book, then logs a page
 * statistic tagged with that book's id.
 */
package com.tormevex.ebook;

import android.view.View;

import com.tormevex.stat.graph.StatGraph;

class BookDetailClickListener implements View.OnClickListener {
    final NewBookBrowserActivity activity;

    BookDetailClickListener(NewBookBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        NewBookDetailActivity.openBookDetail(this.activity.book, this.activity);
        // The book id is converted to text for the event, alongside the activity's stat map.
        StatGraph.doPageStat(this.activity, "bookbrowser_tobookdetail", "" + this.activity.book.getId(), this.activity.getStatMap());
    }
}
