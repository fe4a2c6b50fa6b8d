/*
 * Shows the user's book notes as a paged list loaded from the server through
 * CommentDataMan.listMyBookNote, using the offset from. refreshLoad clears the list, resets the
 * offset to 0, turns load-more back on and starts onLoad. onLoadMore calls onLoad with the current
 * offset, and each non-empty page moves the offset forward. A swipe refresh, the first onResume
 * and a successful delete all call refreshLoad. A tap opens a book or a note detail depending on
 * the note's source, and a long press asks for confirmation before deleting.
 */
package com.tormevex.ebook;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.EListView;
import com.tormevex.base.view.SwDialog;
import com.tormevex.comment.Comment;
import com.tormevex.comment.CommentDataMan;
import com.tormevex.comment.CommentDetailActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyBookNoteActivity extends ETActivity implements SwipeRefreshLayout.OnRefreshListener, EListView.IXListViewListener {

    EListView mListView;
    BookNoteAdapter mAdapter;

    //SwipeRefreshLayout
    SwipeRefreshLayout mSwipeLayout;

    private TextView titleText;
    private boolean firstFlag = true;

    Handler handler = new Handler();
    private static int LOAD_SIZE = 20;
    private int index = 0;
    int page = 0;
    /**
     * Offset sent with the next request. It counts the notes received since the last refreshLoad.
     */
    int from = 0;
    private List<Comment> items = new ArrayList<Comment>();

    private void onLoad() {
        // The swipe spinner stays on until the request either completes or fails.
        mSwipeLayout.setRefreshing(true);

        CommentDataMan.getCommentDataMan().listMyBookNote(from, new HttpModuleHandleListener<List<Comment>>() {
            @Override
            public void onFail(Object target, String errMsg) {
                // On failure the offset is left unchanged, so the next load-more asks for the same
                // page again.
                mSwipeLayout.setRefreshing(false);
                mListView.stopLoadMore();
            }

            @Override
            public void onComplete(Object target, List<Comment> result) {
                if (result != null && result.size() > 0) {
                    refreshPullDataAtHead(result);
                    mListView.stopLoadMore();
                    // Example: pages of 20 and then 20 notes move the offset from 0 to 20 to 40,
                    // so the third request starts at 40.
                    from += result.size();
                } else {
                    // An empty or null page is taken as the end of the list, and load-more stays
                    // off until refreshLoad turns it on again.
                    mListView.setPullLoadEnable(false);
                    mListView.stopLoadMore();
                }

                page++;
                mSwipeLayout.setRefreshing(false);
            }
        });

    }

    /**
     * Despite the name, it appends the page after the rows already shown, using addAllAtTail. A
     * null or empty page changes nothing.
     */
    public void refreshPullDataAtHead(List<Comment> datas) {
        if (datas == null || datas.size() < 1)
            return;

        mAdapter.addAllAtTail(datas);
    }

    /**
     * Null or empty input is ignored, the same as in refreshPullDataAtHead.
     */
    public void refreshPullData(List<Comment> datas) {
        if (datas == null || datas.size() < 1)
            return;

        mAdapter.addAll(datas);
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebook_my_book_note_index);

        titleText = (TextView) findViewById(R.id.titleText);

        mListView = (EListView) findViewById(R.id.topicList);
        mAdapter = new BookNoteAdapter(this, items);

        mListView.setAdapter(mAdapter);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(new EListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are one ahead of adapter positions, so list position 1 maps to
                // adapter item 0.
                Comment message = mAdapter.getItem(position - 1);
                if (message != null) {
                    String source = message.getSource();
                    // Only the sources "book" and "bookchapter" lead anywhere, compared without
                    // regard to case. A tap on a note with any other source does nothing.
                    if ("book".equalsIgnoreCase(source)) {
                        // The target id must parse as a long, otherwise Long.parseLong throws
                        // NumberFormatException.
                        BookDetailActivity.openBookDetail(Long.parseLong(message.getTargetId()), MyBookNoteActivity.this);
                    } else if ("bookchapter".equalsIgnoreCase(source)) {
                        CommentDetailActivity.open(message.getId(), MyBookNoteActivity.this);
                    }
                }

            }

        });


        mListView.setOnItemLongClickListener(new EListView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the same one-position shift as the tap handler.
                final Comment comment = mAdapter.getItem(position - 1);

                if (comment == null) {
                    return false;
                }

                SwDialog dialog = new SwDialog(MyBookNoteActivity.this, "删除操作", "你确定要删除此笔记吗?");
                dialog.setOkListener(new SwDialog.DialogListener() {
                    @Override
                    public void handle() {
                        deleteComment(comment);
                    }
                });
                dialog.show();

                return true;
            }
        });


        titleText.setText("我的笔记");

        // The list's own pull-to-refresh is turned off, and SwipeRefreshLayout does the refreshing
        // instead. Pulling up still loads more.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(true);

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);
    }

    public void deleteComment(Comment comment) {
        // The note id is sent as a string. On success the whole list is reloaded from offset 0
        // rather than just removing the one row.
        CommentDataMan.getCommentDataMan().deleteComment(String.valueOf(comment.getId()), new HttpModuleHandleListener() {
            @Override
            public void onFail(Object target, String errMsg) {
                ToastUtils.show("删除失败");
            }

            @Override
            public void onComplete(Object target, Object result) {
                refreshLoad();
            }
        });
    }

    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart("indexfragment");

        // Only the first resume loads data. Later resumes keep the rows already shown.
        if (firstFlag) {
            firstFlag = false;
            refreshLoad();
            return;
        }
    }


    /**
     * Everything is reset before onLoad runs, so its request starts at offset 0 with load-more
     * turned back on.
     */
    final void refreshLoad(){
        this.page = 0;
        mSwipeLayout.setRefreshing(true);
        // Clears the list that was handed to the adapter in onCreate.
        items.clear();

        from = 0;
        mListView.setPullLoadEnable(true);

        onLoad();
    }

    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("indexfragment");
    }

    /**
     * Continues from the current offset. This is reached only while load-more is enabled.
     */
    public void onLoadMore() {
        onLoad();
    }

    public void onRefresh() {

        refreshLoad();
    }

}
