/*
 * Tests the category book lists, each opened through a BookForwardHelper call on a host activity.
 * A list shows the given display title in its banner, loads page one on open, and appends the next
 * page on each load-more until a page comes back empty, after which load-more is off. apiCalls and
 * clearCalls count the requests each step sends. serverDown and startServer make a single page
 * request fail and then succeed.
 */
package com.tormevex.ebook;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.ebase.data.Book;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.tormevex.ebook.CatalogueTestSupport.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class QueryCategoryBookActivityTest {
    private Activity host;

    @Before
    public void setUp() {
        startServer();
        host = host();
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.bannerTitle)).getText().toString();
    }

    /** First page on open, the next on load-more, and load-more off after an empty page. */
    @Test
    public void categoryListPagesUntilEmpty() throws Exception {
        BookForwardHelper.toQueryCategoryBookActivity(host, "novel", "小说");
        Activity a = follow(host);
        assertEquals("小说", title(a));
        final ListView list = (ListView) a.findViewById(R.id.xListView);
        // Page 0 of "novel" holds five books and page 1 holds two more, so the list grows to
        // seven.
        await(() -> rows(list) == 5);
        loadMore(list);
        await(() -> rows(list) == 7);
        assertEquals("The Last Key", ((Book) list.getItemAtPosition(7)).getTitle());
        loadMore(list);
        await(() -> !loadMoreShown(list));
        assertEquals(7, rows(list));
        // The three calls are page 0 on open, page 1, and the empty page 2 that switched load-more
        // off.
        assertEquals(3, apiCalls());

        clearCalls();
        // Load-more is off after the empty page, so this try sends nothing.
        loadMore(list);
        assertEquals(0, apiCalls());
    }

    /** A load-more that failed asks for the same page again on the next try. */
    @Test
    public void failedLoadMoreAsksForThatPageAgain() throws Exception {
        BookForwardHelper.toQueryCategoryBookActivity(host, "novel", "小说");
        final ListView list = (ListView) follow(host).findViewById(R.id.xListView);
        await(() -> rows(list) == 5);
        clearCalls();
        // With the server down the load-more request still goes out, which is counted as one call,
        // but its answer is a failure.
        serverDown();
        loadMore(list);
        assertEquals(1, apiCalls());
        await(() -> true);
        startServer();
        loadMore(list);
        // The retry asks for page 1 again rather than page 2, so the list reaches seven rows and
        // skips no page.
        await(() -> rows(list) == 7);
    }

    /** The simple-category lists: title from showType, or from type when showType is missing. */
    @Test
    public void simpleCategoryListsShowTheirFirstPage() throws Exception {
        // With a null showType the banner falls back to the type itself.
        BookForwardHelper.toQuerySimpleCategoryBookActivity(host, "mystery", null);
        Activity simple = follow(host);
        assertEquals("mystery", title(simple));
        final ListView list = (ListView) simple.findViewById(R.id.xListView);
        await(() -> rows(list) == 3);

        // The txt variant serves its own list for the same type, which holds one book.
        BookForwardHelper.toETxtQuerySimpleCategoryBookActivity(host, "mystery", "悬疑");
        Activity txt = follow(host);
        assertEquals("悬疑", title(txt));
        final ListView txtList = (ListView) txt.findViewById(R.id.xListView);
        await(() -> rows(txtList) == 1);
        assertEquals("The Last Key", ((Book) txtList.getItemAtPosition(1)).getTitle());
    }

    /** A blank type sends no request, neither on open nor on load-more. */
    @Test
    public void blankTypeSendsNothing() throws Exception {
        clearCalls();
        // A type of only a space counts as blank: neither opening nor load-more sends a request,
        // and the list stays empty.
        BookForwardHelper.toQueryCategoryBookActivity(host, " ", "小说");
        Activity a = follow(host);
        ListView list = (ListView) a.findViewById(R.id.xListView);
        loadMore(list);
        assertEquals(0, apiCalls());
        assertEquals(0, rows(list));
    }
}
