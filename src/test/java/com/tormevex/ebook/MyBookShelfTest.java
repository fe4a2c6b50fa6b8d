/*
 * Tests the favourites shelf, in its activity form and its fragment form, against a freshly
 * obtained local store. setUp resets the store's singleton by reflection, seeds the index cache
 * with one other book and saves two favourites a few ms apart. The tests then read the grid's
 * adapter and tap items to get the detail intent. They long-press to open a delete dialog whose
 * buttons decide whether the store keeps the book, and watch the adapter for a change notice when
 * the fragment is given null.
 */
package com.tormevex.ebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.AbsListView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.tormevex.ebase.data.Book;
import com.tormevex.ebook.data.BookDataMan;
import com.tormevex.ebook.data.BooksList;
import com.tormevex.ebook.db.BookHSQLDataMan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import static com.tormevex.ebook.CatalogueTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyBookShelfTest {
    private BookHSQLDataMan db;

    @Before
    public void setUp() throws Exception {
        startServer();
        // Clears the singleton field so this test's db is obtained anew rather than reused from an
        // earlier test.
        ReflectionHelpers.setStaticField(BookHSQLDataMan.class, "dbDataManager", null);
        db = BookHSQLDataMan.getDbDataManager();
        // the cached index list is shown first and then replaced by the favourites
        BookDataMan.getBookDataMan().putCacheLastIndexBook(new Gson().fromJson(
                "{\"datas\":[{\"id\":104,\"title\":\"The Red Door\"}]}", BooksList.class));
        db.saveFavoriteBook(book(101, "The Time Machine"));
        // The 5 ms pause gives the two saves distinct times; A Winter Play, saved last, is item 0
        // in both grid tests.
        Thread.sleep(5);
        db.saveFavoriteBook(book(108, "A Winter Play"));
    }

    /**
     * Builds a Book through Gson with only id and title set; the title is pasted in unescaped, so
     * it must not contain quotes.
     */
    static Book book(long id, String title) {
        return new Gson().fromJson("{\"id\":" + id + ",\"title\":\"" + title + "\"}", Book.class);
    }

    static Book item(GridView grid, int i) {
        return (Book) grid.getAdapter().getItem(i);
    }

    /** Set once the list's adapter reports a change. */
    public static boolean[] watch(AbsListView list) {
        // A one-element array lets the anonymous observer set a flag the test reads back.
        final boolean[] told = new boolean[1];
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                told[0] = true;
            }
        });
        return told;
    }

    @Test
    public void myBookActivityListsTheFavouritesAndATapOpensTheDetail() throws Exception {
        Activity a = Robolectric.buildActivity(MyBookActivity.class).setup().get();
        GridView grid = (GridView) a.findViewById(R.id.topicList);
        // The count is checked right after setup, with no wait, so the favourites have already
        // replaced the cached index book.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("A Winter Play", item(grid, 0).getTitle());

        // The grid has no header, so position 0 is item 0.
        grid.performItemClick(null, 0, 0);
        Intent detail = awaitStarted(a);
        assertEquals(NewBookDetailNoUserActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("A Winter Play", ((Book) detail.getSerializableExtra("book")).getTitle());
    }

    @Test
    public void myBookFragmentDeletesOnlyAfterOk() throws Exception {
        MyBookFragment f = hostFragment(new MyBookFragment());
        GridView grid = (GridView) f.getView().findViewById(R.id.topicList);
        assertEquals(2, grid.getAdapter().getCount());

        // Position 1 is The Time Machine, book 101.
        grid.performItemClick(null, 1, 1);
        assertEquals("The Time Machine", ((Book) awaitStarted(f.getActivity()).getSerializableExtra("book")).getTitle());

        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Cancel comes first: the dialog closes once the looper runs, and book 101 stays in the
        // store.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(db.isExistBook(101));
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
        // OK deletes 101 from the store, and the grid drops to one item.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(db.isExistBook(101));
        assertEquals(1, grid.getAdapter().getCount());
    }

    /** A null list empties the shelf's grid and tells it. */
    @Test
    public void myBookFragmentEmptiesOnNull() {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        MyBookFragment f = new MyBookFragment(1);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        GridView grid = (GridView) f.getView().findViewById(R.id.topicList);
        // The observer is registered before refreshData, so the change notice it sends is caught.
        boolean[] told = watch(grid);
        f.refreshData(null);
        assertEquals(0, grid.getAdapter().getCount());
        assertTrue("the grid is told its rows went", told[0]);
    }
}
