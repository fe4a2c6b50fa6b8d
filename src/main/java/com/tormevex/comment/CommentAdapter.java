/*
 * Feeds a ListView with one row per Comment, showing the sender label, the content and the date.
 * Each row is inflated once and then reused through a ViewHolder stored in the row's tag, so
 * getView only has to rebind the text. The caller's list is read directly on every call, so
 * getCount and getItem always reflect what it currently holds.
 */
package com.tormevex.comment;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormevex.base.util.TimeUtil;
import com.tormevex.ebook.R;

import java.util.List;

/**
 * 图书详情页的书评列表。The list is the caller's own; it changes the list and then calls
 * notifyDataSetChanged.
 */
public class CommentAdapter extends BaseAdapter {
    private Context context;
    private List<Comment> list;

    public CommentAdapter(Context context, List<Comment> list, Handler handler) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Comment getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay attached to a comment when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when the ListView has none to recycle; parent supplies the layout
        // params, but the row is not attached here, because the ListView attaches it.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ebook_detail_comment_row, parent, false);
            holder = new ViewHolder();
            holder.userName = (TextView) convertView.findViewById(R.id.userName);
            holder.content = (TextView) convertView.findViewById(R.id.title);
            holder.time = (TextView) convertView.findViewById(R.id.commentItemTime);
            convertView.setTag(holder);
        } else {
            // A recycled row carries the holder that was set when it was first inflated.
            holder = (ViewHolder) convertView.getTag();
        }
        Comment item = getItem(position);
        holder.userName.setText(item.getFromLabel());
        holder.content.setText("" + item.getContent());
        holder.time.setText(TimeUtil.getDateStr(item.getCreateTime()));
        return convertView;
    }

    class ViewHolder {
        TextView userName, content, time;
    }
}
