/*
 * Switches the drawer to its chapter list by hiding the bookmark list, then colours the two tab
 * labels so that the contents tab reads as active. initView calls performClick on this tab, so the
 * drawer always starts on the contents list.
 */
package com.tormevex.ebook;

import android.graphics.Color;
import android.view.View;

import com.tormevex.ebook.data.SystemDataMan;

/**
 * Shows the contents tab and hides the bookmark tab.
 */
class ContentsTabClickListener implements View.OnClickListener {
    final NewBookBrowserActivity activity;

    ContentsTabClickListener(NewBookBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Only one of the two lists is visible at a time; the bookmark tab's listener does the
        // reverse.
        this.activity.bookMarksList.setVisibility(View.GONE);
        this.activity.navigationList.setVisibility(View.VISIBLE);
        // The active tab always takes main_color. Only the inactive tab's colour differs between
        // day (0) and night.
        if(SystemDataMan.getSystemDataMan().getDayNight() == 0) {
            this.activity.mulu.setTextColor(this.activity.getResources().getColor(R.color.main_color));
            this.activity.shuqian.setTextColor(Color.parseColor("#ff333333"));
        } else {
            this.activity.mulu.setTextColor(this.activity.getResources().getColor(R.color.main_color));
            this.activity.shuqian.setTextColor(Color.parseColor("#4d4d4d"));
        }

    }
}
