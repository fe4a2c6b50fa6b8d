/*
 * Checks the category grid: BookForwardHelper opens BookCategoryActivity, which loads categories
 * from the server and lays them out under their headers in rows of three. BookNewMallActivity must
 * then show the same grid from the shared cache, with no request. cells turns a grid into one
 * string, so a single equality checks the whole layout.
 */
package com.tormevex.ebook;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.tormevex.ebook.CatalogueTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookCategoryActivityTest {

    /**
     * Each cell becomes its title text, or "_" when the title is not visible, followed by "/"
     * after every third cell (i % 3 == 2) and a space otherwise. For example, "小说" followed by two
     * hidden cells gives "小说 _ _/".
     */
    private static String cells(GridView grid) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            TextView t = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.title);
            s.append(t.getVisibility() == View.VISIBLE ? t.getText() : "_").append(i % 3 == 2 ? "/" : " ");
        }
        return s.toString();
    }

    /** Categories under their headers, padded to three columns, cached; a category opens its list. */
    @Test
    public void groupedPaddedCachedAndOpenList() throws Exception {
        startServer();
        Activity host = host();
        BookForwardHelper.toBookCategoryActivity(host);
        Activity categories = follow(host);
        final GridView grid = (GridView) categories.findViewById(R.id.topicList);
        await(() -> grid.getAdapter().getCount() > 0);
        // Sixteen cells; the last has index 15 and 15 % 3 is 0, so the string ends with a space,
        // not "/".
        String expected = "小说 _ _/科幻 悬疑 _/名著 _ _/戏剧 _ _/童书 _ _/童话 ";
        assertEquals(expected, cells(grid));

        // BookNewMallActivity shares the cache, so it shows the same grid without asking the server.
        clearCalls();
        Activity newMall = Robolectric.buildActivity(BookNewMallActivity.class).setup().get();
        GridView grid2 = (GridView) newMall.findViewById(R.id.topicList);
        assertEquals(expected, cells(grid2));
        assertEquals(0, apiCalls());

        // Cell 4 is "悬疑" in the expected string (0 "小说", 1 and 2 padding, 3 "科幻", 4 "悬疑"), so its
        // extras must be "mystery" and "悬疑".
        grid2.getAdapter().getView(4, null, grid2).findViewById(R.id.title).performClick();
        Intent list = shadowOf(newMall).getNextStartedActivity();
        assertEquals(QuerySimpleCategoryBookActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("mystery", list.getStringExtra("type"));
        assertEquals("悬疑", list.getStringExtra("showType"));
    }
}
