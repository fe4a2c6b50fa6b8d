/*
 * ArrayAdapter that shows a caller-owned list of BookMark labels as navigation rows. getCount and
 * getItem read that list directly rather than the ArrayAdapter's own storage. Each bind sets the
 * label and picks text and background colours from the current day/night setting in SystemDataMan
 * and the item's selected flag.
 */
package com.tormevex.ebook;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.ebook.data.SystemDataMan;

import java.util.List;

public class BookMarksAdapter<T> extends ArrayAdapter<BookMark> {
    private List<BookMark> items;

    public BookMarksAdapter(Context context, List<BookMark> items) {
        // Resource 0 and no objects are passed because getView inflates its own layout. Since
        // getCount reads the items field, changes must be made to that list, followed by
        // notifyDataSetChanged.
        super(context, 0);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BookMark getItem(int position) {
        // An out-of-range position returns null instead of throwing.
        return (position >= 0 && position < getCount()) ? items.get(position) : null;
    }

    public View createView(int position, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        int resource = R.layout.ebook_book_navigation_item;
        return layoutInflater.inflate(resource, parent, false);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = createView(position, parent);
            ViewHolder testHolder = new ViewHolder();
            testHolder.title = (TextView) v.findViewById(R.id.title);
            v.setTag(testHolder);
        }
        BookMark item = getItem(position);
        if (v != null) {
            ViewHolder holder = (ViewHolder) v.getTag();
            String label = item.getLabel();
            if (holder.title != null)
                holder.title.setText(label);
            // The mode is read on every bind, so a day/night switch shows on the next redraw.
            int day_night = SystemDataMan.getSystemDataMan().getDayNight();

            holder.title.setTextColor(0xFF666666);
            // 1 表示夜间模式
            if (day_night == 1) {
                // Selected rows get the same highlight text colour in both modes. Night mode draws
                // rows on a dark background, and day mode draws them on white.
                if (item.isSelected()) {
                    holder.title.setTextColor(Color.parseColor("#ff757a"));
                    v.setBackgroundColor(0xff28282a);
                } else {
                    holder.title.setTextColor(Color.parseColor("#FF8F969B"));
                    v.setBackgroundColor(0xff28282a);
                }
            } else {
                if (item.isSelected()) {
                    holder.title.setTextColor(Color.parseColor("#ff757a"));
                    v.setBackgroundColor(Color.WHITE);
                } else {
                    holder.title.setTextColor(Color.parseColor("#ff333333"));
                    v.setBackgroundColor(Color.WHITE);
                }
            }
        }
        return v;
    }

    class ViewHolder {
        TextView title;
        TextView subtitle;
        TextView source;
        TextView time;
        TextView viewTimesText;
        ImageView mainimage;
        TextView label1;
        TextView label2;

    }
}
