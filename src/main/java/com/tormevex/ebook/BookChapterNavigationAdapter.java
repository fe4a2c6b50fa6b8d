/*
 * Draws one row per chapter with its name, colouring the row by the day/night setting and the
 * selected index. Rows come from the caller's list through the overridden getCount and getItem,
 * not from ArrayAdapter's own storage. setSelected moves the highlight and redraws.
 */
package com.tormevex.ebook;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tormevex.ebase.data.BookChapter;
import com.tormevex.ebook.data.SystemDataMan;

import java.util.List;

/**
 * Contents of an online book. Like LocalBookChapterNavigationAdapter the rows come from "items",
 * but the selected chapter is kept here as an index, since BookChapter has no selection flag.
 */
public class BookChapterNavigationAdapter<T> extends ArrayAdapter<BookChapter> {

    private List<BookChapter> items;
    /**
     * -1 highlights no row, since positions start at 0.
     */
    private int selected = -1;

    public BookChapterNavigationAdapter(Context context, List<BookChapter> objects) {
        // No objects are given to ArrayAdapter, so its own storage stays empty, and add or clear
        // on this adapter would not change the rows shown.
        super(context, 0);
        // The caller's list is kept, not copied, so later changes to it show after
        // notifyDataSetChanged.
        this.items = objects;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BookChapter getItem(int position) {
        // A position outside 0..getCount() - 1 returns null.
        if (position < 0 || position >= getCount()) {
            return null;
        }
        return items.get(position);
    }

    public void setSelected(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.ebook_book_navigation_item, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(viewHolder);
        }

        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.title.setText(getItem(position).getName());

        // 1 表示夜间模式. Background and text colour are set on every bind, so a recycled row keeps
        // neither the other mode's nor the old selection's colours.
        boolean isSelected = position == selected;
        // For example, with selected at 3 and night mode on, row 3 gets the highlight text colour
        // and every other row gets the night default.
        if (SystemDataMan.getSystemDataMan().getDayNight() == 1) {
            convertView.setBackgroundColor(0xff28282a);
            viewHolder.title.setTextColor(isSelected ? Color.parseColor("#ff757a") : Color.parseColor("#FF8F969B"));
        } else {
            convertView.setBackgroundColor(Color.WHITE);
            viewHolder.title.setTextColor(isSelected ? Color.parseColor("#ff757a") : Color.parseColor("#ff333333"));
        }
        return convertView;
    }

    class ViewHolder {
        TextView title;
    }
}
