/*
 * Runs the mall tabs against the server. BookNewMallFragment and BookMallFragment must show the
 * cached mall first and the server's mall after a refresh, then open a category list or a book's
 * detail. Both must empty their rows when given a null mall. Offline, a pull on any of three tabs
 * must stop its indicator without a request. With no cache, a tab must fetch the mall on its own
 * when shown.
 */
package com.tormevex.ebook;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tormevex.ebase.data.Book;
import com.tormevex.ebook.data.BookDataMan;
import com.tormevex.ebook.data.BookMall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.tormevex.ebook.CatalogueTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookMallFragmentTest {

    @Before
    public void setUp() {
        startServer();
    }

    /** Both mall tabs: the cached mall first, the server's on refresh; "more" and a book open their screens; a null mall empties the rows. */
    @Test
    public void mallTabsShowCacheThenServerAndOpenListAndDetail() throws Exception {
        // Both fragment classes pass the same checks; the cache is seeded again on each pass
        // because the previous pass's refresh replaced it with the server's three rows.
        for (Fragment f : new Fragment[]{new BookNewMallFragment(), new BookMallFragment()}) {
            // One row of type "old" with no books, so a count of 1 proves the first draw came from
            // cache, not the server.
            BookDataMan.getBookDataMan().putCacheBookMall(new Gson().fromJson(
                    "{\"datas\":[{\"type\":\"old\",\"showType\":\"旧\",\"bookIds\":[]}]}", BookMall.class));
            hostFragment(f);
            final ListView list = (ListView) f.getView().findViewById(R.id.topicList);
            assertEquals(1, list.getAdapter().getCount());

            ((SwipeRefreshLayout.OnRefreshListener) f).onRefresh();
            await(() -> list.getAdapter().getCount() == 3);
            assertEquals(3, BookDataMan.getBookDataMan().getCacheBookMall().getDatas().size());

            View row = list.getAdapter().getView(0, null, list);
            assertEquals("小说", ((TextView) row.findViewById(R.id.title)).getText().toString());
            LinearLayout books = (LinearLayout) row.findViewById(R.id.bookContainer);
            assertEquals(5, books.getChildCount());

            // Tapping a row's header opens the category list with the row's type and showType.
            row.findViewById(R.id.item).performClick();
            Intent more = shadowOf(f.getActivity()).getNextStartedActivity();
            assertEquals(QueryCategoryBookActivity.class.getName(), more.getComponent().getClassName());
            assertEquals("novel", more.getStringExtra("type"));
            assertEquals("小说", more.getStringExtra("showType"));

            // The book's detail is fetched first, so the started intent is awaited.
            books.getChildAt(0).performClick();
            Intent detail = awaitStarted(f.getActivity());
            assertEquals(NewBookDetailNoUserActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals(Long.valueOf(101), ((Book) detail.getSerializableExtra("book")).getId());

            // The flag turns true when the list is told its data changed.
            boolean[] told = MyBookShelfTest.watch(list);
            // refreshData is found by name through reflection, so each fragment class must declare
            // a public refreshData(List); a null argument must clear the rows.
            f.getClass().getMethod("refreshData", List.class).invoke(f, (Object) null);
            assertEquals(0, list.getAdapter().getCount());
            assertTrue("the list is told its rows went", told[0]);
        }
    }

    /** Offline, a pull on 书城, 书库 and 排行 sends nothing and its indicator stops. */
    @Test
    public void offlinePullStopsTheIndicator() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        for (Fragment f : new Fragment[]{new BookMallFragment(), new BookNewMallFragment(), new BookTopFragment()}) {
            hostFragment(f);
            SwipeRefreshLayout swipe = (SwipeRefreshLayout) f.getView().findViewById(R.id.swipe_container);
            // Refreshing is set first, so the check below shows that onRefresh itself stopped the
            // indicator.
            swipe.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) f).onRefresh();
            assertFalse(swipe.isRefreshing());
        }
        // Zero requests across all three tabs.
        assertEquals(0, apiCalls());
    }

    /** With no cache the tab pulls the mall from the server by itself. */
    @Test
    public void emptyCachePullsOnResume() throws Exception {
        // No mall is seeded here, so the three rows can only come from a fetch the fragment starts
        // on its own.
        BookMallFragment f = hostFragment(new BookMallFragment());
        final ListView list = (ListView) f.getView().findViewById(R.id.topicList);
        await(() -> list.getAdapter().getCount() == 3);
    }
}
