/*
 * Adapter that shows each BookCategoryItem's category string as a one-line text row from the
 * hotword layout. getView inflates a row only when no recycled view is supplied. It caches the
 * row's TextView in a ViewHolder stored as the view's tag and rebinds the text on every call.
 */
package com.tormevex.ebook;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormevex.ebook.data.BookCategoryItem;

import java.util.List;

public class BookHotwordAdapter<T> extends AbstractListAdapter<BookCategoryItem> {

    public BookHotwordAdapter(Context context, List<BookCategoryItem> items) {
        super(context, items);
    }

    @Override
    public int getViewTypeCount() {
        // There is a single row layout, so any recycled view can be reused for any position.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    public View createView(int position, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        return layoutInflater.inflate(R.layout.ebook_book_query_hotword_row, parent, false);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        // The holder is created only for a freshly inflated row; a recycled row already carries
        // its holder in the tag read below.
        if (v == null) {
            v = createView(position, parent);
            ViewHolder holder = new ViewHolder();
            if (v != null) {
                holder.title = (TextView) v.findViewById(R.id.title);
                v.setTag(holder);
            }

        }

        BookCategoryItem item = getItem(position);
        if (v != null) {
            ViewHolder holder = (ViewHolder) v.getTag();
            String title = item.getCategory();
            if (holder.title != null) {
                // A null or empty category hides the text with INVISIBLE rather than GONE, so the
                // row keeps its height and the list spacing stays even.
                if (!TextUtils.isEmpty(title)) {
                    holder.title.setText(title);
                    holder.title.setVisibility(View.VISIBLE);
                } else {
                    holder.title.setVisibility(View.INVISIBLE);
                }
            }

        }
        return v;
    }

    class ViewHolder {
        TextView title;

    }
}
