/*
 * Renders comments as rows with the author, the time, a source label, an optional picture, an
 * optional voice clip, the commented target's cover and titles, and a like toggle. Rows come from
 * the caller's list, which getCount, getItem and the add methods use directly instead of
 * ArrayAdapter's own storage. Like counts live in commentMaps, seeded through addCommentUps and
 * changed by the like button. Whether the current user liked a comment is read from and written to
 * CommentDataMan. getView builds a ViewHolder once per inflated row and rebinds it on every call.
 */
package com.tormevex.ebook;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.base.util.FontUtils;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.comment.Comment;
import com.tormevex.comment.CommentDataMan;
import com.tormevex.ebase.basic.GlobalHelper;
import com.tormevex.publish.view.PublishAudioPlayer;
import com.tormevex.tools.imageviewer.n;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookNoteAdapter extends ArrayAdapter<Comment> {
    private List<Comment> items;

    /**
     * Like counts keyed by the comment id as a decimal string; the helpers below convert ids with
     * String.valueOf so their keys match those passed to addCommentUps.
     */
    private Map<String, Integer> commentMaps = new HashMap();
    /**
     * Merges counts into the map; an id already present takes the new value.
     */
    public void addCommentUps(Map<String, Integer> maps) {
        commentMaps.putAll(maps);
    }

    /**
     * Returns the count as text, giving "0" for an id that has no entry.
     */
    final String getUps(Long id) {
        Integer num = commentMaps.get(String.valueOf(id));
        if (num == null) {
            num = 0;
        }
        return String.valueOf(num);
    }

    /**
     * Decrements only an existing entry, e.g. 3 becomes 2; an id with no entry is left without
     * one, so getUps keeps reporting "0".
     */
    final void cancelUps(Long id) {
        Integer num = commentMaps.get(String.valueOf(id));
        if (num == null) {
            num = 0;
        } else {
            commentMaps.put(String.valueOf(id), num - 1);
        }
    }

    /**
     * Increments the count, creating it at 1 for an id with no entry; an existing 3 becomes 4.
     */
    final void setUps(Long id) {
        Integer num = commentMaps.get(String.valueOf(id));
        if (num == null)
            num = 0;
        commentMaps.put(String.valueOf(id), num + 1);
    }

    public BookNoteAdapter(Context context, List<Comment> items) {
        // Passes no layout resource and keeps the list reference itself, so the caller's list and
        // this adapter see the same rows.
        super(context, 0);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Comment getItem(int i) {
        Comment item = null;

        // Out-of-range positions give null rather than throwing.
        if (i >= 0 && i < getCount())
            item = items.get(i);

        return item;
    }

    public void addAll(List<Comment> comments) {
        items.addAll(comments);
        notifyDataSetChanged();
    }

    /**
     * Appends at the end, exactly as addAll does.
     */
    public void addAllAtTail(List<Comment> comments) {
        items.addAll(comments);
        notifyDataSetChanged();
    }

    /**
     * Inserts the new comments before the existing rows, keeping their order.
     */
    public void addAllAtHead(List<Comment> comments) {
        items.addAll(0, comments);
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView title;
        TextView userName;
        TextView sourceText;
        TextView commentItemTime;
        ImageView userIcon;
        ImageView commentImage;

        PublishAudioPlayer fayin;
        TextView zanText;
        ImageView zanImage;
        TextView tTitle;
        TextView tSubtitle;
        ImageView mainImage;

        View msgContainer;
    }

    public View createView(int position, ViewGroup parent) {
        return LayoutInflater.from(this.getContext()).inflate(
                R.layout.ebook_booknote_big_row,
                parent, false);
    }

    @Override
    public int getItemViewType(int position) {
        // Every valid position shares type 1; -1 is returned only for positions outside the list.
        if (position >= 0 && position < getCount()) {
            return 1;
        }
        return -1;
    }

    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Comment item = this.getItem(position);

        // Holder lookups and font setup happen only for newly inflated rows; recycled rows reuse
        // the holder stored as the view's tag.
        if (null == convertView) {
            convertView = createView(position, parent);

            ViewHolder desc = new ViewHolder();
            if (convertView != null) {
                desc.tTitle = (TextView) convertView.findViewById(R.id.tTitle);
                desc.tSubtitle = (TextView) convertView.findViewById(R.id.tSubtitle);
                desc.mainImage = (ImageView) convertView.findViewById(R.id.mainimage);

                desc.title = (TextView) convertView.findViewById(R.id.title);
                desc.userName = (TextView) convertView.findViewById(R.id.userName);
                desc.commentItemTime = (TextView) convertView.findViewById(R.id.commentItemTime);
                desc.sourceText = (TextView) convertView.findViewById(R.id.source);
                desc.userIcon = (ImageView) convertView.findViewById(R.id.userIcon);
                desc.commentImage = (ImageView) convertView.findViewById(R.id.commentImage);
                desc.fayin = (PublishAudioPlayer) convertView.findViewById(R.id.fayin);
                desc.zanText = (TextView) convertView.findViewById(R.id.zanText);
                desc.zanImage = (ImageView) convertView.findViewById(R.id.zanImage);
                desc.msgContainer = convertView.findViewById(R.id.msgContainer);

                FontUtils.populateRobotLight(desc.title);
                FontUtils.populateRobotLight(desc.commentItemTime);

                convertView.setTag(desc);
            }
        }
        if (convertView != null) {
            final ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder.title != null)
                holder.title.setText("" + item.getContent());
            if (holder.commentItemTime != null) {
                holder.commentItemTime.setText(TimeUtil.getDateStr(item.getCreateTime()));
            }

            if (holder.userName != null) {
                holder.userName.setText(item.getFromLabel());
            }

            if (holder.sourceText != null) {
                holder.sourceText.setText(getTag(item));
            }

            if (holder.userIcon != null) {
                // Author avatar loaded as a circle 30dp across, converted to pixels for this
                // context.
                ImageManager.bindCircleImage(holder.userIcon, item.getFromImgUrl(), DensityUtil.dip2px(getContext(), 30));
            }

            // Both the avatar and the name link to the author through getFromId.
            GlobalHelper.bindToQuanziIndex(holder.userIcon, getContext(), item.getFromId());
            GlobalHelper.bindToQuanziIndex(holder.userName, getContext(), item.getFromId());

            if (holder.commentImage != null) {
                // The picture shows only for a URL starting with "http" in any case; otherwise it
                // is hidden so a recycled row does not keep an earlier comment's picture.
                if (!TextUtils.isEmpty(item.getImgUrl())
                        && item.getImgUrl().toLowerCase().startsWith("http")) {
                    ImageManager.bindImage(holder.commentImage, item.getImgUrl());
                    holder.commentImage.setVisibility(View.VISIBLE);
                } else {
                    holder.commentImage.setVisibility(View.GONE);
                }

                // The click handler re-checks the URL, so taps on a picture without an http URL do
                // nothing.
                holder.commentImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(item.getImgUrl())
                                && item.getImgUrl().toLowerCase().startsWith("http")) {
                            n.a(getContext(), item.getImgUrl());
                        }
                    }
                });
            }

            if (holder.fayin != null) {
                // Hidden first so a recycled row drops an earlier clip; shown again only for a
                // positive speak time and a URL beginning with lower-case "http".
                holder.fayin.setVisibility(View.GONE);
                if (item.getSpeakTime() > 0) {
                    String url = item.getSpeakUrl();
                    if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                        holder.fayin.setVisibility(View.VISIBLE);
                        // The speak time is divided by 1000 before being passed as the length,
                        // e.g. 4000 gives 4.
                        holder.fayin.setAudioLength(item.getSpeakTime() / 1000);
                        holder.fayin.a(item.getSpeakUrl(), true);
                    } else {
                        holder.fayin.setVisibility(View.GONE);
                    }
                }
            }

            if (holder.msgContainer != null) {
                holder.msgContainer.setVisibility(View.VISIBLE);
                bindData(holder, item);
            }

            // The liked state comes from CommentDataMan, while the number beside it comes from the
            // local commentMaps.
            if (CommentDataMan.getCommentDataMan().isUps(String.valueOf(item.getId()))) {
                holder.zanImage.setImageResource(R.drawable.ebook_zan);
                holder.zanText.setTextColor(0xffBE1029);
            } else {
                holder.zanImage.setImageResource(R.drawable.ebook_zan_blur);
                holder.zanText.setTextColor(0xffaaaaaa);
            }

            holder.zanText.setText(getUps(item.getId()));
            // Captured as finals so the listener updates the views of this row.
            final ImageView zanImage = holder.zanImage;
            final TextView zanText = holder.zanText;
            holder.zanImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles: a liked comment is greyed, its local count dropped by one and its
                    // like cancelled in CommentDataMan; otherwise it is highlighted, counted up
                    // and added. The views change before CommentDataMan is told.
                    if (CommentDataMan.getCommentDataMan().isUps(String.valueOf(item.getId()))) {
                        zanImage.setImageResource(R.drawable.ebook_zan_blur);
                        zanText.setTextColor(0xffaaaaaa);
                        cancelUps(item.getId());
                        zanText.setText(getUps(item.getId()));

                        CommentDataMan.getCommentDataMan().cancelUpComment(String.valueOf(item.getId()));
                    } else {
                        zanImage.setImageResource(R.drawable.ebook_zan);
                        zanText.setTextColor(0xffBE1029);
                        setUps(item.getId());
                        zanText.setText(getUps(item.getId()));
                        CommentDataMan.getCommentDataMan().addUpComment(String.valueOf(item.getId()));
                    }

                }
            });
        }
        return convertView;
    }

    /**
     * Maps the comment source, compared ignoring case, to one of two fixed labels for "book" and
     * "bookchapter"; any other source, null included, gives an empty string.
     */
    private String getTag(Comment item) {
        if ("book".equalsIgnoreCase(item.getSource())) {
            return "书评";
        } else if ("bookchapter".equalsIgnoreCase(item.getSource())) {
            return "笔记";
        } else {
            return "";
        }
    }

    private void bindData(ViewHolder desc, Comment item) {
        String mainImageUrl = item.getTargetImgUrl();
        String title = item.getTargetTitle();
        // A null or non-numeric target id leaves bookId null instead of failing getView.
        Long bookId = null;
        try {
            bookId = Long.parseLong(item.getTargetId());
        } catch (NumberFormatException e) {
        }

        // The target cover shows only for a URL starting with "http" in any case, and is hidden
        // otherwise.
        boolean flag = !TextUtils.isEmpty(mainImageUrl) && mainImageUrl.toLowerCase().startsWith("http");
        if (flag) {
            ImageManager.bindImage(desc.mainImage, mainImageUrl);
            desc.mainImage.setVisibility(View.VISIBLE);
        } else {
            desc.mainImage.setVisibility(View.GONE);
        }

        // The titles are set whether or not the cover is shown.
        desc.tTitle.setText(item.getTargetTitle());
        desc.tSubtitle.setText(item.getTargetSubtitle());

    }
}
