/*
 * Shows a book mall as a swipe-to-refresh ListView, built from categories fetched through
 * BookDataMan. Rows come either from the BookDataMan cache or from a network pull, and both paths
 * flatten categories with rows() and hand the result to the adapter through refreshData. A pull
 * starts on resume when the cache gives nothing, on becoming visible while empty, on a swipe, or
 * from toTop. A successful pull is also stored with putCacheBookMall for a later resume. Each
 * outcome of onLoad stops the spinner: failure, completion or no network.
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
import com.tormevex.ebase.data.Book;
import com.tormevex.ebook.data.BookDataMan;
import com.tormevex.ebook.data.BookMall;
import com.tormevex.ebook.data.BookMallCategory;

import java.util.ArrayList;
import java.util.List;

public class BookTopFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private BookTopAdapter<Books> mAdapter;
    private ListView listView;
    SwipeRefreshLayout mSwipeLayout;
    /**
     * Passed to the adapter at creation; onResume and setUserVisibleHint start a load only while
     * it is empty.
     */
    private ArrayList<Books> items = new ArrayList<Books>();
    private boolean isLoad = false;
    private boolean isFirst = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ebook_book_top, container, false);
        listView = (ListView) v.findViewById(R.id.topicList);
        setOverScrollMode();

        mAdapter = new BookTopAdapter<Books>(getActivity(), items);
        listView.setAdapter(mAdapter);
        mSwipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);

        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);
        return v;
    }

    @SuppressLint("NewApi")
    public void setOverScrollMode() {
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tries the cached mall before the network, and onLoad runs only if items is still empty
        // after that.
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
        // listView is null until onCreateView runs, and this hint can arrive before then; the
        // check also keeps onLoad from touching mSwipeLayout before it is set.
        if (isVisibleToUser && listView != null && items.size() < 1) {
            onLoad();
        }
    }

    @Override
    public void onRefresh() {
        onLoad();
    }

    /**
     * 回到顶部
     */
    public void toTop() {
        if (listView != null) {
            listView.setSelection(0);
            // Besides scrolling to the first row, this also starts a fresh network load.
            onLoad();
        }
    }

    private void loadOldData() {
        BookMall cached = BookDataMan.getBookDataMan().getCacheBookMall();
        if (cached != null) {
            refreshData(rows(cached.getDatas()));
        }
    }

    /**
     * A title row for each category, then its books three to a row.
     */
    private static List<Books> rows(List<BookMallCategory> datas) {
        List<Books> list = new ArrayList<Books>();
        // Example: a category with 7 books gives a title row that holds only showType and type,
        // then book rows of 3, 3 and 1 books. The last row is padded with 2 empty Book objects, so
        // every book row has three cells. A category with no books gives only its title row.
        for (BookMallCategory category : datas ) {
            List<Book> books = category.getBookIds();
            Books row = new Books();
            row.setShowType(category.getShowType());
            row.setType(category.getType());
            list.add(row);
            if (books != null && books.size() > 0) {
                for (int x = 0; x < books.size(); x = x+3) {
                    row = new Books();
                    row.getBooks().add(books.get(x));
                    if (x+1 < books.size()) {
                        row.getBooks().add(books.get(x+1));
                    }
                    if (x+2 < books.size()) {
                        row.getBooks().add(books.get(x+2));
                    }
                    list.add(row);
                }
                // row now points at the last book row, so the padding count is 3 minus its size,
                // which is 0 when the book count is a multiple of 3.
                for (int x = 3-row.getBooks().size(); x>0; x--) {
                    row.getBooks().add(new Book());
                }
            }
        }
        return list;
    }

    private void onLoad() {
        isLoad = true;
        // Offline, no request is made, so a spinner that a swipe started is stopped at once.
        if (AndroidUtils.isNetworkConnected(getActivity())) {
            BookDataMan.getBookDataMan().pullBookMall(new HttpModuleHandleListener() {
                @Override
                public void onFail(Object runData, String result) {
                    mSwipeLayout.setRefreshing(false);
                }

                @Override
                public void onComplete(Object runData, Object retValue) {
                    BookMall bookMall = (BookMall) retValue;
                    // A null result, or one without datas, leaves the shown rows and the cache
                    // untouched.
                    if (bookMall != null && bookMall.getDatas() != null) {
                        BookDataMan.getBookDataMan().putCacheBookMall(bookMall);
                        refreshData(rows(bookMall.getDatas()));
                    }
                    mSwipeLayout.setRefreshing(false);
                }
            });
        } else {
            mSwipeLayout.setRefreshing(false);
        }
    }


    public void refreshData(List<Books> list) {
        // Cached data also comes through here, so an in-progress refresh indicator is cleared
        // whichever path supplied the rows.
        mSwipeLayout.setRefreshing(false);
        mAdapter.addBooks(list);
    }
}
