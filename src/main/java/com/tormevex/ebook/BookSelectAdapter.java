/*
 * Binds each book to an inflated select card, showing its cover, title, category, author and
 * subtitle.
 */
package com.tormevex.ebook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.base.util.ImageManager;
import com.tormevex.ebase.data.Book;

import java.util.List;

public class BookSelectAdapter extends AbstractListAdapter<Book> {

    public BookSelectAdapter(Context context, List<Book> items) {
        super(context, items);
    }

    /**
     * Inflates the card without attaching it, leaving the attach to the parent list.
     */
    public View createView(int position, ViewGroup parent) {
        return LayoutInflater.from(this.getContext()).inflate(
                R.layout.ebook_book_select_card,
                parent, false);
    }

    class ViewHolder {
        ImageView imageCover;
        TextView textAuthor;
        TextView textTitle;
        TextView subtitle;
        TextView digest;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Lookups happen only for newly inflated cards; recycled cards reuse the ViewHolder kept
        // in the view's tag.
        if (null == convertView) {
            convertView = createView(position, parent);

            ViewHolder holder = new ViewHolder();
            if(convertView != null) {
                holder.imageCover = (ImageView) convertView.findViewById(R.id.image_cover);
                holder.textAuthor = (TextView) convertView.findViewById(R.id.text_author);
                holder.textTitle = (TextView) convertView.findViewById(R.id.text_title);
                holder.subtitle = (TextView) convertView.findViewById(R.id.text_subtitle);
                holder.digest = (TextView) convertView.findViewById(R.id.text_digest);

                convertView.setTag(holder);
            }
        }

        final Book bookItem = this.getItem(position);
        if(convertView != null){
            ViewHolder holder = (ViewHolder) convertView.getTag();

            // Fields do not follow the view names: textAuthor shows the category, subtitle shows
            // the author, and digest shows the book's subtitle.
            ImageManager.bindImage(holder.imageCover, bookItem.getMainImage());
            holder.textTitle.setText(bookItem.getTitle());
            holder.textAuthor.setText(bookItem.getCategory());
            holder.subtitle.setText(bookItem.getAuthor());
            holder.digest.setText(bookItem.getSubtitle());

        }
        return convertView;
    }
}
