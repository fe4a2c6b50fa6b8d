/*
 * Drives the comment list screen and its quick comment popup through Robolectric against the
 * server that setUp starts before every test. The first test signs in, posts one comment on each
 * of two chapter ids, and opens the list with the intent CommentForwardHelper builds. It checks
 * that only the matching chapter's comment is listed, then posts a second comment through the
 * popup. The second test covers the popup with no signed-in user and a post the server rejects.
 * CatalogueTestSupport.await polls for every result that arrives asynchronously.
 */
package com.tormevex.comment;

import com.tormevex.ebook.CatalogueTestSupport;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calmetra.etxtbook.wxapi.WXEntryActivity;
import com.tormevex.ebook.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stub.server.BookServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommentListActivityTest {

    @Before
    public void setUp() {
        BookServer.startForTests();
    }

    /**
     * Robolectric's application shadow records the last popup window shown, and this returns null
     * when none has been shown, which the second test relies on.
     */
    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void chapterCommentsListAndQuickDialogPostsOne() throws Exception {
        // A nanoTime value gives each run a chapter id with no comments left by earlier runs, so
        // the later count of 1 is not inflated; it must stay all digits because Long.valueOf
        // parses it.
        final String chapter = String.valueOf(System.nanoTime());
        CommentTestSupport.login();
        CommentTestSupport.post(chapter, "bookchapter", "第一章", "写得好");
        // "1" + chapter is a different target id, so this comment must not reach the first
        // chapter's list; the count of exactly 1 checks that the list filters by target.
        CommentTestSupport.post("1" + chapter, "bookchapter", "第二章", "another chapter");

        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        CommentForwardHelper.toCommentActivity(host, Long.valueOf(chapter), "第一章", "bookchapter");
        // The intent that toCommentActivity started from the host is used to build the real
        // CommentListActivity, so the screen receives the same extras the helper put in.
        Intent intent = shadowOf(host).getNextStartedActivity();
        CommentListActivity activity = Robolectric.buildActivity(CommentListActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.commentList);
        // The list fills asynchronously, so the count is polled rather than read once.
        CatalogueTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });

        activity.findViewById(R.id.commentBtn).performClick();
        PopupWindow popup = latestPopup();
        // The popup's views are looked up inside its content view, not in the activity.
        View content = popup.getContentView();
        // Empty text is not sent.
        content.findViewById(R.id.sendBtn).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        ((EditText) content.findViewById(R.id.commentEdit)).setText("第二条评论");
        content.findViewById(R.id.sendBtn).performClick();
        // Waiting for two rows covers both the post and the list's reload after it.
        CatalogueTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        });
        assertFalse(popup.isShowing());
        // Position 0 holds the comment just sent, so the list is expected newest first.
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("第二条评论", ((TextView) newest.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void dialogWithoutUserOpensLoginAndFailedPostStaysOpen() throws Exception {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        // A one-element array lets the anonymous listener count failures, because a captured local
        // must be effectively final.
        final int[] fails = new int[1];
        QuickAddCommentDialog.CommentListener listener = new QuickAddCommentDialog.CommentListener() {
            public void onSuccess() {
            }

            public void onFail() {
                fails[0]++;
            }
        };
        // With no user signed in, showShare is expected to show no popup, toast, start
        // WXEntryActivity and call onFail exactly once, as the four assertions below check.
        new QuickAddCommentDialog(host, "7", "bookchapter", "涂鸦", "http://upload.example/a.png", "请为涂鸦添加笔记", listener)
                .showShare(host.getWindow().getDecorView(), 0, 0, 0);
        assertNull(latestPopup());
        assertEquals("请先登录，再发表评论", ShadowToast.getTextOfLatestToast());
        assertEquals(WXEntryActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, fails[0]);

        // A reply to a comment the server does not have fails: the popup stays with the text.
        CommentTestSupport.login();
        // This constructor takes no listener, and the target "-1" names a comment the server
        // lacks, so the send fails.
        new QuickAddCommentDialog(host, "7", "bookchapter", "第一章", "-1", "回复某人:", "回复某人:")
                .showShare(host.getWindow().getDecorView(), 0, 0, 0);
        PopupWindow popup = latestPopup();
        ((EditText) popup.getContentView().findViewById(R.id.commentEdit)).setText("同意");
        popup.getContentView().findViewById(R.id.sendBtn).performClick();
        // The failure toast arrives asynchronously, so it is polled for.
        CatalogueTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return "发表失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(popup.isShowing());
    }
}
