/*
 * Checks the favourite-book store behind BookHSQLDataMan: saving once per id, ignoring null,
 * listing newest first, and deleting either by Book or by id strings. Books are built from JSON
 * with Gson, so only their id and title are set.
 */
package com.tormevex.ebook.db;

import static org.junit.Assert.*;

import com.google.gson.Gson;
import com.tormevex.ebase.data.Book;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookHSQLDataManTest {

    private static Book book(long id, String title) {
        return new Gson().fromJson("{\"id\":" + id + ",\"title\":\"" + title + "\"}", Book.class);
    }

    @Test
    public void favouritesSavedOnceListedNewestFirstAndDeleted() throws Exception {
        // the singleton keeps the database of the application it was first made with
        ReflectionHelpers.setStaticField(BookHSQLDataMan.class, "dbDataManager", null);
        BookHSQLDataMan man = BookHSQLDataMan.getDbDataManager();
        man.saveFavoriteBook(book(1, "A"));
        // The pauses give the three saves distinct times, so the newest-first order is fixed.
        Thread.sleep(5);
        man.saveFavoriteBook(book(2, "B"));
        Thread.sleep(5);
        man.saveFavoriteBook(book(3, "C"));
        // Saving book 1 again leaves the count at three, and it stays last in the list, so a
        // duplicate does not move it forward.
        man.saveFavoriteBook(book(1, "A"));
        man.saveFavoriteBook(null);

        assertEquals(3, man.listFavorBookSize());
        List<Book> list = man.listFavoriteSimpleBook();
        assertEquals("C", list.get(0).getTitle());
        assertEquals(Long.valueOf(1), list.get(2).getId());
        assertTrue(man.isExistBook(2));
        assertEquals(3, man.listFavoriteBook().size());

        man.deleteFavoriteBook(book(2, "B"));
        assertFalse(man.isExistBook(2));
        // Deleting by a list of id strings removes the two remaining books, leaving the store
        // empty.
        man.deleteFavoriteBook(Arrays.asList("1", "3"));
        assertEquals(0, man.listFavorBookSize());
        assertTrue(man.listFavoriteSimpleBook().isEmpty());
    }
}
