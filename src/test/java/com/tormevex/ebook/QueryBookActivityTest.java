/*
 * Robolectric tests drive the book search screen against the stub server that CatalogueTestSupport
 * starts. Each test opens the screen from a host activity, follows the started intent and waits
 * for the hot words before typing, tapping and paging. Search history lives in the HistoryDataMan
 * singleton, so a second open in the same test sees the keyword that the first search saved.
 */
package com.tormevex.ebook;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.tormevex.ebook.data.HistoryDataMan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.tormevex.ebook.CatalogueTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QueryBookActivityTest {
    private Activity host;

    @Before
    public void setUp() {
        // The server must be up before the host forwards anywhere, because opening the search
        // screen fetches the hot words at once.
        startServer();
        host = host();
    }

    private Activity open() throws Exception {
        BookForwardHelper.toQueryBookActivity(host);
        Activity a = follow(host);
        final GridView hot = (GridView) a.findViewById(R.id.hotwordGrid);
        // Returning only after the hot word grid holds its three items means later taps on the
        // grid find those items, and the request counter already includes that first load.
        await(() -> hot.getAdapter().getCount() == 3);
        return a;
    }

    private static void tap(android.widget.AdapterView<?> v, int position) {
        // performItemClick needs a row view, so the adapter builds a fresh one for that position,
        // as a real tap would supply.
        v.performItemClick(v.getAdapter().getView(position, null, v), position, 0);
    }

    /** A keyword's results page by page, the keyword kept in history, history and hot words search. */
    @Test
    public void searchPagesHistoryAndHotWords() throws Exception {
        Activity a = open();
        ((EditText) a.findViewById(R.id.queryText)).setText("st");
        a.findViewById(R.id.queryBtn).performClick();
        final ListView list = (ListView) a.findViewById(R.id.xListView);
        // For "st" the first page gives five rows, a load-more adds one, and the next load-more
        // brings nothing, which hides the load-more footer and leaves six rows.
        await(() -> rows(list) == 5);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tipPanel).getVisibility());
        loadMore(list);
        await(() -> rows(list) == 6);
        loadMore(list);
        await(() -> !loadMoreShown(list));
        assertEquals(6, rows(list));

        // Opening the screen again reads the saved history, newest first, so the keyword searched
        // above is at position 0.
        Activity again = open();
        ListView history = (ListView) again.findViewById(R.id.historyList);
        assertEquals("st", history.getAdapter().getItem(0));
        final ListView list2 = (ListView) again.findViewById(R.id.xListView);
        tap(history, 0);
        await(() -> rows(list2) == 5);

        // The hot word at position 2 fills the query box with "Moon" and searches it, giving two
        // rows and making it the newest history entry.
        tap((GridView) again.findViewById(R.id.hotwordGrid), 2);
        assertEquals("Moon", ((EditText) again.findViewById(R.id.queryText)).getText().toString());
        await(() -> rows(list2) == 2);
        assertEquals("Moon", HistoryDataMan.getHistoryDataMan().listHistoryQueryKeyword().get(0));
    }

    /** A keyword shorter than two characters after trimming only shows the toast. */
    @Test
    public void tooShortKeywordSendsNothing() throws Exception {
        Activity a = open();
        // Zeroing the counter after the hot-word load leaves only calls made by the button to be
        // counted.
        clearCalls();
        ((EditText) a.findViewById(R.id.queryText)).setText(" a ");
        a.findViewById(R.id.queryBtn).performClick();
        assertEquals("请输入搜索关键值", ShadowToast.getTextOfLatestToast());
        assertEquals(0, apiCalls());
        assertEquals(View.GONE, a.findViewById(R.id.xListView).getVisibility());
        assertTrue(HistoryDataMan.getHistoryDataMan().listHistoryQueryKeyword().isEmpty());
    }
}
