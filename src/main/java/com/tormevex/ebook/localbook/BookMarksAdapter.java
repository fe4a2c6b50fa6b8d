/*
 * Shows BookMark labels in a list, reading from the list passed to the constructor rather than
 * from ArrayAdapter's own storage. getView inflates ebook_book_navigation_item only when no
 * recycled row is given and caches the title view in a ViewHolder tag. It then sets the label and
 * colors the text and background from the day/night value and the mark's selected flag.
 */
package com.tormevex.ebook.localbook;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.ebook.BookMark;
import com.tormevex.ebook.R;
import com.tormevex.ebook.data.SystemDataMan;

import java.util.List;

public class BookMarksAdapter<T> extends ArrayAdapter<BookMark> {
    private List<BookMark> items;

    public BookMarksAdapter(Context context, List<BookMark> items) {
        // Resource 0 is passed because getView inflates its own layout; ArrayAdapter's internal
        // list is never filled, which is why getCount and getItem read items instead.
        super(context, 0);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BookMark getItem(int position) {
        if (position < 0 || position > getCount()) {
            return null;
        }
        return items.get(position);
    }

    public View createView(int position, ViewGroup viewGroup) {
        LayoutInflater inflate = LayoutInflater.from(getContext());
        View view = inflate.inflate(R.layout.ebook_book_navigation_item, viewGroup, false);
        return view;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = createView(position, viewGroup);
            ViewHolder holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        }

        BookMark item = getItem(position);
        if (convertView != null) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            String label = item.getLabel();
            if (holder.title != null) {
                holder.title.setText(label);
            }

            // A value of 1 gives the 0xff28282a background and any other value a white one.
            // Selected marks use #ff757a text in both cases, and unselected marks use #FF8F969B or
            // #ff333333.
            int day = SystemDataMan.getSystemDataMan().getDayNight();
            holder.title.setTextColor(0xff666666);
            if (day == 1) {
                if (item.isSelected()) {
                    holder.title.setTextColor(Color.parseColor("#ff757a"));
                    convertView.setBackgroundColor(0xff28282a);
                } else {
                    holder.title.setTextColor(Color.parseColor("#FF8F969B"));
                    convertView.setBackgroundColor(0xff28282a);
                }
            } else {
                if (item.isSelected()) {
                    holder.title.setTextColor(Color.parseColor("#ff757a"));
                    convertView.setBackgroundColor(Color.WHITE);
                } else {
                    holder.title.setTextColor(Color.parseColor("#ff333333"));
                    convertView.setBackgroundColor(Color.WHITE);
                }
            }

        }

        return convertView;
    }

    /**
     * Row cache stored as the view tag; getView fills only title.
     */
    class ViewHolder {
        ImageView mainimage;
        TextView label1;
        TextView label2;
        TextView title;
        TextView subtitle;
        TextView time;
        TextView viewTimesText;
        TextView source;
    }
}
