/*
 * Covers the book detail screen. openBookDetail fetches a book, caches it and starts
 * NewBookDetailNoUserActivity; the screen then shows the book's fields, and its category, catalog,
 * cover, shelf and read buttons start the right screens. Its comment button and pull to refresh
 * show new comments with a count, and a failed fetch opens nothing. setUp starts the server, drops
 * the shelf database singleton and deletes book_101.txt, so every test begins with no shelf entry
 * and no stored text for book 101.
 */
package com.tormevex.ebook;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tormevex.comment.Comment;
import com.tormevex.comment.CommentListActivity;
import com.tormevex.comment.CommentTestSupport;
import com.tormevex.ebase.data.Book;
import com.tormevex.ebook.data.BookDataMan;
import com.tormevex.ebook.db.BookHSQLDataMan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static com.tormevex.ebook.CatalogueTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookDetailActivityTest {

    @Before
    public void setUp() {
        startServer();
        // With the static instance null, the next getDbDataManager call builds a new one for the
        // current test's application.
        ReflectionHelpers.setStaticField(BookHSQLDataMan.class, "dbDataManager", null);
        // delete returns false when the file is absent, which is ignored.
        new File(BookDataMan.getFile("book_101.txt")).delete();
    }

    /**
     * Gson builds a Book with only its id set, e.g. {"id":101}; every other field comes from the
     * server when the screen opens it.
     */
    static Book book(long id) {
        return new Gson().fromJson("{\"id\":" + id + "}", Book.class);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void detailOpenedFromTheShelfShowsTheBookAndItsButtonsAct() throws Exception {
        FragmentActivity from = host();
        BookDetailActivity.openBookDetail(book(101), from);
        // The fetch is asynchronous, so the started intent is awaited.
        Intent intent = awaitStarted(from);
        assertEquals(NewBookDetailNoUserActivity.class.getName(), intent.getComponent().getClassName());
        // fetched and cached: the next open needs no request
        assertEquals("The Time Machine", BookDataMan.getBookDataMan().getCacheBook(101L).getTitle());
        clearCalls();
        // Book 101 is now cached, so this opener must start a screen without sending a request.
        NewBookDetailActivity.openBookDetail(book(101), from);
        assertNotNull(next(from));
        assertEquals(0, apiCalls());

        Activity a = Robolectric.buildActivity(NewBookDetailNoUserActivity.class, intent).setup().get();
        assertEquals("The Time Machine", text(a, R.id.titleText));
        assertEquals("Ann Weller", text(a, R.id.authorText));
        assertEquals("小说", text(a, R.id.mainCatagoryText));
        // The expected text holds two spaces between its parts, exactly as written.
        assertEquals("双语  中文", text(a, R.id.sizeText));
        assertEquals("3个章节", text(a, R.id.chapterNumText));
        assertEquals("一台能去未来的机器", text(a, R.id.descText));
        assertEquals("开始阅读", text(a, R.id.readBtn));

        a.findViewById(R.id.mainCatagoryText).performClick();
        Intent category = next(a);
        assertEquals(QueryCategoryBookActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("novel", category.getStringExtra("type"));
        assertEquals("小说", category.getStringExtra("showType"));

        a.findViewById(R.id.catalogBtn).performClick();
        Intent catalogue = next(a);
        assertEquals(BookCatelogActivity.class.getName(), catalogue.getComponent().getClassName());
        assertEquals(3, ((Book) catalogue.getSerializableExtra("book")).getChapters().size());

        a.findViewById(R.id.mainImage).performClick();
        Intent viewer = next(a);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("http://books.example/images/cover.png", viewer.getDataString());
        assertEquals("image/*", viewer.getType());

        // The save button toggles shelf membership: this click adds the book; the later click on
        // the rebuilt screen removes it.
        a.findViewById(R.id.saveBtn).performClick();
        assertEquals("已添加到书架", ShadowToast.getTextOfLatestToast());
        assertTrue(BookHSQLDataMan.getDbDataManager().isExistBook(101));

        a.findViewById(R.id.readBtn).performClick();
        Intent reader = awaitStarted(a);
        assertEquals(NewBookBrowserActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(Long.valueOf(101), ((Book) reader.getSerializableExtra("book")).getId());

        // a new screen (after a restart) keeps the shelf state; a reading position shows "继续阅读"
        BookDataMan.getBookDataMan().markBookPosition("101", 1, 0, 0);
        await(() -> BookDataMan.getBookDataMan().getBookInfo("101").getLastPos() == 1);
        // A new activity from the same intent reads shelf and position state afresh, as after a
        // restart.
        a = Robolectric.buildActivity(NewBookDetailNoUserActivity.class, intent).setup().get();
        assertEquals("从书架移除", text(a, R.id.saveBtn));
        assertEquals("继续阅读", text(a, R.id.readBtn));
        a.findViewById(R.id.saveBtn).performClick();
        assertEquals("已从书架中移除", ShadowToast.getTextOfLatestToast());
        assertEquals("加入书架", text(a, R.id.saveBtn));
        assertFalse(BookHSQLDataMan.getDbDataManager().isExistBook(101));
    }

    /** 书评 opens the book's comments; one written there shows after a pull, counted beside 书评. */
    @Test
    public void commentWrittenFromTheCommentButtonShowsAfterAPull() throws Exception {
        FragmentActivity from = host();
        BookDetailActivity.openBookDetail(book(102), from);
        NewBookDetailNoUserActivity a = Robolectric.buildActivity(NewBookDetailNoUserActivity.class, awaitStarted(from)).setup().get();
        ListView list = (ListView) a.findViewById(R.id.xListView);
        // The count text fills once the comments load, so waiting for it makes before count loaded
        // rows, not an empty list.
        await(() -> !text(a, R.id.bookCommentNumText).isEmpty());
        int before = rows(list);

        a.findViewById(R.id.commentBtn).performClick();
        Intent comments = next(a);
        assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("Star Garden", comments.getStringExtra("title"));
        CommentTestSupport.login();
        // Posting under the targetId and source extras the button passed ties the comment to this
        // book's thread.
        CommentTestSupport.post(comments.getStringExtra("targetId"), comments.getStringExtra("source"), "Star Garden", "好书");

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) a.findViewById(R.id.swipe_container);
        // Setting refreshing first means !isRefreshing can only become true when this refresh
        // ends.
        swipe.setRefreshing(true);
        a.onRefresh();
        await(() -> !swipe.isRefreshing());
        assertEquals(before + 1, rows(list));
        // The new comment is expected at position 1 of the list.
        assertEquals("好书", ((Comment) list.getItemAtPosition(1)).getContent());
        // The count shows in parentheses, e.g. before = 2 gives "(3)".
        assertEquals("(" + (before + 1) + ")", text(a, R.id.bookCommentNumText));
    }

    @Test
    public void failedFetchShowsTheToastAndOpensNothing() throws Exception {
        FragmentActivity from = host();
        // The server has no book 9999, so the fetch fails with a toast and nothing is started.
        BookDetailActivity.openBookDetail(book(9999), from);
        await(() -> "加载文章失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(next(from));
    }
}
