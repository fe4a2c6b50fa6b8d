/*
 * Loads book 108 from the server through BookDataMan and opens BookCatelogActivity with it. Checks
 * the title and chapter list, then taps the second chapter twice. The first tap must fetch the
 * chapter text and open NewBookBrowserActivity on it; the second must reuse the cached text
 * without a request.
 */
package com.tormevex.ebook;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.ebase.data.Book;
import com.tormevex.ebase.data.BookChapter;
import com.tormevex.ebook.data.BookData;
import com.tormevex.ebook.data.BookDataMan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.tormevex.ebook.CatalogueTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookCatelogActivityTest {

    @Test
    public void listsEveryChapterAndATapReadsThatChapterCachedTextFirst() throws Exception {
        startServer();
        final BookDataMan man = BookDataMan.getBookDataMan();
        // Clearing the cache makes the first tap a real fetch; with text already cached, apiCalls
        // would be 0 and the first check would fail.
        man.deleteCache();
        final Book[] book = new Book[1];
        man.pullBookByBookId(108L, new HttpModuleHandleListener() {
            // A failed pull leaves book[0] null, so the failure shows up in the await below.
            public void onFail(Object o, String e) {
            }

            public void onComplete(Object o, Object data) {
                book[0] = ((BookData) data).getDatas();
            }
        });
        await(() -> book[0] != null);

        Intent intent = new Intent().putExtra("book", book[0]);
        Activity a = Robolectric.buildActivity(BookCatelogActivity.class, intent).setup().get();
        assertEquals("A Winter Play", ((TextView) a.findViewById(R.id.titleText)).getText().toString());
        ListView list = (ListView) a.findViewById(R.id.chapterList);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Act One", list.getAdapter().getItem(0));
        assertEquals("Act Two", list.getAdapter().getItem(1));

        // not cached: fetched, then the reader opens on that chapter with its text
        clearCalls();
        // Position 1 is "Act Two", the second chapter.
        list.performItemClick(null, 1, 1);
        Intent reader = awaitStarted(a);
        assertEquals(NewBookBrowserActivity.class.getName(), reader.getComponent().getClassName());
        BookChapter chapter = (BookChapter) reader.getSerializableExtra("chapter");
        assertEquals(Long.valueOf(10802), chapter.getChapter());
        assertFalse(chapter.getContent().isEmpty());
        // Exactly one request: the chapter text.
        assertEquals(1, apiCalls());
        // Opening a chapter also records 1 as the book's last position, written asynchronously,
        // hence the wait.
        await(() -> man.getBookInfo("108").getLastPos() == 1);

        // cached now: opens at once, without a request
        clearCalls();
        list.performItemClick(null, 1, 1);
        // From cache the reader starts at once, so the started intent is read directly instead of
        // awaited.
        reader = shadowOf(a).getNextStartedActivity();
        assertEquals(chapter.getContent(), ((BookChapter) reader.getSerializableExtra("chapter")).getContent());
        assertEquals(0, apiCalls());
    }
}
