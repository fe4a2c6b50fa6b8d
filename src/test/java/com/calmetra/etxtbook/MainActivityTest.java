/*
 * Starts the launcher against the book server and checks its tabs. It checks the first tab's title
 * and that its list fills from the server, and it checks which activities the two entry buttons
 * start. It also checks that favourites saved while one tab is shown are what a neighbouring tab's
 * grid shows afterwards.
 */
package com.calmetra.etxtbook;

import android.content.ComponentName;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;

import com.tormevex.ebook.BookNewMallActivity;
import com.tormevex.ebook.BookTopActivity;
import com.tormevex.ebook.CatalogueTestSupport;
import com.tormevex.ebook.MyBookFragment;
import com.tormevex.ebook.db.BookHSQLDataMan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stub.server.BookServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsTabsAndFillsTheFirstFromTheServer() throws Exception {
        BookServer.startForTests();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals("书城", pager.getAdapter().getPageTitle(0));
        // The pager adds pages and the list fills only after a server answer, so both the child
        // count and the adapter count are polled.
        CatalogueTestSupport.await(() -> pager.getChildCount() > 0
                && ((ListView) pager.getChildAt(0).findViewById(R.id.topicList)).getAdapter().getCount() > 0);

        activity.findViewById(R.id.entryTop).performClick();
        // getNextStartedActivity pops the recorded intent, so the check after the second click
        // sees only that click's intent.
        assertEquals(new ComponentName(activity, BookTopActivity.class),
                shadowOf(activity).getNextStartedActivity().getComponent());
        activity.findViewById(R.id.entryNewMall).performClick();
        assertEquals(new ComponentName(activity, BookNewMallActivity.class),
                shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void aSelectedTabReloadsWhatItsNeighbourSaved() throws Exception {
        BookServer.startForTests();
        // The static manager is cleared so that a manager left in the JVM by an earlier test is
        // not reused for the counts below.
        ReflectionHelpers.setStaticField(BookHSQLDataMan.class, "dbDataManager", null);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Showing page 4 saves three favourite books in the background, and the wait ends once the
        // database holds them.
        pager.setCurrentItem(4);
        CatalogueTestSupport.await(() -> BookHSQLDataMan.getDbDataManager().listFavorBookSize() == 3);
        pager.setCurrentItem(3);
        // Every MyBookFragment the manager holds must show all three saved books in its grid.
        for (Fragment tab : activity.getSupportFragmentManager().getFragments()) {
            if (tab instanceof MyBookFragment) {
                assertEquals(3, ((GridView) tab.getView().findViewById(R.id.topicList)).getAdapter().getCount());
            }
        }
    }
}
