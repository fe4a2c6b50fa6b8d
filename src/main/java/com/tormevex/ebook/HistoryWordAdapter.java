/*
 * Adapts a list of strings to history rows, showing each string in the row's title TextView. New
 * rows are inflated from ebook_news_query_history_row, and a ViewHolder kept in the view's tag
 * avoids repeated lookups when a row is recycled.
 */
package com.tormevex.ebook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class HistoryWordAdapter<T> extends AbstractListAdapter<String> {
    public HistoryWordAdapter(Context context, List<String> items) {
        super(context, items);
    }

    public View createView(int pos, ViewGroup parent) {
        return LayoutInflater.from(getContext()).inflate(
                R.layout.ebook_news_query_history_row, parent, false);
    }

    @Override
    public View getView(final int position, View child, ViewGroup parent) {
        // A view is created only when there is none to recycle, and its holder is attached once.
        if (child == null) {
            child = this.createView(position, parent);
            ViewHolder holder = new ViewHolder();
            if (child != null) {
                holder.title = (TextView) child.findViewById(R.id.title);
                child.setTag(holder);
            }
        }

        String item = this.getItem(position);
        if (child != null) {
            // Recycled views already carry the holder from their first inflation, so only the text
            // changes here.
            ViewHolder holder = (ViewHolder) child.getTag();
            holder.title.setText(item);
        }

        return child;
    }

    class ViewHolder {
        ImageView mainimage;
        TextView title, label1, label2;
        View bgPanel;
        ImageView operateIcon;
    }
}
