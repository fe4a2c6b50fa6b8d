/*
 * Lists a book's chapters for navigation, coloring each row by the day/night setting and by
 * whether its chapter is selected. It keeps its own list reference, and getCount and getItem read
 * that list instead of ArrayAdapter's storage. getView inflates a row only when no row can be
 * reused and keeps the title view in a ViewHolder tag so it is looked up once per row.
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

import com.tormevex.ebook.R;
import com.tormevex.ebook.data.SystemDataMan;
import com.tormevex.ebook.localbook.data.LocalBookChapter;

import java.util.List;

public class LocalBookChapterNavigationAdapter<T> extends ArrayAdapter<LocalBookChapter> {

    private List<LocalBookChapter> items;

    public LocalBookChapterNavigationAdapter(Context context, List<LocalBookChapter> objects) {
        // No objects go to the superclass; the list kept here is the one read, so changes to it
        // show after notifyDataSetChanged.
        super(context, 0);
        this.items = objects;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public LocalBookChapter getItem(int position) {
        if (position < 0 || position > getCount()) {
            return null;
        }
        return items.get(position);
    }

    /**
     * Inflated with attachToRoot false, because the ListView adds the row itself.
     */
    public View createView(int position, ViewGroup parent) {
        return LayoutInflater.from(getContext()).inflate(R.layout.ebook_book_navigation_item, parent, false);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createView(position, parent);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(viewHolder);
        }

        LocalBookChapter bookChapter = getItem(position);
        // convertView is never null at this point, because the branch above creates it when it is
        // missing.
        if (convertView != null) {
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            String title = bookChapter.getName();
            if (viewHolder.title != null) {
                viewHolder.title.setText(title);
            }

            // A value of 1 gives the dark background 0xff28282a with grey or highlighted titles.
            // Any other value gives a white background with dark or highlighted titles. The grey
            // set just below is overwritten in every branch.
            int dayNight = SystemDataMan.getSystemDataMan().getDayNight();
            viewHolder.title.setTextColor(0xff666666);

            if (dayNight == 1) {
                convertView.setBackgroundColor(0xff28282a);
                if (bookChapter.isSelected()) {
                    viewHolder.title.setTextColor(Color.parseColor("#ff757a"));
                } else {
                    viewHolder.title.setTextColor(Color.parseColor("#FF8F969B"));
                }
            } else {
                if (bookChapter.isSelected()) {
                    convertView.setBackgroundColor(Color.WHITE);
                    viewHolder.title.setTextColor(Color.parseColor("#ff757a"));
                } else {
                    convertView.setBackgroundColor(Color.WHITE);
                    viewHolder.title.setTextColor(Color.parseColor("#ff333333"));
                }
            }
        }

        return convertView;
    }

    /**
     * Only title is filled and read in this adapter.
     */
    class ViewHolder {
        TextView title;
        TextView subtitle;
        TextView source;
        TextView label1;
        TextView time;
        TextView label2;
        TextView viewTimesText;
        ImageView mainimage;
    }
}
