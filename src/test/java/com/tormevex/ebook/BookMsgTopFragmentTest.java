/*
 * Runs BookMsgTopFragment, the message tab. It pages a channel's saved messages out of
 * BookMsgHSQLDataMan ten at a time and, on refresh, puts the server's latest messages at the head
 * and saves them to the channel. It also opens a comment's detail on tap and posts a reply after a
 * long press. The fragment and list fields are shared with awaitCount, footer and reply, so a test
 * must set them before calling those helpers.
 */
package com.tormevex.ebook;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.calmetra.etxtbook.wxapi.WXEntryActivity;
import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.comment.Comment;
import com.tormevex.comment.CommentDataMan;
import com.tormevex.comment.CommentDetailActivity;
import com.tormevex.comment.CommentTestSupport;
import com.tormevex.user.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stub.server.BookServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookMsgTopFragmentTest {
    private BookMsgTopFragment fragment;
    private ListView list;

    /**
     * Polls the fragment's own adapter, whose count leaves out the footer row.
     */
    private void awaitCount(final int n) throws Exception {
        CatalogueTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return fragment.mAdapter.getCount() == n;
            }
        });
    }

    /**
     * The ListView's adapter includes the footer, so its last row is the "more" footer.
     */
    private View footer() {
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    /**
     * Long-presses position 1, then clicks the first item of the dialog the long press shows.
     */
    private void reply() {
        list.getOnItemLongClickListener().onItemLongClick(list, list, 1, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    }

    @Test
    public void anEmptyCacheAsksTheServerOnce() throws Exception {
        CatalogueTestSupport.startServer();
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        // A new channel name per run means no saved messages, so the fragment must go to the
        // server.
        fragment = new BookMsgTopFragment("m2-" + System.nanoTime(), 1);
        // Counting starts before the fragment is added, so all three of its requests are counted.
        CatalogueTestSupport.clearCalls();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        CatalogueTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return !fragment.mSwipeLayout.isRefreshing();
            }
        });
        // the latest messages and the up counts of the local page and of the list
        assertEquals(3, CatalogueTestSupport.apiCalls());
    }

    @Test
    public void localPagesThenLatestAtHeadTapAndReply() throws Exception {
        BookServer.startForTests();
        List<Comment> old = new ArrayList<Comment>();
        // Twelve messages with ids -100 down to -111.
        for (int i = 0; i < 12; i++) {
            // The newest has no target id; its row is still shown.
            String target = i == 0 ? "" : ",\"targetId\":\"10101\"";
            old.add(ETMan.getMananger().getGson().fromJson("{\"id\":" + (-100 - i) + ",\"content\":\"旧消息\",\"source\":\"bookchapter\"" + target + ",\"fromLabel\":\"书友\"}", Comment.class));
        }
        // A channel of its own, as book_msg outlives a test.
        final String channel = "m5-" + System.nanoTime();
        // Saved before the fragment exists, so its first pages come only from the database.
        BookMsgHSQLDataMan.getDbDataManager().saveActicles(old, channel);

        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        fragment = new BookMsgTopFragment(channel, 1);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        list = (ListView) fragment.getView().findViewById(R.id.xListView);
        // The first page holds 10, with the first saved message, id -100, at position 1.
        awaitCount(10);
        assertEquals(Long.valueOf(-100), ((Comment) list.getItemAtPosition(1)).getId());
        // The footer loads the next page: 10 + 2 = 12.
        footer().performClick();
        awaitCount(12);
        footer().performClick();
        // With nothing left to load, the footer's first child is hidden.
        assertEquals(View.GONE, ((ViewGroup) footer()).getChildAt(0).getVisibility());

        // Replying without a user opens the login.
        reply();
        assertEquals("请先登录，再发表评论", ShadowToast.getTextOfLatestToast());
        assertEquals(WXEntryActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        User user = CommentTestSupport.login();
        // The chapter note is posted last, so after the refresh it should lead the list, with the
        // book comment next.
        CommentTestSupport.post("101", "book", "The Time Machine", "好书");
        final Comment newest = CommentTestSupport.post("10101", "bookchapter", "第一章", "新笔记");
        fragment.onRefresh();
        CatalogueTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                // The refresh is over once new rows are in and the indicator has stopped.
                return fragment.mAdapter.getCount() > 12 && !fragment.mSwipeLayout.isRefreshing();
            }
        });
        final int shown = fragment.mAdapter.getCount();
        assertEquals(newest.getId(), fragment.mAdapter.getItem(0).getId());
        assertEquals("好书", fragment.mAdapter.getItem(1).getContent());
        // The toast counts only new rows, e.g. 14 shown gives "刷新2条信息".
        assertEquals("刷新" + (shown - 12) + "条信息", ShadowToast.getTextOfLatestToast());
        // The fragment saves the new messages asynchronously; the wait ends when the channel holds
        // every row shown.
        CatalogueTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                // Read under the saver's lock: each database call closes the shared database.
                BookMsgHSQLDataMan db = BookMsgHSQLDataMan.getDbDataManager();
                synchronized (db) {
                    return db.listBookMsg(channel, 0, 100).size() == shown;
                }
            }
        });

        // Tapping position 1, the newest message, opens CommentDetailActivity with that comment's
        // id.
        list.performItemClick(null, 1, 0);
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(CommentDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(newest.getId().longValue(), detail.getLongExtra("id", 0));

        // Signed in now, so the long press opens the reply popup instead of the login.
        reply();
        final PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) popup.getContentView().findViewById(R.id.commentEdit)).setText("同感");
        popup.getContentView().findViewById(R.id.sendBtn).performClick();
        final List[] thread = new List[1];
        // The popup closing marks a successful send.
        CatalogueTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return !popup.isShowing();
            }
        });
        // The reply is read back from the server's thread for chapter 10101.
        CommentDataMan.getCommentDataMan().listComment("10101", "bookchapter", new HttpModuleHandleListener() {
            public void onFail(Object req, String errMsg) {
            }

            public void onComplete(Object req, Object result) {
                thread[0] = (List) result;
            }
        });
        CatalogueTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return thread[0] != null;
            }
        });
        // The newest item must be the reply, prefixed "回复" plus the sender's label, and sent by
        // the signed-in user.
        Comment posted = (Comment) thread[0].get(0);
        assertEquals("回复" + newest.getFromLabel() + ":同感", posted.getContent());
        assertEquals(user.getId(), posted.getFromId());
    }
}
