/*
 * Arranges square text buttons in a vertical column, with six hidden child buttons above a main
 * button. A tap on the main button flips the opened flag. That shows or hides all six children,
 * swaps the main button's label and reports the new state to the listener. A tap on a child goes
 * straight to the listener with its 1-based number.
 */
package com.tormevex.base.view.tuya;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Floating doodle menu: a main button that opens and closes a column of six child buttons, 1 to 6:
 * colour, shape, size, save as note, share, cancel.
 */
public class SuspendButtonLayout extends LinearLayout {

    /**
     * onButtonStatusChanged gets 1 when the menu opens and 0 when it closes; onChildButtonClick
     * gets the child's number, 1 to 6.
     */
    public interface OnSuspendListener {
        void onButtonStatusChanged(int status);

        void onChildButtonClick(int index);
    }

    /**
     * This order sets each child's number, so the entry at position i reports i + 1.
     */
    private static final String[] CHILD_TEXTS = {"颜色", "形状", "粗细", "保存", "分享", "取消"};

    private TextView mainButton;
    private boolean opened;
    private OnSuspendListener listener;

    public SuspendButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // The children are added before the main button, so view indices 0 to 5 are the children,
        // and setOpened relies on that order.
        for (int i = 0; i < CHILD_TEXTS.length; i++) {
            TextView child = button(CHILD_TEXTS[i], 0xFF555555);
            child.setVisibility(GONE);
            // A final copy is needed for the anonymous listener; for example, the third entry
            // reports 3.
            final int index = i + 1;
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onChildButtonClick(index);
                }
            });
            addView(child);
        }
        mainButton = button("菜单", 0xFF2A9D8F);
        mainButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the state, so the first tap opens the menu and reports 1, and the
                // next tap closes it and reports 0.
                setOpened(!opened);
            }
        });
        addView(mainButton);
    }

    public void setOnSuspendListener(OnSuspendListener listener) {
        this.listener = listener;
    }

    private void setOpened(boolean opened) {
        this.opened = opened;
        for (int i = 0; i < CHILD_TEXTS.length; i++) {
            // Only the first CHILD_TEXTS.length views change, so the main button at index 6 always
            // stays visible.
            getChildAt(i).setVisibility(opened ? VISIBLE : GONE);
        }
        mainButton.setText(opened ? "收起" : "菜单");
        listener.onButtonStatusChanged(opened ? 1 : 0);
    }

    private TextView button(String text, int background) {
        TextView button = new TextView(getContext());
        // This is 48 dp in pixels, so at density 3 it is 144 px, and the top margin of size / 8 is
        // 18 px, which is 6 dp.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        LayoutParams params = new LayoutParams(size, size);
        params.topMargin = size / 8;
        button.setLayoutParams(params);
        button.setGravity(Gravity.CENTER);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(background);
        return button;
    }
}
