/*
 * Book search screen. Before any search a tip panel offers hot words fetched from BookDataMan and
 * the saved keyword history. Tapping one of these, or pressing the search button with the typed
 * text, goes through search, which fills the box, sets query and runs loadData. loadData checks
 * the keyword, empties the list, hides the tip panel, saves the keyword to the history and fetches
 * page 0. Each load-more from the list footer then fetches the next page and appends it; query and
 * page are the state the first load and the later pages share.
 */
package com.tormevex.ebook;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.EListView;
import com.tormevex.ebase.data.Book;
import com.tormevex.ebook.data.BookCategoryItem;
import com.tormevex.ebook.data.BookDataMan;
import com.tormevex.ebook.data.BooksList;
import com.tormevex.ebook.data.HistoryDataMan;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页：关键词框；搜索前显示热词和搜索历史，点一个词就搜它；结果一页一页加载。
 */
public class QueryBookActivity extends ETActivity implements EListView.IXListViewListener {
    /**
     * Results list; its pull-to-load footer is switched off when a page comes back empty or the
     * first page fails, and on again by each new search.
     */
    EListView mListView;
    QueryBookAdapter mAdapter;
    EditText queryText;
    View tipPanel;
    /**
     * Keyword of the current search, set by search and read by both loaders, so later pages follow
     * the last searched word and not the box's current text.
     */
    String query;
    private List<String> historyWords = new ArrayList<String>();
    private List<BookCategoryItem> hotwords = new ArrayList<BookCategoryItem>();
    private HistoryWordAdapter<String> historyAdapter;
    private BookHotwordAdapter<BookCategoryItem> hotwordAdapter;
    /**
     * Last page number requested. 0 is the first load; loadQueryMore raises it before asking and
     * lowers it again on failure.
     */
    private int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebook_book_query);
        queryText = (EditText) findViewById(R.id.queryText);
        tipPanel = findViewById(R.id.tipPanel);

        mListView = (EListView) findViewById(R.id.xListView);
        mAdapter = new QueryBookAdapter(this, new ArrayList<Book>());
        mListView.setAdapter(mAdapter);
        // Load-more is on and pull-to-refresh off; onRefresh is empty, so only the footer drives
        // paging.
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(false);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's first row is its header.
                Book book = mAdapter.getItem(position - 1);
                if (book != null) {
                    BookDetailActivity.openBookDetail(book, QueryBookActivity.this);
                }
            }
        });

        findViewById(R.id.queryBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(queryText.getText().toString());
            }
        });

        ListView historyList = (ListView) findViewById(R.id.historyList);
        historyWords.addAll(HistoryDataMan.getHistoryDataMan().listHistoryQueryKeyword());
        historyAdapter = new HistoryWordAdapter<String>(this, historyWords);
        historyList.setAdapter(historyAdapter);
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes historyWords directly, since this list has no header row.
                search(historyWords.get(position));
            }
        });

        GridView hotwordGrid = (GridView) findViewById(R.id.hotwordGrid);
        hotwordAdapter = new BookHotwordAdapter<BookCategoryItem>(this, hotwords);
        hotwordGrid.setAdapter(hotwordAdapter);
        hotwordGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A hot word is the category text of its item.
                search(hotwords.get(position).getCategory());
            }
        });
        // Hot words arrive asynchronously; the grid stays empty until then, and stays empty if the
        // fetch fails because onFail does nothing.
        loadHotwords();
    }

    private void loadHotwords() {
        BookDataMan.getBookDataMan().listHotwords(new HttpModuleHandleListener() {
            @Override
            public void onFail(Object tag, String message) {
            }

            @Override
            public void onComplete(Object tag, Object result) {
                hotwords.clear();
                hotwords.addAll((List<BookCategoryItem>) result);
                hotwordAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Puts the word in the keyword box and searches it.
     */
    void search(String word) {
        queryText.setText(word);
        query = word;
        loadData();
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        loadQueryMore();
    }

    public void loadQueryMore() {
        // Without a keyword nothing is requested; the footer is only reset.
        if (TextUtils.isEmpty(query) || TextUtils.isEmpty(query.trim())) {
            mListView.stopLoadMore();
            return;
        }
        page++;
        BookDataMan.getBookDataMan().queryBook(query, page, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object tag, String message) {
                // Undoes the increment, so the same page is asked for on the next load-more.
                page--;
                mListView.stopLoadMore();
            }

            @Override
            public void onComplete(Object tag, Object result) {
                List<Book> books = ((BooksList) result).getDatas();
                // An empty page ends paging for this keyword.
                if (books == null || books.size() == 0) {
                    mListView.setPullLoadEnable(false);
                } else {
                    mAdapter.updateTailBooks(books);
                }
                // Called on both outcomes so the footer leaves its loading state.
                mListView.stopLoadMore();
            }
        });
    }

    public void loadData() {
        // At least two characters after trimming, as in the category lists.
        if (TextUtils.isEmpty(query) || query.trim().length() < 2) { //至少输入2个汉字
            ToastUtils.show("请输入搜索关键值");
            return;
        }
        // Old rows are dropped at once, so the previous search's results don't show while the new
        // page loads.
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
        // Re-enables paging that an earlier empty page or failed first load switched off.
        mListView.setPullLoadEnable(true);

        mAdapter.keyword = query;
        tipPanel.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);

        // A new search starts again at page 0, so the next loadQueryMore asks for page 1.
        page = 0;
        // Saved before the request, so a search whose request then fails is still in the history.
        HistoryDataMan.getHistoryDataMan().addHistoryQueryKeyword(query);
        BookDataMan.getBookDataMan().queryBook(query, page, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object tag, String message) {
                // A failed first page turns off load-more and leaves the emptied list showing.
                mListView.setPullLoadEnable(false);
            }

            @Override
            public void onComplete(Object tag, Object result) {
                List<Book> books = ((BooksList) result).getDatas();
                // Clearing here too drops any rows appended after loadData's clear, so page 0's
                // rows come first.
                mAdapter.clear();
                if (books == null || books.size() == 0) {
                    mListView.setPullLoadEnable(false);
                    // updateTailBooks notifies on its own, so only the empty branch needs this
                    // call.
                    mAdapter.notifyDataSetChanged();
                } else {
                    mAdapter.updateTailBooks(books);
                }
            }
        });
    }
}
