/*
 * Builds one list row per book category: a title from showType, a horizontal strip of that
 * category's books with cover images, and a more button. Tapping a book opens its detail, and
 * tapping more opens the book query for that category's type; both casts need the adapter's
 * context to be an Activity. Rows are recycled through a ViewHolder kept in the view's tag, and
 * addBooks replaces the whole data set.
 */
package com.tormevex.ebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormevex.base.util.ImageManager;
import com.tormevex.ebase.data.Book;
import com.tormevex.ebook.data.BookMallCategory;

import java.util.List;

public class BookNewMallAdapter<T> extends AbstractListAdapter<BookMallCategory> {
    /**
     * Constructs a list adapter given a context and the data for each of its
     * rows.
     *
     * @param context The context the list view is being created within.
     * @param items   The data for the list.
     */
    public BookNewMallAdapter(Context context, List<BookMallCategory> items) {
        super(context, items);
    }

    public View createView(int position, ViewGroup parent) {
        return LayoutInflater.from(getContext()).inflate(
                R.layout.ebook_book_mall_row, parent, false);
    }

    @SuppressLint("NewApi")
    public void setOverScrollMode(HorizontalScrollView v) {
        v.setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A holder is made only when a row is inflated, and recycled rows reuse the one in their
        // tag. The strip's scroll bar and over-scroll effect are turned off once, at that point.
        if (convertView == null) {
            convertView = createView(position, parent);
            ViewHolder holder = new ViewHolder();
            if (convertView != null) {
                holder.title = (TextView) convertView
                        .findViewById(R.id.title);
                holder.bookContainer = (LinearLayout) convertView
                        .findViewById(R.id.bookContainer);
                holder.moreBtn = convertView.findViewById(R.id.item);
                HorizontalScrollView v = (HorizontalScrollView) convertView.findViewById(R.id.horizon_listview);
                v.setHorizontalScrollBarEnabled(false);
                setOverScrollMode(v);

                convertView.setTag(holder);
            }
        }
        final BookMallCategory item = getItem(position);
        if (convertView != null) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.title.setText(item.showType());

            initBooks(holder.bookContainer, item);
            // The listener is set on every bind because a recycled row may now show a different
            // category.
            holder.moreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BookForwardHelper.toQueryCategoryBookActivity((Activity) getContext(), item.getType(), item.showType());
                }
            });
        }
        return convertView;
    }

    private void initBooks(LinearLayout bookContainer, BookMallCategory category) {
        if (category == null) {
            return;
        }
        // A recycled row still holds the previous category's book views, so they are removed
        // before the strip is refilled.
        bookContainer.removeAllViews();

        List<Book> books = category.getBookIds();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (final Book book : books) {
            // Inflating with bookContainer as parent, without attaching, gives the view
            // LinearLayout layout params, which the cast below relies on. The 3-pixel side margins
            // space the books apart.
            View v = inflater.inflate(R.layout.ebook_book_mall_item_row, bookContainer, false);
            TextView title = (TextView) v.findViewById(R.id.title);
            title.setText(book.getTitle());
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
            params.setMargins(3,0,3,0);
            v.setLayoutParams(params);

            bookContainer.addView(v);
            ImageView img = (ImageView) v.findViewById(R.id.mainimage);
            ImageManager.bindImage(img, book.getMainImage());
            if (v != null) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BookDetailActivity.openBookDetail(book, (Activity) getContext());
                    }
                });
            }
        }
    }

    /**
     * Replaces every row with the given categories; null leaves the list empty.
     */
    public void addBooks(List<BookMallCategory> categories) {
        items.clear();
        if (categories != null) {
            this.items.addAll(categories);
        }
        this.notifyDataSetChanged();
    }

    class ViewHolder {
        TextView title;
        TextView label1;
        TextView label2;
        ImageView mainimage;
        LinearLayout bookContainer;
        View moreBtn;
    }
}
