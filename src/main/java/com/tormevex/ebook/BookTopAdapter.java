/*
 * Turns a list of Books rows into two kinds of list row: a category heading that opens that
 * category's book list, and a row of up to three book cells that each open book details. A row
 * counts as a heading when it carries a type or showType, and as a book row otherwise. Both kinds
 * recycle their convertView, so every bound value and listener is set again on each call. addBooks
 * swaps the whole data set.
 */
package com.tormevex.ebook;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.base.util.ImageManager;
import com.tormevex.ebase.data.Book;

import java.util.List;

/**
 * 排行榜：分类标题行（带“更多”）和每行三本书的书行。占位的空书（没有id）不显示。
 */
class BookTopAdapter<T> extends AbstractListAdapter<Books> {

    public BookTopAdapter(Context context, List<Books> items) {
        super(context, items);
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts, headings and book rows, so the ListView keeps a separate recycle pool for
        // each and never passes a heading view back for a book row.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Books item = getItem(position);
        // Either field marks a heading; a row with both null is a book row, even when its book
        // list is empty.
        return item.getType() != null || item.getShowType() != null ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Books item = getItem(position);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (getItemViewType(position) == 0) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.ebook_book_top_head_row, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.title)).setText(item.getShowType());
            // The listener is replaced on every bind, so a recycled heading always opens the
            // category of the row now shown.
            convertView.findViewById(R.id.item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BookForwardHelper.toQueryCategoryBookActivity((Activity) getContext(), item.getType(), item.getShowType());
                }
            });
            return convertView;
        }
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ebook_book_top_row, parent, false);
        }
        // Cells are filled by position: cell i shows book i of the row.
        int[] cells = {R.id.book1, R.id.book2, R.id.book3};
        for (int i = 0; i < cells.length; i++) {
            View cell = convertView.findViewById(cells[i]);
            // A row with fewer than three books leaves the remaining cells empty; for example, two
            // books hide book3.
            final Book book = i < item.getBooks().size() ? item.getBooks().get(i) : null;
            if (book == null || book.getId() == null) {
                // INVISIBLE rather than GONE keeps the cell's space, so the visible cells stay in
                // their columns.
                cell.setVisibility(View.INVISIBLE);
                // Cleared because the view may be recycled from a row whose cell at this position
                // did open a book.
                cell.setOnClickListener(null);
                continue;
            }
            cell.setVisibility(View.VISIBLE);
            ((TextView) cell.findViewById(R.id.title)).setText(book.getTitle());
            ImageManager.bindImage((ImageView) cell.findViewById(R.id.mainimage), book.getMainImage());
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BookDetailActivity.openBookDetail(book, (Activity) getContext());
                }
            });
        }
        return convertView;
    }

    /**
     * 替换全部行
     */
    public void addBooks(List<Books> list) {
        // Replaces rather than appends; a null list leaves the adapter empty.
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }
}
