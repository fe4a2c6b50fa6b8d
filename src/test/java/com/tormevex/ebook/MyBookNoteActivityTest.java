/*
 * Tests the logged-in user's note list against the BookServer. Notes are posted through
 * CommentTestSupport before the activity is built. The list is then paged by tapping the load-more
 * footer, opened with item clicks and trimmed with a long click and the dialog's OK button. Counts
 * are read from the activity's mAdapter, and each wait also requires mSwipeLayout to stop
 * refreshing, so no test asserts mid-load. The like test toggles a row's icon and polls the server
 * until its count matches.
 */
package com.tormevex.ebook;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.comment.Comment;
import com.tormevex.comment.CommentDataMan;
import com.tormevex.comment.CommentDetailActivity;
import com.tormevex.comment.CommentTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import stub.server.BookServer;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyBookNoteActivityTest {
    /**
     * Set by start, which each test calls only after its notes are posted, so the first load
     * already sees them.
     */
    private MyBookNoteActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        BookServer.startForTests();
    }

    private void start() throws Exception {
        activity = Robolectric.buildActivity(MyBookNoteActivity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.topicList);
    }

    private void awaitCount(final int n) throws Exception {
        CatalogueTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                // A matching count alone is not enough: the refresh indicator must also be off, so
                // that the load producing the rows has finished.
                return activity.mAdapter.getCount() == n && !activity.mSwipeLayout.isRefreshing();
            }
        });
    }

    /** The load-more footer of the EListView, its last row. */
    private View footer() {
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    private void click(int index) {
        // Positions are shifted by one because the list's header sits at position 0, so click(1)
        // taps adapter index 1.
        list.performItemClick(null, index + 1, 0);
    }

    @Test
    public void notesPageByPageDeleteAndOpen() throws Exception {
        CommentTestSupport.login();
        for (int i = 0; i < 20; i++) {
            // Twenty chapter notes plus one book review make 21, one more than the 20 the first
            // load shows.
            CommentTestSupport.post("10101", "bookchapter", "第一章", "笔记" + i);
        }
        CommentTestSupport.post("101", "book", "The Time Machine", "书评");
        start();
        awaitCount(20);
        // The review, posted last, is at index 0, so the list runs newest first.
        assertEquals("书评", activity.mAdapter.getItem(0).getContent());

        // The second page brings the one remaining note, and the third request comes back empty,
        // so the count stays at 21.
        footer().performClick();
        awaitCount(21);
        footer().performClick();
        awaitCount(21);
        // The empty page turned load-more off: the footer text is hidden.
        assertEquals(View.GONE, ((android.view.ViewGroup) footer()).getChildAt(0).getVisibility());

        // Adapter index 1 must be the id the detail intent carries; with newest first that is the
        // last chapter note, 笔记19, which the detail's single row confirms.
        click(1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(activity.mAdapter.getItem(1).getId().longValue(), detail.getLongExtra("id", 0));
        final ListView shown = (ListView) Robolectric.buildActivity(CommentDetailActivity.class, detail).setup().get().findViewById(R.id.commentList);
        CatalogueTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return shown.getAdapter().getCount() == 1;
            }
        });
        assertEquals("笔记19", ((Comment) shown.getAdapter().getItem(0)).getContent());
        // Index 0 is the book review, which opens the book detail screen instead; peek lets the
        // wait look without consuming the intent.
        click(0);
        CatalogueTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                Intent i = shadowOf(activity).peekNextStartedActivity();
                return i != null && i.getComponent().getClassName().equals(NewBookDetailNoUserActivity.class.getName());
            }
        });

        Comment deleted = activity.mAdapter.getItem(2);
        AdapterView.OnItemLongClickListener longClick = list.getOnItemLongClickListener();
        // Position 3 is adapter index 2 after the header shift; the listener returns true and
        // shows a confirm dialog.
        assertTrue(longClick.onItemLongClick(list, null, 3, 0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        CatalogueTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                // After the delete the list reloads from its start; from reaching 20 and the
                // refresh stopping mark that the first page has come back.
                return activity.from == 20 && !activity.mSwipeLayout.isRefreshing();
            }
        });
        // 21 notes minus the deleted one leave 20, one page, and none of them may carry the
        // deleted id.
        assertEquals(20, activity.mAdapter.getCount());
        for (int i = 0; i < 20; i++) {
            assertNotEquals(deleted.getId(), activity.mAdapter.getItem(i).getId());
        }
    }

    /** A delete after the end was reached starts from the first note, and load-more reaches the rest again. */
    @Test
    public void deleteAfterTheEndTurnsLoadMoreBackOn() throws Exception {
        CommentTestSupport.login();
        for (int i = 0; i < 22; i++) {
            CommentTestSupport.post("10101", "bookchapter", "第一章", "笔记" + i);
        }
        start();
        awaitCount(20);
        footer().performClick();
        // The 22 notes come as 20 on the first page and 2 on the second.
        awaitCount(22);
        footer().performClick();
        // The third, empty page hides the footer text; the check polls because that fetch is
        // asynchronous.
        CatalogueTestSupport.await(() -> !CatalogueTestSupport.loadMoreShown(list));

        // Position 1 deletes adapter index 0, leaving 21 notes on the server while the reload
        // shows only the first 20.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        CatalogueTestSupport.await(() -> activity.from == 20 && !activity.mSwipeLayout.isRefreshing());
        footer().performClick();
        // Load-more works again and brings the 21st note, so the delete turned paging back on.
        awaitCount(21);
    }

    @Test
    public void likeCountsUpAndDownOnServer() throws Exception {
        CommentTestSupport.login();
        // A single note, so the list has exactly one row to inflate.
        final Comment note = CommentTestSupport.post("10102", "bookchapter", "第二章", "喜欢这一段");
        start();
        awaitCount(1);
        View row = activity.mAdapter.getView(0, null, list);
        ImageView zan = (ImageView) row.findViewById(R.id.zanImage);
        TextView count = (TextView) row.findViewById(R.id.zanText);

        zan.performClick();
        // The count and the icon change on the tap itself, before any server reply; awaitServerUps
        // then checks the server's side.
        assertEquals("1", count.getText().toString());
        assertEquals(R.drawable.ebook_zan, shadowOf(zan.getDrawable()).getCreatedFromResId());
        awaitServerUps(note, 1);

        // A second tap takes the like back, from 1 to 0, with the blurred icon.
        zan.performClick();
        assertEquals("0", count.getText().toString());
        assertEquals(R.drawable.ebook_zan_blur, shadowOf(zan.getDrawable()).getCreatedFromResId());
        awaitServerUps(note, 0);
    }

    /** Asks the server for the like count of the note until it equals expected. */
    private void awaitServerUps(final Comment note, final int expected) throws Exception {
        // got[0] holds the state of one poll: null means ask, the string asking means a reply is
        // pending, and any other value is the server's count for the note.
        final Object[] got = {null};
        CatalogueTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                // Only one request is sent and marked pending, so the repeated passes of await do
                // not flood the server.
                if (got[0] == null) {
                    got[0] = "asking";
                    CommentDataMan.getCommentDataMan().pullCommentUps(Arrays.asList(note), new HttpModuleHandleListener() {
                        public void onFail(Object req, String errMsg) {
                            // A failed request resets to null so that the next pass asks again.
                            got[0] = null;
                        }

                        public void onComplete(Object req, Object result) {
                            // The result map is keyed by the note id as a string.
                            got[0] = ((Map) result).get(String.valueOf(note.getId()));
                        }
                    });
                } else if (got[0].equals(expected)) {
                    return true;
                } else if (got[0] instanceof Integer) {
                    // A count other than the expected one is dropped so that the next pass asks
                    // again, for example a reply of 1 while 0 is wanted.
                    got[0] = null;
                }
                return false;
            }
        });
    }
}
