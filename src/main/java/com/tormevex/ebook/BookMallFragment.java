/*
 * Fragment that shows the book mall as a swipe-to-refresh list. Data comes first from the BookMall
 * cached in BookDataMan and then from the network. A successful response with non-null data is
 * cached and handed to the adapter, and the refresh spinner is cleared on every outcome. Loads
 * start on resume when the list is empty, when the fragment becomes visible with an empty list, on
 * a pull-to-refresh, and from toTop.
 */
package com.tormevex.ebook;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.ebook.data.BookDataMan;
import com.tormevex.ebook.data.BookMall;
import com.tormevex.ebook.data.BookMallCategory;

import java.util.ArrayList;
import java.util.List;

public class BookMallFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private BookMallAdapter<BookMallCategory> mAdapter;
    private ListView listView;
    /**
     * items is handed to the adapter at creation; the emptiness checks in onResume and
     * setUserVisibleHint read this list.
     */
    private ArrayList<BookMallCategory> items = new ArrayList<BookMallCategory>();
    private boolean isLoad = false;
    private boolean isFirst = true;
    private String lastDigest = "";
    SwipeRefreshLayout mSwipeLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ebook_book_mall, container, false);
        listView = (ListView) view.findViewById(R.id.topicList);
        setOverScrollMode();
        mAdapter = new BookMallAdapter<BookMallCategory>(getActivity(), items);
        listView.setAdapter(mAdapter);

        /** 下拉刷新相关控件*/
        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        // The spinner cycles through these four colours while refreshing.
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);

        return view;
    }

    @SuppressLint("NewApi")
    public void setOverScrollMode() {
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cache is tried before the network. items is read again after the cached data reaches
        // the adapter, and a network load starts only if it is still empty.
        if (items.size() < 1) {
            loadOldData();
            if (items.size() < 1) {
                onLoad();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // setUserVisibleHint can arrive before onCreateView, when listView is still null, so
            // no load starts until the view exists.
            if (listView != null && items.size() < 1) {
                onLoad();
            }
        }
    }

    @Override
    public void onRefresh() {
        onLoad();
    }

    /**
     * Scrolls to the first row and always reloads from the network, even when rows are already
     * shown.
     */
    public void toTop() {
        if (listView != null) {
            listView.setSelection(0);
            onLoad();
        }
    }

    /**
     * 加载本地缓存数据
     */
    private void loadOldData() {

        BookMall bm = BookDataMan.getBookDataMan().getCacheBookMall();
        if (bm != null)
            refreshData(bm.getDatas());

    }

    private void onLoad() {
        isLoad = true;
        // With no network, no request is made; only the spinner is stopped, and the current rows
        // stay.
        if (AndroidUtils.isNetworkConnected(getActivity())) {
            BookDataMan.getBookDataMan().pullBookMall(new HttpModuleHandleListener() {
                @Override
                public void onFail(Object tag, String errorMsg) {
                    // A failed request leaves the shown rows and the cache unchanged.
                    mSwipeLayout.setRefreshing(false);
                }

                @Override
                public void onComplete(Object tag, Object result) {
                    BookMall bm = (BookMall) result;
                    // A null result or null data neither updates the cache nor replaces the rows.
                    if (bm != null)
                        if (bm.getDatas() != null) {
                            // The cache is written before the refresh, so a later loadOldData
                            // starts from this response.
                            BookDataMan.getBookDataMan().putCacheBookMall(bm);
                            refreshData(bm.getDatas());
                        }
                    mSwipeLayout.setRefreshing(false);
                }
            });
        } else {
            mSwipeLayout.setRefreshing(false);
        }
    }


    //拉到新数据后刷新状态
    public void refreshData(List<BookMallCategory> datas) {
        // The spinner is stopped here as well because this method is also reached from
        // loadOldData, outside any network callback.
        mSwipeLayout.setRefreshing(false);
        mAdapter.addBooks(datas);
    }

}
