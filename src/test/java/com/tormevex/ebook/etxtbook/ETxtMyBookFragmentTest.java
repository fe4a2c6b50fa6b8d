/*
 * Robolectric tests for the favourite-book shelf fragment, checked through both its ListView and
 * the rows stored by BookHSQLDataMan. setUp calls startServer and rebuilds the database singleton,
 * so each test starts from an empty shelf. The first test covers a first run that fills the shelf
 * with three books, a tap that opens the detail screen, and three deletes confirmed through a
 * dialog. The second shows that a shelf which already holds a book is left alone. clearCalls must
 * run right before the hosting whose calls apiCalls counts.
 */
package com.tormevex.ebook.etxtbook;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.google.gson.Gson;
import com.tormevex.ebase.data.Book;
import com.tormevex.ebook.NewBookDetailNoUserActivity;
import com.tormevex.ebook.R;
import com.tormevex.ebook.data.BookDataMan;
import com.tormevex.ebook.db.BookHSQLDataMan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import static com.tormevex.ebook.CatalogueTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ETxtMyBookFragmentTest {
    private BookHSQLDataMan db;

    @Before
    public void setUp() {
        startServer();
        // Nulling the static singleton field means the getDbDataManager call below does not hand
        // back the instance an earlier test used.
        ReflectionHelpers.setStaticField(BookHSQLDataMan.class, "dbDataManager", null);
        db = BookHSQLDataMan.getDbDataManager();
    }

    /**
     * The fragment's view must already exist; before that, getView returns null and this throws.
     */
    static ListView list(ETxtMyBookFragment f) {
        return (ListView) f.getView().findViewById(R.id.topicList);
    }

    @Test
    public void firstRunSeedsTheDefaultShelfOnceThenTapOpensAndLongPressDeletes() throws Exception {
        final ETxtMyBookFragment f = hostFragment(new ETxtMyBookFragment());
        // The count is polled because seeding finishes after hosting returns; only then are the
        // database size and the first-run flag checked.
        await(() -> list(f).getAdapter().getCount() == 3);
        assertEquals(3, db.listFavorBookSize());
        // The flag reads false once seeding has run; the second test shows it stays true when
        // seeding is skipped.
        assertFalse(BookDataMan.getBookDataMan().isFirstDefaultShelf());

        ListView list = list(f);
        Book first = (Book) list.getAdapter().getItem(0);
        // Row 0 must start NewBookDetailNoUserActivity with the tapped Book under the "book"
        // extra; only the ids are compared.
        list.performItemClick(null, 0, 0);
        Intent detail = awaitStarted(f.getActivity());
        assertEquals(NewBookDetailNoUserActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(first.getId(), ((Book) detail.getSerializableExtra("book")).getId());

        // Each pass long-presses row 0, confirms with the positive button and idles the main
        // looper so the removal reaches the adapter and the database; three passes empty the
        // shelf.
        for (int i = 0; i < 3; i++) {
            list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, db.listFavorBookSize());

        // emptied by the user: the default shelf is not seeded again
        clearCalls();
        // The count of zero after clearCalls proves this second hosting made no calls at all.
        ETxtMyBookFragment again = hostFragment(new ETxtMyBookFragment());
        assertEquals(0, apiCalls());
        assertEquals(0, list(again).getAdapter().getCount());
    }

    @Test
    public void aShelfWithBooksIsNotSeeded() throws Exception {
        // One favourite parsed from JSON is saved first, so the shelf is not empty when the
        // fragment starts.
        db.saveFavoriteBook(new Gson().fromJson("{\"id\":104,\"title\":\"The Red Door\"}", Book.class));
        clearCalls();
        ETxtMyBookFragment f = hostFragment(new ETxtMyBookFragment());
        assertEquals(0, apiCalls());
        assertEquals(1, list(f).getAdapter().getCount());
        assertTrue(BookDataMan.getBookDataMan().isFirstDefaultShelf());
    }
}
