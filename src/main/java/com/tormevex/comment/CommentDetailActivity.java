/*
 * Shows a single comment in a one-row list. The id passed to open is read back in onCreate and the
 * comment is fetched; it is added to the list, and only after that are its likes requested for the
 * list and merged into the adapter. Until the fetch ends the list is empty and the empty view
 * shows; a failed fetch puts a not-found message in that view.
 */
package com.tormevex.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.ebook.BookNoteAdapter;
import com.tormevex.ebook.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One comment, fetched by id, shown as a note row with its likes.
 */
public class CommentDetailActivity extends ETActivity {
    private List<Comment> list = new ArrayList<Comment>();
    private BookNoteAdapter mAdapter;
    private TextView emptyText;

    /**
     * The id travels as the "id" extra and onCreate reads it with getLongExtra, so an intent
     * without it reads as 0.
     */
    public static void open(Long id, Activity activity) {
        Intent intent = new Intent(activity, CommentDetailActivity.class);
        intent.putExtra("id", id);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebook_comment_detail);

        ((TextView) findViewById(R.id.titleText)).setText("详情");
        ListView listView = (ListView) findViewById(R.id.commentList);
        mAdapter = new BookNoteAdapter(this, list);
        listView.setAdapter(mAdapter);
        emptyText = (TextView) findViewById(R.id.TextView_empty);
        listView.setEmptyView(emptyText);

        long id = getIntent().getLongExtra("id", 0);
        CommentDataMan.getCommentDataMan().getComment(id, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object req, String errMsg) {
                emptyText.setText("内容不存在或已删除");
            }

            @Override
            public void onComplete(Object req, Object result) {
                list.add((Comment) result);
                mAdapter.notifyDataSetChanged();
                // The likes request needs the comment already in list, so it runs only after a
                // successful fetch; its failure is ignored and the row simply shows no likes.
                CommentDataMan.getCommentDataMan().pullCommentUps(list, new HttpModuleHandleListener() {
                    @Override
                    public void onFail(Object req, String errMsg) {
                    }

                    @Override
                    public void onComplete(Object req, Object result) {
                        mAdapter.addCommentUps((Map) result);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }
}
