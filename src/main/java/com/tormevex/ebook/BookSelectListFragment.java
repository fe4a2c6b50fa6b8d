/*
 * Shows books from the book mall as a stack of swipeable cards and opens a book's detail page when
 * its card is tapped. Cards come from the cached mall when the view is created, and from a network
 * pull when the fragment resumes with no cards. Both sources go through refreshPullData, which
 * flattens every category into the shared items list that the adapter displays. A fling of the top
 * card removes the head of that list.
 */
package com.tormevex.ebook;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorentzos.flingswipe.SwipeFlingAdapterView;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.ebase.data.Book;
import com.tormevex.ebook.data.BookDataMan;
import com.tormevex.ebook.data.BookMall;
import com.tormevex.ebook.data.BookMallCategory;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BookSelectListFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener {


    SwipeFlingAdapterView flingContainer;
    BookSelectAdapter selectAdapter;
    /**
     * Shared with selectAdapter; changes here reach the cards only through notifyDataSetChanged.
     */
    List<Book> items = new ArrayList<Book>();

    private void loadOldData() {
        BookMall mall = BookDataMan.getBookDataMan().getCacheBookMall();
        if (mall != null) {
            this.refreshPullData(mall);
        }
    }

    /**
     * Offline the call does nothing, and a failed pull is ignored, leaving the current cards in
     * place.
     */
    private void onLoad() {
        if (AndroidUtils.isNetworkConnected(getActivity())) {
            BookDataMan.getBookDataMan().pullBookMall(new HttpModuleHandleListener() {

                @Override
                public void onFail(Object message, String resultString) {
                }

                @Override
                public void onComplete(Object message, Object data) {
                    BookMall mall = (BookMall) data;
                    refreshPullData(mall);
                }
            });
        }
    }

    /**
     * Replaces the cards with every book across all categories whose subtitle is not empty, in
     * category order. For example, categories of 3 and 2 books with one book lacking a subtitle
     * give 4 cards.
     */
    public void refreshPullData(BookMall mall) {
        items.clear();
        List<Book> cand = new ArrayList<Book>();
        for (BookMallCategory category : mall.getDatas()) {
            for (Book book : category.getBookIds()) {
                if (!TextUtils.isEmpty(book.getSubtitle())) {
                    cand.add(book);
                }
            }
        }
        items.addAll(cand);
        selectAdapter.notifyDataSetChanged();
    }
    /**
     * Replaces the cards with the given books, without filtering.
     */
    public void refreshPullData(List<Book> books) {
        items.clear();
        items.addAll(books);
        selectAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.ebook_book_select_index,
                container, false);

        // 创建选择器的Adapter
        selectAdapter = new BookSelectAdapter(getActivity(), items);
        flingContainer = (SwipeFlingAdapterView) view.findViewById(R.id.frame);

        flingContainer.setAdapter(selectAdapter);
        flingContainer.setFlingListener(new SwipeFlingAdapterView.onFlingListener() {
            @Override
            public void removeFirstObjectInAdapter() {
                // this is the simplest way to delete an object from the Adapter (/AdapterView)
                Log.d("LIST", "removed object!");
                // The top card is always index 0, so its removal drops the head of items.
                items.remove(0);
                selectAdapter.notifyDataSetChanged();
            }

            @Override
            public void onLeftCardExit(Object dataObject) {
            }

            @Override
            public void onRightCardExit(Object dataObject) {
            }

            @Override
            public void onAdapterAboutToEmpty(int itemsInAdapter) {
                // Only redraws; no further books are fetched as the stack runs low.
                selectAdapter.notifyDataSetChanged();
                Log.d("LIST", "notified");
            }

            @Override
            @SuppressLint("NewApi")
            public void onScroll(float scrollProgressPercent) {
                flingContainer.getSelectedView();
            }
        });


        // Optionally add an OnItemClickListener
        flingContainer.setOnItemClickListener(new SwipeFlingAdapterView.OnItemClickListener() {
            @Override
            public void onItemClicked(int itemPosition, Object dataObject) {
                // The clicked data object is the Book from items, cast back before opening its
                // detail page.
                Book book = (Book) dataObject;
                NewBookDetailActivity.openBookDetail(book, getActivity());
            }
        });


        // Must run after selectAdapter is created, since refreshPullData notifies it.
        this.loadOldData();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart("indexfragment");
        // Pulls from the network only while no cards are held, so resuming with cards keeps them.
        if (items.size() < 1)
            onLoad();
    }

    @Override
    public void onRefresh() {
        onLoad();
    }

}
