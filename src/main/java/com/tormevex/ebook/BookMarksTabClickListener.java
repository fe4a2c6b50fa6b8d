/*
 * Switches the browser's side panel to the bookmark list and recolours the two tab labels to show
 * which one is active.
 */
package com.tormevex.ebook;

import android.graphics.Color;
import android.view.View;

import com.tormevex.ebook.data.SystemDataMan;

/**
 * Shows the bookmark tab and hides the contents tab.
 */
class BookMarksTabClickListener implements View.OnClickListener {
    final NewBookBrowserActivity activity;

    BookMarksTabClickListener(NewBookBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Only visibility changes; both lists keep their contents.
        this.activity.bookMarksList.setVisibility(View.VISIBLE);
        this.activity.navigationList.setVisibility(View.GONE);
        // The active tab always takes main_color. Only the inactive tab's colour differs between
        // day (0) and night.
        if(SystemDataMan.getSystemDataMan().getDayNight() == 0) {
            this.activity.shuqian.setTextColor(this.activity.getResources().getColor(R.color.main_color));
            this.activity.mulu.setTextColor(Color.parseColor("#ff333333"));
        } else {
            this.activity.shuqian.setTextColor(this.activity.getResources().getColor(R.color.main_color));
            this.activity.mulu.setTextColor(Color.parseColor("#4d4d4d"));
        }

    }
}
