/*
 * Adapter for search and list results. Its rows are BookIndexAdapter's items list, which clear
 * empties and updateTailBooks extends page by page before refreshing the view.
 */
package com.tormevex.ebook;

import android.content.Context;

import com.tormevex.ebase.data.Book;

import java.util.List;

/**
 * 书单和搜索结果的书行（与书架列表同样的行）。结果一页一页接在后面。
 */
public class QueryBookAdapter extends BookIndexAdapter<Book> {
    /**
     * 当前搜索的关键词
     */
    public String keyword;

    public QueryBookAdapter(Context context, List<Book> items) {
        super(context, items);
    }

    /**
     * Rows live in items, so clearing empties items rather than ArrayAdapter's own storage.
     */
    @Override
    public void clear() {
        items.clear();
    }

    public void updateTailBooks(List<Book> books) {
        items.addAll(books);
        notifyDataSetChanged();
    }
}
