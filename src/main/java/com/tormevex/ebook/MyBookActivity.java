/*
 * Lists the user's books in a grid, shows a placeholder when the grid is empty, and opens a book's
 * detail page on tap. Each resume reloads the list: first from the BookDataMan last-index cache,
 * then from favorites read through BookHSQLDataMan, and each list goes to the adapter through
 * refreshData. The adapter also receives editTitle and has an edit mode, and while that mode is
 * on, taps here open nothing.
 */
package com.tormevex.ebook;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.ebase.data.Book;
import com.tormevex.ebook.data.BookDataMan;
import com.tormevex.ebook.data.BooksList;
import com.tormevex.ebook.db.BookHSQLDataMan;

import java.util.ArrayList;
import java.util.List;

public class MyBookActivity extends ETActivity {

    private GridView gridView;
    private View headBar;
    BookIndexAdapter<Book> mAdapter;
    private TextView editTitle;
    private ArrayList<Book> items = new ArrayList<Book>();

    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebook_book_favorite_index);
        headBar = findViewById(R.id.headBar);
        gridView = (GridView) findViewById(R.id.topicList);
        // GridView shows the TextView_empty view whenever the adapter has no items.
        gridView.setEmptyView(findViewById(R.id.TextView_empty));


        editTitle = (TextView) findViewById(R.id.editTitle);
        setOverScrollMode();
        mAdapter = new BookIndexAdapter<Book>(this, items);
        mAdapter.setEditTitle(editTitle);
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // In edit mode the tap is left alone, so no detail page opens; a null item is also
                // skipped.
                if (!mAdapter.isEditable()) {
                    Book book = mAdapter.getItem(position);
                    if (book != null) {
                        BookDetailActivity.openBookDetail(book, MyBookActivity.this);
                    }
                }

            }
        });
    }

    @SuppressLint("NewApi")
    public void setOverScrollMode() {
        gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, not only the first one.
        onLoad();
    }


    /**
     * 回到顶部
     */
    public void toTop() {
        if (gridView != null) {
            gridView.setSelection(0);
            // Like BookTopFragment.toTop, this also reloads after scrolling.
            onLoad();
        }
    }

    private void onLoad() {

        // The cached list is skipped when it or its datas is null, while the favorites list is
        // always passed on, after the cache.
        BooksList bookLastIndex = BookDataMan.getBookDataMan().getCacheLastIndexBook();
        if ( bookLastIndex != null && bookLastIndex.getDatas() != null ) {
            refreshData(bookLastIndex.getDatas());
        }

        List<Book> books = BookHSQLDataMan.getDbDataManager().listFavoriteSimpleBook();
        refreshData(books);
    }

    public void refreshData(List<Book> list) {
        mAdapter.addBooks(list);
    }

    public interface DeleteBookListener {
        public void deleteBook();
    }


}
