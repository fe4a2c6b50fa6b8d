// Stand-in for the swipe card library (SwipeFlingAdapterView): a stack of the adapter's first
// items; the top card is dragged sideways to throw it out left or right, or tapped to click it.
package com.lorentzos.flingswipe;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;

public class SwipeFlingAdapterView extends AdapterView<Adapter> {
    /** Cards shown at once. */
    private static final int MAX_VISIBLE = 4;
    /** onAdapterAboutToEmpty is called when a thrown card leaves this many items or fewer. */
    private static final int MIN_ADAPTER_STACK = 3;

    /** Click on the top card. */
    public interface b {
        void onItemClicked(int itemPosition, Object dataObject);
    }

    /** Card throws and drags. */
    public interface c {
        void removeFirstObjectInAdapter();

        void onLeftCardExit(Object dataObject);

        void onRightCardExit(Object dataObject);

        void onAdapterAboutToEmpty(int itemsInAdapter);

        /** Drag progress of the top card, -1 (left exit) .. 1 (right exit). */
        void onScroll(float scrollProgressPercent);
    }

    private Adapter adapter;
    private c flingListener;
    private b clickListener;
    private View topCard;
    private final int cardOffset;
    private final int touchSlop;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            refreshCards();
        }

        @Override
        public void onInvalidated() {
            refreshCards();
        }
    };

    public SwipeFlingAdapterView(Context context) {
        this(context, null);
    }

    public SwipeFlingAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cardOffset = (int) (8 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setFlingListener(c listener) {
        this.flingListener = listener;
    }

    public void setOnItemClickListener(b listener) {
        this.clickListener = listener;
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        refreshCards();
    }

    /** The top card, or null when the stack is empty. */
    @Override
    public View getSelectedView() {
        return topCard;
    }

    @Override
    public void setSelection(int position) {
        throw new UnsupportedOperationException("Not supported");
    }

    /** Rebuilds the stack from the adapter's first items, item 0 on top. */
    private void refreshCards() {
        removeAllViewsInLayout();
        topCard = null;
        int count = adapter == null ? 0 : Math.min(adapter.getCount(), MAX_VISIBLE);
        for (int i = count - 1; i >= 0; i--) {
            View card = adapter.getView(i, null, this);
            LayoutParams lp = card.getLayoutParams();
            if (lp == null) {
                lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(card, -1, lp, true);
            if (i == 0) {
                topCard = card;
                bindTopCard(card);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(Math.max(w, 0), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(h - cardOffset * (MAX_VISIBLE - 1), 0), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int n = getChildCount();
        for (int i = 0; i < n; i++) {
            View card = getChildAt(i);
            // The last child is the top card; each card below sits a little lower.
            int depth = n - 1 - i;
            int l = getPaddingLeft();
            int t = getPaddingTop() + depth * cardOffset;
            card.layout(l, t, l + card.getMeasuredWidth(), t + card.getMeasuredHeight());
        }
    }

    private void bindTopCard(final View card) {
        card.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null && adapter != null && adapter.getCount() > 0) {
                    clickListener.onItemClicked(0, adapter.getItem(0));
                }
            }
        });
        card.setOnTouchListener(new OnTouchListener() {
            private float downX, downY;
            private boolean dragging;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        dragging = false;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                            dragging = true;
                        }
                        if (dragging) {
                            v.setTranslationX(dx);
                            v.setTranslationY(dy);
                            v.setRotation(15f * dx / Math.max(getWidth(), 1));
                            if (flingListener != null) {
                                flingListener.onScroll(Math.max(-1f, Math.min(1f, dx / exitThreshold())));
                            }
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        if (dx <= -exitThreshold()) {
                            throwTopCard(true);
                        } else if (dx >= exitThreshold()) {
                            throwTopCard(false);
                        } else if (!dragging && Math.abs(dx) <= touchSlop && Math.abs(dy) <= touchSlop) {
                            resetCard(v);
                            v.performClick();
                        } else {
                            resetCard(v);
                        }
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        resetCard(v);
                        return true;
                    default:
                        return true;
                }
            }
        });
    }

    /** A card thrown past a quarter of the width leaves the stack. */
    private float exitThreshold() {
        return Math.max(getWidth() / 4f, touchSlop * 2f);
    }

    private void resetCard(View card) {
        card.setTranslationX(0);
        card.setTranslationY(0);
        card.setRotation(0);
        if (flingListener != null) {
            flingListener.onScroll(0);
        }
    }

    private void throwTopCard(boolean left) {
        if (adapter == null || adapter.getCount() == 0 || flingListener == null) {
            return;
        }
        Object item = adapter.getItem(0);
        if (left) {
            flingListener.onLeftCardExit(item);
        } else {
            flingListener.onRightCardExit(item);
        }
        flingListener.removeFirstObjectInAdapter();
        if (adapter.getCount() <= MIN_ADAPTER_STACK) {
            flingListener.onAdapterAboutToEmpty(adapter.getCount());
        }
    }
}
