package com.tormevex.ebook;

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
        this.activity.isDrawLayout = true;
        // 8388611 is Gravity.START
        this.activity.drawer_layout.openDrawer(8388611);
        // Lock mode 0 is DrawerLayout.LOCK_MODE_UNLOCKED, so the drawer can be swiped closed.
        this.activity.drawer_layout.setDrawerLockMode(0, 8388611);
        this.activity.selectBookItem(this.activity.curHtmlPage);
        StatGraph.doPageStat(this.activity, "bookbrowser_pagebtn", "" + this.activity.book.getId(), this.activity.getStatMap());
    }
}
