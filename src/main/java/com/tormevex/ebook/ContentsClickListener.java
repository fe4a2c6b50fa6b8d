/*
 * Hides the toolbars, opens the chapter drawer from the start edge and scrolls its list to the
 * chapter now being read, then records a stat labelled with the book id.
 */
package com.tormevex.ebook;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.tormevex.stat.graph.StatGraph;

/**
 * Opens the contents drawer and selects the current chapter.
 */
class ContentsClickListener implements View.OnClickListener {
    final NewBookBrowserActivity activity;

    ContentsClickListener(NewBookBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.hideToolbar();
        // A shared flag on the activity; it is set before the drawer opens, so anything reading it
        // already sees the drawer as open.
        this.activity.isDrawLayout = true;
        this.activity.drawer_layout.openDrawer(Gravity.START);
        // Unlocked, so the drawer can be swiped closed.
        this.activity.drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
        // selectBookItem marks the row in the adapter and scrolls to index + 1, because the list's
        // header row takes position 0.
        this.activity.selectBookItem(this.activity.curHtmlPage);
        StatGraph.doPageStat(this.activity, "bookbrowser_pagebtn", "" + this.activity.book.getId(), this.activity.getStatMap());
    }
}
