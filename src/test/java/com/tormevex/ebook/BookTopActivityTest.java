/*
 * Checks the category screen that BookForwardHelper opens. The screen is built from the intent the
 * host activity recorded, its list waits for seven rows, and each row is inflated directly from
 * the adapter. Rows are a category header followed by rows of up to three books. The test then
 * taps a header and a book cell to check the intents for more-of-category and for book detail.
 */
package com.tormevex.ebook;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.tormevex.ebook.CatalogueTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookTopActivityTest {

    /**
     * Returns the cell's title text, or an empty string when the cell is not visible, so a padded
     * row joined with | reads like "A Winter Play||".
     */
    private static String text(View row, int cell) {
        View v = row.findViewById(cell);
        return v.getVisibility() == View.VISIBLE ? ((TextView) v.findViewById(R.id.title)).getText().toString() : "";
    }

    /** A header per category, then rows of three books, the last row padded with blank cells. */
    @Test
    public void headersThenRowsOfThree() throws Exception {
        startServer();
        Activity host = host();
        BookForwardHelper.toBookTopActivity(host);
        Activity top = follow(host);
        final ListView list = (ListView) top.findViewById(R.id.topicList);
        await(() -> list.getAdapter().getCount() == 7);
        ListAdapter a = list.getAdapter();

        // getView with a null convertView inflates a fresh row, so each check reads its own view.
        View head = a.getView(0, null, list);
        assertEquals("小说", ((TextView) head.findViewById(R.id.title)).getText().toString());
        View row = a.getView(1, null, list);
        assertEquals("The Time Machine|Star Garden|The Red Door",
                text(row, R.id.book1) + "|" + text(row, R.id.book2) + "|" + text(row, R.id.book3));
        row = a.getView(2, null, list);
        assertEquals("Fog Street|Silent Clock|", text(row, R.id.book1) + "|" + text(row, R.id.book2) + "|" + text(row, R.id.book3));
        // The padding cell is INVISIBLE rather than GONE, so it keeps its layout space in the row.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.book3).getVisibility());
        assertEquals("名著", ((TextView) a.getView(3, null, list).findViewById(R.id.title)).getText().toString());
        row = a.getView(4, null, list);
        assertEquals("A Winter Play||", text(row, R.id.book1) + "|" + text(row, R.id.book2) + "|" + text(row, R.id.book3));

        // The header's item view asks for more of that category, and the intent is read at once
        // with the type key, novel for the first header.
        head.findViewById(R.id.item).performClick();
        Intent more = shadowOf(top).getNextStartedActivity();
        assertEquals(QueryCategoryBookActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("novel", more.getStringExtra("type"));

        // A fresh row 1 is inflated so its second cell, Star Garden, can be clicked; the detail
        // screen is awaited rather than read at once.
        a.getView(1, null, list).findViewById(R.id.book2).performClick();
        Intent detail = awaitStarted(top);
        assertEquals(NewBookDetailNoUserActivity.class.getName(), detail.getComponent().getClassName());
    }
}
