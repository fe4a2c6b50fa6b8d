/*
 * A PopupWindow subclass whose constructors each pass their arguments to the matching PopupWindow
 * constructor. Its dismiss only calls the superclass, so it behaves exactly like a plain
 * PopupWindow and adds no state of its own.
 */
package com.tormevex.ebook.localbook;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

public class NewsPopupWindow extends PopupWindow {


    /**
     * Relies on PopupWindow's own no-argument constructor, leaving content and size unset.
     */
    public NewsPopupWindow() {
    }

    public NewsPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NewsPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewsPopupWindow(Context context) {
        super(context);
    }

    public NewsPopupWindow(int width, int height) {
        super(width, height);
    }

    public NewsPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

    public NewsPopupWindow(View contentView) {
        super(contentView);
    }


    /**
     * Calls only the superclass, so dismissing behaves as in PopupWindow.
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }
}
