/*
 * Keeps the host's isDrawLayout flag in step with the navigation drawer. Any slide sets the flag,
 * a full close clears it, and opening or state changes leave it alone.
 */
package com.tormevex.ebook;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

class DrawerStateListener implements DrawerLayout.DrawerListener {
    final NewBookBrowserActivity host;

    DrawerStateListener(NewBookBrowserActivity activity) {
        host = activity;
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // This runs on every slide frame, so the flag is true from the first movement until the
        // drawer closes.
        host.isDrawLayout = true;
    }

    @Override
    public void onDrawerOpened(View drawerView) {

    }

    @Override
    public void onDrawerClosed(View drawerView) {
        host.isDrawLayout = false;
    }
}
