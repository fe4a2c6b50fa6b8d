/*
 * Adapter for the book-mall list, where each BookMallCategory becomes a titled row holding a
 * horizontal strip of book covers and a "more" control. getView inflates a row and configures its
 * HorizontalScrollView once. On every bind it sets the title, rebuilds the cover strip through
 * initBooks and attaches fresh click handlers. Tapping "more" opens the category list through
 * BookForwardHelper, and tapping a cover opens BookDetailActivity.openBookDetail. Both click paths
 * cast getContext() to Activity, so the adapter must be built with an Activity context. addBooks
 * replaces the whole data set.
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

public class BookMallAdapter<T> extends AbstractListAdapter<BookMallCategory> {

    public BookMallAdapter(Context context, List<BookMallCategory> items) {
        super(context, items);
    }


    public View createView(int position, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        return layoutInflater.inflate(R.layout.ebook_book_mall_row, parent, false);
    }

    /**
     * setOverScrollMode needs API level 9, hence the NewApi suppression.
     */
    @SuppressLint("NewApi")
    public void setOverScrollMode(HorizontalScrollView horizonListView) {
        horizonListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        if (v == null) {
            v = createView(position, parent);
            ViewHolder holder = new ViewHolder();
            if (v != null) {
                holder.title = (TextView) v.findViewById(R.id.title);
                holder.bookContainer = (LinearLayout) v.findViewById(R.id.bookContainer);
                holder.moreBtn = v.findViewById(R.id.item);
                // The scroll bar and over-scroll settings are applied once at inflation, because
                // they persist on the view when the row is recycled.
                HorizontalScrollView horizonListView = (HorizontalScrollView) v.findViewById(R.id.horizon_listview);
                horizonListView.setHorizontalScrollBarEnabled(false);
                setOverScrollMode(horizonListView);
                v.setTag(holder);
            }

        }

        final BookMallCategory item = getItem(position);
        if (v != null) {
            ViewHolder holder = (ViewHolder) v.getTag();
            // showType() gives both the row title and the showType extra passed when "more" is
            // tapped.
            holder.title.setText(item.showType());
            initBooks(holder.bookContainer, item);
            // A new listener is set on every bind so that a recycled row opens its current
            // category, not the one it showed before.
            holder.moreBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The cast throws ClassCastException if the adapter was created with a
                    // non-Activity context.
                    BookForwardHelper.toQueryCategoryBookActivity((Activity) getContext(), item.getType(), item.showType());
                }
            });
        }
        return v;
    }

    private void initBooks(LinearLayout bookContainer, BookMallCategory item) {
        if (item != null) {
            // A recycled row still holds the previous category's covers, so the container is
            // cleared first; without this, books would pile up on each rebind.
            bookContainer.removeAllViews();
            List<Book> bookIds = item.getBookIds();
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            for (final Book book : bookIds) {
                // Inflating against bookContainer with attachToRoot false gives the view
                // LinearLayout.LayoutParams. The cast below needs those params.
                View v = layoutInflater.inflate(R.layout.ebook_book_mall_item_row, bookContainer, false);
                TextView text = (TextView) v.findViewById(R.id.title);
                text.setText(book.getTitle());

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
                // setMargins works in pixels, so each cover gets 3px left and right, which puts
                // adjacent covers 6px apart.
                params.setMargins(3, 0, 3, 0);
                v.setLayoutParams(params);
                bookContainer.addView(v);
                // The image is bound after the view is added, and each cover's click listener
                // captures that cover's own book.
                ImageManager.bindImage((ImageView) v.findViewById(R.id.mainimage), book.getMainImage());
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
    }

    /**
     * This replaces rather than appends. With null, the list is emptied.
     */
    public void addBooks(List<BookMallCategory> categories) {
        items.clear();
        if (categories != null) {
            items.addAll(categories);
        }
        // The notification makes the ListView rebind its visible rows from the replaced list.
        notifyDataSetChanged();
    }


    class ViewHolder {
        TextView title;
        LinearLayout bookContainer;
        View moreBtn;
        ImageView mainimage;
        TextView label1;
        TextView label2;

    }
}
