/*
 * Routes touches to its children as usual, or, while dispatch is true, to its first TuYaView
 * child.
 */
package com.tormevex.base.view.tuya;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Holds the pages and the doodle canvas. With dispatch on, it takes every touch from its children
 * and hands it to the canvas, so the pages neither flip nor scroll while one draws.
 */
public class TuYaLayout extends RelativeLayout {
    private boolean dispatch;

    public TuYaLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDispatch(boolean dispatch) {
        this.dispatch = dispatch;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true takes the gesture away from the children, and its events then arrive at
        // this layout's onTouchEvent.
        return dispatch || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dispatch) {
            // Only the first TuYaView child gets the event, passed unchanged in this layout's
            // coordinates; with no such child, normal handling runs.
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof TuYaView) {
                    return getChildAt(i).onTouchEvent(event);
                }
            }
        }
        return super.onTouchEvent(event);
    }
}
