/*
 * Lists the comments for the target named by the intent extras. onCreate reads targetId, source
 * and title, binds the adapter to list, then calls load. The write button opens
 * QuickAddCommentDialog for the same target, and its success callback calls load again so the new
 * comment appears. load changes the contents of the shared list in place, so the adapter stays
 * bound to the same object.
 */
package com.tormevex.comment;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.ebook.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments of one target, newest first, with a button to write one. A posted comment reloads
 * the list.
 */
public class CommentListActivity extends ETActivity {
    private String targetId;
    private String source;
    private String title;
    private List<Comment> list = new ArrayList<Comment>();
    private CommentAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebook_comment_list);

        targetId = getIntent().getStringExtra("targetId");
        source = getIntent().getStringExtra("source");
        title = getIntent().getStringExtra("title");

        ((TextView) findViewById(R.id.titleText)).setText(title);
        ListView listView = (ListView) findViewById(R.id.commentList);
        // The Handler is created on the thread running onCreate, the main thread, so it is bound
        // to the main looper.
        mAdapter = new CommentAdapter(this, list, new Handler());
        listView.setAdapter(mAdapter);
        listView.setEmptyView(findViewById(R.id.TextView_empty));

        findViewById(R.id.commentBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new QuickAddCommentDialog(CommentListActivity.this, targetId, source, title, null, "写下你的评论",
                        new QuickAddCommentDialog.CommentListener() {
                            @Override
                            public void onSuccess() {
                                load();
                            }

                            @Override
                            public void onFail() {
                            }
                        }).showShare(v, 0, 0, 0);
            }
        });

        load();
    }

    final void load() {
        CommentDataMan.getCommentDataMan().listComment(targetId, source, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object req, String errMsg) {
                ToastUtils.show("读取评论失败");
            }

            @Override
            public void onComplete(Object req, Object result) {
                // The list is cleared and refilled rather than replaced, so the adapter keeps
                // seeing the same List; a null result leaves it empty and the empty view shows.
                List<Comment> comments = (List<Comment>) result;
                list.clear();
                if (comments != null) {
                    list.addAll(comments);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }
}
