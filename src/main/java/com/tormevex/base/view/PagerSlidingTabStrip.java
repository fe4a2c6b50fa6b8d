/*
 * Draws and updates a tab row bound to one ViewPager. setViewPager stores the pager, registers
 * PageListener and builds one TextView per adapter title in a LinearLayout, so it must be called
 * after the pager has its adapter. PageListener keeps currentPosition and currentPositionOffset in
 * step with scrolling and requests redraws, and onDraw reads those two fields to place the
 * indicator. Colour and size setters repaint at once, while text colours go through
 * updateTabStyles.
 */
package com.tormevex.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs over a ViewPager, one per page title. A tab click selects its page; the selected
 * tab is marked by its text colour and an indicator line under it, over a full-width underline,
 * with divider lines between the tabs.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private LinearLayout tabsContainer;
    private ViewPager pager;
    /**
     * Receives each pager callback after the strip has handled it; null means nobody else is told.
     */
    private ViewPager.OnPageChangeListener delegatePageListener;

    /**
     * During a scroll the page left of the current position, from onPageScrolled; after
     * onPageSelected the selected page.
     */
    private int currentPosition = 0;
    /**
     * Fraction from 0 to 1 of the way toward the next page, used to slide the indicator.
     */
    private float currentPositionOffset = 0f;

    private int indicatorColor = 0xFF666666;
    private int underlineColor = 0x1A000000;
    private int dividerColor = 0x1A000000;
    private int textColor = 0xFF666666;
    private int selectedTextColor = 0xFF333333;

    /**
     * Sizes in pixels, set from dp values in the constructor and changeable through the setters.
     */
    private int indicatorHeight;
    private int underlineHeight;
    private int dividerPadding;
    private int tabPadding;

    private Paint rectPaint;
    private Paint dividerPaint;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the tab row to at least the strip's width, so the weighted tabs share the full
        // width.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; this turns it on so the indicator, underline and
        // dividers get painted.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        // The single child a HorizontalScrollView allows; all tabs go into it.
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // At density 2 these give 6, 4, 24 and 32 px.
        indicatorHeight = dp(3);
        underlineHeight = dp(2);
        dividerPadding = dp(12);
        tabPadding = dp(16);

        rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);
        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStrokeWidth(dp(1));
    }

    private int dp(float value) {
        // Truncates toward zero: 1.5 dp at density 1 gives 1 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Builds one tab per page title of the pager's adapter and follows the pager's page changes.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Added rather than set, so a page listener MainActivity adds to the same pager works
        // alongside this one.
        pager.addOnPageChangeListener(new PageListener());
        // Read before the tabs are built so the selected tab gets its colour in the same pass.
        currentPosition = pager.getCurrentItem();
        notifyDataSetChanged();
    }

    /**
     * Page changes of the pager are passed on to this listener.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    private void notifyDataSetChanged() {
        // Rebuilding from scratch keeps tab indices equal to page indices, which the click
        // handlers and onDraw rely on.
        tabsContainer.removeAllViews();
        // Throws if the pager has no adapter yet.
        int count = pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = pager.getAdapter().getPageTitle(i);
            // A null title gives an empty tab rather than a failure.
            addTab(i, title == null ? "" : title);
        }
        updateTabStyles();
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(position);
            }
        });
        // Width 0 with weight 1 gives every tab an equal share of the row whatever its text, so
        // eight tabs on a 1080 px row get 135 px each.
        tabsContainer.addView(tab, position, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
    }

    /**
     * Only colours change here; nothing is laid out again.
     */
    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextColor(i == currentPosition ? selectedTextColor : textColor);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int tabCount = tabsContainer.getChildCount();
        // Nothing is painted in layout previews or before any tab exists.
        if (isInEditMode() || tabCount == 0) {
            return;
        }
        int height = getHeight();

        // Indicator under the current tab, sliding toward the next one while the page scrolls.
        View currentTab = tabsContainer.getChildAt(Math.min(currentPosition, tabCount - 1));
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // Interpolates linearly between two tabs: halfway from a tab at 0 to 135 toward one at 135
        // to 270, the line spans 67.5 to 202.5. The last tab has no next one, so its line stays
        // put.
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
        }
        rectPaint.setColor(indicatorColor);
        // Painted first, so the translucent underline is laid over its lower part.
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);

        rectPaint.setColor(underlineColor);
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

        dividerPaint.setColor(dividerColor);
        // tabCount - 1 lines, one at the right edge of each tab but the last, inset by
        // dividerPadding at top and bottom.
        for (int i = 0; i < tabCount - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Fired repeatedly during a drag or settle; position is the left page of the two in
            // view, so a swipe back from page 3 reports 2 with an offset falling from 1 toward 0.
            currentPosition = position;
            currentPositionOffset = positionOffset;
            // Only a redraw; text colours change in onPageSelected, not while scrolling.
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            currentPositionOffset = 0f;
            // A tab click, a swipe and setCurrentItem in code all reach here, so every kind of
            // selection restyles the tabs.
            updateTabStyles();
            View tab = tabsContainer.getChildAt(position);
            if (tab != null) {
                // Scrolls the row to put the selected tab's left edge at the start; when all tabs
                // fit in the view there is nothing to scroll.
                smoothScrollTo(tab.getLeft(), 0);
            }
            invalidate();
            // The delegate hears of the selection only after the strip has updated itself.
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setIndicatorColorResource(int resId) {
        // The Resource variants resolve a colour id and pass it to the plain setters.
        setIndicatorColor(getResources().getColor(resId));
    }

    public void setIndicatorHeight(int indicatorLineHeightPx) {
        this.indicatorHeight = indicatorLineHeightPx;
        invalidate();
    }

    public void setUnderlineHeight(int underlineHeightPx) {
        this.underlineHeight = underlineHeightPx;
        invalidate();
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    public void setDividerColorResource(int resId) {
        setDividerColor(getResources().getColor(resId));
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        // Text colours restyle the existing tabs, each a TextView that repaints itself, instead of
        // invalidating the strip.
        updateTabStyles();
    }

    public void setTextColorResource(int resId) {
        setTextColor(getResources().getColor(resId));
    }

    public void setSelectedTextColor(int textColor) {
        this.selectedTextColor = textColor;
        updateTabStyles();
    }

    public void setSelectedTextColorResource(int resId) {
        setSelectedTextColor(getResources().getColor(resId));
    }
}
