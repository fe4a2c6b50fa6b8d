/*
 * Checks the load-more footer of EListView. A tap calls onLoadMore only when pull-load is on and
 * no load is running, and stopLoadMore ends the running load so that the next tap loads again.
 */
package com.tormevex.base.view;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EListViewTest {

    /**
     * This is a field rather than a local because the anonymous listener must change it.
     */
    private int loads;

    @Test
    public void footerLoadsMoreOncePerLoadAndOnlyWhenEnabled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EListView list = new EListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
        list.setXListViewListener(new EListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                loads++;
            }
        });
        // Header row first, then the adapter's rows, then the footer.
        assertEquals(4, list.getCount());
        assertEquals("a", list.getItemAtPosition(1));
        // The footer is the last row, at position 3, after the header and the two items.
        View footer = list.getAdapter().getView(3, null, list);

        footer.performClick();
        assertEquals("footer hidden while load-more is off", 0, loads);

        list.setPullLoadEnable(true);
        footer.performClick();
        footer.performClick();
        assertEquals("a second tap while loading asks nothing", 1, loads);

        list.stopLoadMore();
        footer.performClick();
        assertEquals(2, loads);
    }
}
