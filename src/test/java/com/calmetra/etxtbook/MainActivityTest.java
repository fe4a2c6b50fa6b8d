package com.calmetra.etxtbook;

import android.content.ComponentName;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.tormevex.ebook.BookNewMallActivity;
import com.tormevex.ebook.BookTopActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.BookServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsTabsAndFillsTheFirstFromTheServer() throws Exception {
        BookServer.startForTests();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals("书城", pager.getAdapter().getPageTitle(0));
        ListView list = null;
        for (int i = 0; i < 100 && (list == null || list.getAdapter().getCount() == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            list = (ListView) pager.getChildAt(0).findViewById(R.id.topicList);
        }
        assertTrue(list.getAdapter().getCount() > 0);

        activity.findViewById(R.id.entryTop).performClick();
        assertEquals(new ComponentName(activity, BookTopActivity.class),
                shadowOf(activity).getNextStartedActivity().getComponent());
        activity.findViewById(R.id.entryNewMall).performClick();
        assertEquals(new ComponentName(activity, BookNewMallActivity.class),
                shadowOf(activity).getNextStartedActivity().getComponent());
    }
}
