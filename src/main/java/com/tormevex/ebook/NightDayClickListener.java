/*
 * Click handler on the browser's day/night button: it flips the mode saved in SystemDataMan, shows
 * the matching icon on the activity's nightDayModelImage, then calls the activity's
 * refreshNightDay.
 */
package com.tormevex.ebook;

import android.view.View;

import com.tormevex.ebook.data.SystemDataMan;

/**
 * Toggles day/night. A stored 0 becomes 1, and any other value becomes 0.
 */
class NightDayClickListener implements View.OnClickListener {
    final NewBookBrowserActivity activity;

    NightDayClickListener(NewBookBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The pref is read afresh on each click rather than cached here.
        if(SystemDataMan.getSystemDataMan().getDayNight() == 0) {
            SystemDataMan.getSystemDataMan().saveDayNight(1);
            this.activity.nightDayModelImage.setImageResource(R.drawable.ebook_bookbrowser_yejian);
        } else {
            SystemDataMan.getSystemDataMan().saveDayNight(0);
            this.activity.nightDayModelImage.setImageResource(R.drawable.ebook_bookbrowser_rijian);
        }

        // Both branches save the mode and swap the icon before the refresh runs.
        this.activity.refreshNightDay();
    }
}
