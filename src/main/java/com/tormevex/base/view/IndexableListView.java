/*
 * Draws the section index over the list in dispatchDraw and takes over touches that land on the
 * bar. Sections are read from the adapter on every draw and touch, so a new adapter or changed
 * sections show on the next frame; with no SectionIndexer adapter or no sections, drawing and
 * touches are those of a plain ListView.
 */
package com.tormevex.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * A ListView whose adapter is a SectionIndexer gets a bar of its section letters along the right
 * edge; touching a letter jumps to the first item of that section.
 */
public class IndexableListView extends ListView {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndexableListView(Context context) {
        super(context);
    }

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private Object[] getSections() {
        return getAdapter() instanceof SectionIndexer ? ((SectionIndexer) getAdapter()).getSections() : null;
    }

    private float getBarWidth() {
        // 20 dp, for example 60 px at density 3.
        return 20 * getResources().getDisplayMetrics().density;
    }

    private boolean onBar(MotionEvent ev) {
        Object[] sections = getSections();
        // Only x is tested, so a touch anywhere in the rightmost strip, at any height, belongs to
        // the bar.
        return sections != null && sections.length > 0 && ev.getX() >= getWidth() - getBarWidth();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Object[] sections = getSections();
        if (sections == null || sections.length == 0) {
            return;
        }
        float barWidth = getBarWidth();
        float left = getWidth() - barWidth;
        // Each section gets an equal slice of the full view height: 26 sections over 1300 px give
        // 50 px rows.
        float rowHeight = (float) getHeight() / sections.length;
        paint.setColor(0x22000000);
        canvas.drawRect(left, 0, getWidth(), getHeight(), paint);
        paint.setColor(0xff666666);
        paint.setTextAlign(Paint.Align.CENTER);
        // Text fits the smaller of row height and bar width: 50 px rows and a 60 px bar give a 40
        // px size.
        paint.setTextSize(Math.min(rowHeight, barWidth) * 0.8f);
        for (int i = 0; i < sections.length; i++) {
            // The baseline sits at 80% of each row, so the letter's body lies mostly inside its
            // slice.
            canvas.drawText(String.valueOf(sections[i]), left + barWidth / 2, rowHeight * (i + 0.8f), paint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting a touch that starts on the bar keeps child views from claiming it, so the
        // gesture reaches onTouchEvent.
        return onBar(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!onBar(ev)) {
            return super.onTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN || ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            int count = getSections().length;
            // Maps y to a slice by the same equal division as drawing, clamped so a drag past the
            // top or bottom picks the first or last section: y 1320 in a 1300 px view with 26
            // sections gives 26, clamped to 25.
            int section = Math.max(0, Math.min(count - 1, (int) (ev.getY() * count / getHeight())));
            setSelection(((SectionIndexer) getAdapter()).getPositionForSection(section));
        }
        // Every event on the bar is consumed, UP included, so the list neither scrolls nor clicks
        // an item under the finger.
        return true;
    }
}
