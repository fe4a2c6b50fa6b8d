package com.calmetra.etxtbook;

import android.content.ComponentName;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.tormevex.ebook.BookNewMallActivity;
import com.tormevex.ebook.BookTopActivity;
import com.tormevex.ebook.CatalogueTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        CatalogueTestSupport.await(() -> pager.getChildCount() > 0
                && ((ListView) pager.getChildAt(0).findViewById(R.id.topicList)).getAdapter().getCount() > 0);

        activity.findViewById(R.id.entryTop).performClick();
        assertEquals(new ComponentName(activity, BookTopActivity.class),
                shadowOf(activity).getNextStartedActivity().getComponent());
        activity.findViewById(R.id.entryNewMall).performClick();
        assertEquals(new ComponentName(activity, BookNewMallActivity.class),
                shadowOf(activity).getNextStartedActivity().getComponent());
    }
}
