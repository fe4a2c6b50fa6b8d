/*
 * Tests the shelf fragment, whose grid joins online favourites from BookHSQLDataMan with local
 * books from HSQLDataMan, listed online first and then local books newest first. A tap opens the
 * reader that fits the book's kind, and a confirmed long press deletes from that book's own store.
 * setUp clears all three singletons so each test gets stores bound to its own application. An
 * empty shelf fills itself with default books from the server.
 */
package com.tormevex.ebook.edushu;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tormevex.ebase.data.Book;
import com.tormevex.ebook.MyBookShelfTest;
import com.tormevex.ebook.NewBookBrowserActivity;
import com.tormevex.ebook.R;
import com.tormevex.ebook.db.BookHSQLDataMan;
import com.tormevex.ebook.localbook.LoadLocalBookActivity;
import com.tormevex.ebook.localbook.LocalBookBrowserActivity;
import com.tormevex.ebook.localbook.data.HSQLDataMan;
import com.tormevex.ebook.localbook.data.LocalBook;
import com.tormevex.ebook.localbook.data.LocalBookMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import static com.tormevex.ebook.CatalogueTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookFavorIndexFragmentTest {

    @Before
    public void setUp() {
        startServer();
        ReflectionHelpers.setStaticField(BookHSQLDataMan.class, "dbDataManager", null);
        ReflectionHelpers.setStaticField(HSQLDataMan.class, "dbDataManager", null);
        ReflectionHelpers.setStaticField(LocalBookMgr.class, "localBookMgr", null);
    }

    static GridView grid(BookFavorIndexFragment f) {
        return (GridView) f.getView().findViewById(R.id.topicList);
    }

    static void deleteAt(GridView grid, int position) {
        // The long-click listener is called directly, the positive button confirms the delete, and
        // idling the looper lets the grid refresh afterwards.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onlineThenLocalBooksEachReadInItsReaderAndDeletedFromItsStore() throws Exception {
        BookHSQLDataMan.getDbDataManager().saveFavoriteBook(new Gson().fromJson("{\"id\":101,\"title\":\"The Time Machine\"}", Book.class));
        File cover = File.createTempFile("cover", ".png");
        // Notes gets a real 4 by 6 PNG as its cover, while Diary has none.
        Bitmap.createBitmap(4, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(cover));
        HSQLDataMan local = HSQLDataMan.getDbDataManager();
        local.saveLocalBook(new LocalBook("Notes", "/sdcard/notes.txt", cover.getPath(), "txt"));
        // The pause makes Diary the newer local book, so it is listed before Notes.
        Thread.sleep(5);
        local.saveLocalBook(new LocalBook("Diary", "/sdcard/diary.txt", null, "txt"));

        BookFavorIndexFragment f = hostFragment(new BookFavorIndexFragment());
        GridView grid = grid(f);
        assertEquals(3, grid.getAdapter().getCount());
        String[] titles = {"The Time Machine", "Diary", "Notes"};
        // The order is the online book, Diary, then Notes. Diary without a cover shows a
        // GradientDrawable and Notes shows its cover as a BitmapDrawable; the online row's image
        // is not checked.
        for (int i = 0; i < 3; i++) {
            View row = grid.getAdapter().getView(i, null, grid);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.title)).getText().toString());
            if (i > 0) {
                Class<?> image = i == 1 ? GradientDrawable.class : BitmapDrawable.class;
                assertTrue(image.isInstance(((ImageView) row.findViewById(R.id.mainimage)).getDrawable()));
            }
        }

        // The online book opens NewBookBrowserActivity with the Book passed as the serializable
        // "book" extra; that start is waited for.
        grid.performItemClick(null, 0, 0);
        Intent reader = awaitStarted(f.getActivity());
        assertEquals(NewBookBrowserActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(Long.valueOf(101), ((Book) reader.getSerializableExtra("book")).getId());
        // Position 2 is Notes, whose reader gets the file path as "path".
        grid.performItemClick(null, 2, 2);
        Intent localReader = shadowOf(f.getActivity()).getNextStartedActivity();
        assertEquals(LocalBookBrowserActivity.class.getName(), localReader.getComponent().getClassName());
        assertEquals("/sdcard/notes.txt", localReader.getStringExtra("path"));

        // Deleting Diary at position 1 removes it from the local store only, and deleting position
        // 0 removes the favourite, leaving Notes alone in the grid.
        deleteAt(grid, 1);
        assertEquals(1, local.listLocalBooks().size());
        assertEquals(1, BookHSQLDataMan.getDbDataManager().listFavorBookSize());
        deleteAt(grid, 0);
        assertEquals(0, BookHSQLDataMan.getDbDataManager().listFavorBookSize());
        assertEquals("Notes", ((TBook) grid.getAdapter().getItem(0)).getTitle());

        f.getView().findViewById(R.id.addBtn).performClick();
        Intent load = shadowOf(f.getActivity()).getNextStartedActivity();
        assertEquals(LoadLocalBookActivity.class.getName(), load.getComponent().getClassName());
        assertEquals("MyLocalBookFragment", load.getStringExtra("fromWhere"));

        // The returned flag records whether the grid was told its data changed.
        boolean[] told = MyBookShelfTest.watch(grid);
        f.refreshData(null);
        assertTrue("a null list empties the grid and tells it", told[0] && grid.getAdapter().getCount() == 0);
    }

    @Test
    public void anEmptyShelfIsSeededFromTheServer() throws Exception {
        final BookFavorIndexFragment f = hostFragment(new BookFavorIndexFragment());
        // With no favourites and no local books, the shelf fetches three default books from the
        // server, marked as online.
        await(() -> grid(f).getAdapter().getCount() == 3);
        assertTrue(((TBook) grid(f).getAdapter().getItem(0)).isOnline());
    }
}
