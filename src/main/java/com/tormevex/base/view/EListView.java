/*
 * Extends ListView with footer-driven paging. A footer tap and an idle scroll at the bottom both
 * call startLoadMore, which sets a loading flag and calls onLoadMore once; further triggers are
 * ignored until stopLoadMore or setPullLoadEnable(true) clears the flag. The listener's onRefresh
 * is never called from this view.
 */
package com.tormevex.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list with an empty header row (always the first row, so list positions are one ahead of
 * adapter indices) and a load-more footer. A tap on the footer, or scrolling to the end of the
 * list, asks the listener for more while load-more is enabled; stopLoadMore ends the loading
 * state. Pull-to-refresh is left to the screens' SwipeRefreshLayout.
 */
public class EListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IXListViewListener mListener;

    private TextView mFooterText;
    private boolean mEnablePullLoad;
    /**
     * True from startLoadMore until stopLoadMore or setPullLoadEnable(true); it blocks a second
     * onLoadMore while a page is still loading.
     */
    private boolean mPullLoading;

    public EListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public EListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public EListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());

        // Added as not selectable, so taps on it are not delivered as item clicks.
        addHeaderView(new FrameLayout(context), null, false);

        LinearLayout footer = new LinearLayout(context);
        mFooterText = new TextView(context);
        mFooterText.setGravity(Gravity.CENTER);
        mFooterText.setPadding(pad, pad, pad, pad);
        mFooterText.setTextColor(0xff808080);
        footer.addView(mFooterText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // Header and footer are both added before any adapter is set, which older ListView
        // versions require.
        addFooterView(footer, null, false);

        // The footer starts hidden; nothing loads until a caller enables paging.
        setPullLoadEnable(false);
        // The view is its own scroll listener; a later setOnScrollListener from outside replaces
        // it and stops scroll-triggered loading.
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    /**
     * Does nothing: the screens refresh through their SwipeRefreshLayout and all turn this off.
     */
    public void setPullRefreshEnable(boolean enable) {
    }

    /**
     * Shows the footer and lets it load more, or hides it.
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (enable) {
            // Enabling also clears a load still marked in progress, so paging works again without
            // a separate stopLoadMore.
            mPullLoading = false;
            mFooterText.setText("查看更多");
            mFooterText.setVisibility(View.VISIBLE);
        } else {
            // Only the text is hidden; a tap on the footer or a scroll to the end does nothing
            // while paging is disabled.
            mFooterText.setVisibility(View.GONE);
        }
    }

    /**
     * Ends the loading state; the footer shows its normal text again.
     */
    public void stopLoadMore() {
        // Has no effect when no load is in progress.
        if (mPullLoading) {
            mPullLoading = false;
            mFooterText.setText("查看更多");
        }
    }

    private void startLoadMore() {
        // Both triggers pass through here, so this check keeps a scroll and a tap from starting
        // two loads.
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooterText.setText("正在加载...");
        // The listener must be set before paging is enabled, or this throws a
        // NullPointerException.
        mListener.onLoadMore();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A scroll that comes to rest with the last row (the footer) in view loads more.
        if (scrollState == SCROLL_STATE_IDLE && getCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
            // Example: 20 adapter rows plus header and footer make getCount 22, so the scroll must
            // come to rest with position 21, the footer, visible.
            startLoadMore();
        }
    }

    /**
     * Required by the interface; loading waits for the scroll to come to rest instead.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
