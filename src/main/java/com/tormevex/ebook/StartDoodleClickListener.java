/*
 * Click handler that puts the browser activity into doodle mode by setting the activity's views
 * and fields directly, then shows a toast prompting the user to draw with a finger.
 */
package com.tormevex.ebook;

import android.view.View;

import com.tormevex.base.util.ToastUtils;

class StartDoodleClickListener implements View.OnClickListener {
    final NewBookBrowserActivity activity;

    StartDoodleClickListener(NewBookBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Entering doodle mode hides the toolbar and switches on the canvas, its floating menu and
        // touch dispatch together.
        this.activity.hideToolbar();
        this.activity.mDoodle.setVisibility(View.VISIBLE);
        this.activity.suspendButtonLayout.setVisibility(View.VISIBLE);
        this.activity.myRelativeLayout.setDispatch(true);
        // This flag is read elsewhere on the activity; this click only ever sets it to true.
        this.activity.isFirstPlay = true;
        ToastUtils.show("手指滑动屏幕开始涂鸦吧");
    }
}
