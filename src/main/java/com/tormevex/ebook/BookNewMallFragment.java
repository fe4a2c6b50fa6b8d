/*
 * Shows book-mall categories in a list under a pull-to-refresh layout. The list is filled first
 * from the cached mall and then from a network pull. onCreateView builds the list, adapter and
 * refresh layout. onResume and setUserVisibleHint start loading while the list is empty, and
 * onRefresh and toTop reload on demand. Each load path ends in refreshData or a direct spinner
 * stop, and a successful pull also replaces the cached mall.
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

public class BookNewMallFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Backing list handed to the adapter; the emptiness checks in onResume and setUserVisibleHint
     * read it to decide whether to load.
     */
    private ArrayList<BookMallCategory> items = new ArrayList<BookMallCategory>();
    private ListView listView;
    private BookNewMallAdapter<BookMallCategory> mAdapter;
    private boolean isLoad = false;
    private boolean isFirst = true;
    private String lastDigest = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ebook_book_newmall,
                container, false);
        listView = (ListView) view.findViewById(R.id.topicList);
        this.setOverScrollMode();
        // listview加载数据
        mAdapter = new BookNewMallAdapter<BookMallCategory>(getActivity(), items);
        listView.setAdapter(mAdapter);
        // mSwipeLayout is only assigned here, so refreshData and the load callbacks, which all
        // stop its spinner, must not run before onCreateView.
        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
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
        // Cache comes first: the network pull only runs if items is still empty after the cached
        // mall was handed to refreshData.
        if (items.size() < 1) {
            loadOldData();
            if (items.size() < 1)
                onLoad();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // listView is null until onCreateView runs, so a visibility hint that arrives earlier
        // starts no load.
        if (isVisibleToUser && listView != null) {
            if (items.size() < 1)
                onLoad();
        }
    }

    private SwipeRefreshLayout mSwipeLayout;

    @Override
    public void onRefresh() {
        onLoad();
    }

    /**
     * Scrolls to the first row and then reloads; does nothing before the view exists.
     */
    public void toTop() {
        if (listView != null) {
            listView.setSelection(0);
            onLoad();
        }
    }

    private void loadOldData() {
        BookMall mall = BookDataMan.getBookDataMan().getCacheBookMall();
        if (mall != null) {
            this.refreshData(mall.getDatas());
        }
    }

    private void onLoad() {
        isLoad = true;
        // When offline, no request is made and only the spinner stops.
        if (AndroidUtils.isNetworkConnected(getActivity())) {
            BookDataMan.getBookDataMan().pullBookMall(new HttpModuleHandleListener() {

                @Override
                public void onFail(Object message, String resultString) {
                    mSwipeLayout.setRefreshing(false);
                }

                @Override
                public void onComplete(Object message, Object data) {
                    BookMall mall = (BookMall)data;
                    // A null result or a null category list leaves both the cache and the list
                    // untouched; the spinner is still stopped below.
                    if( mall!= null && mall.getDatas()!=null ) {
                        BookDataMan.getBookDataMan().putCacheBookMall(mall);
                        refreshData(mall.getDatas());
                    }
                    mSwipeLayout.setRefreshing(false);
                }
            });
        } else {
            mSwipeLayout.setRefreshing(false);
        }
    }

    /**
     * Stops the spinner and passes the categories to the adapter; it is reached from the cache
     * read and from a successful pull.
     */
    public void refreshData(List<BookMallCategory> books) {
        mSwipeLayout.setRefreshing(false);
        mAdapter.addBooks(books);
    }
}
