/*
 * Checks that BookMarkDataMan and BookDataMan share one store of bookmarks and reading positions
 * per book id: a mark added through either is found, listed and removed through the other.
 */
package com.tormevex.ebook;

import static org.junit.Assert.*;

import com.tormevex.ebook.data.BookDataMan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookMarkDataManTest {

    @Test
    public void bookmarksAddedFoundAndRemovedInBothManagers() {
        BookMarkDataMan marks = BookMarkDataMan.getBookDataMan();
        BookDataMan books = BookDataMan.getBookDataMan();
        assertTrue(marks.getBookMarks("7").isEmpty());

        marks.addBookMarks("7", "第1/3章", 0, 2, 12.5);
        // A second mark at the same place (0, 2) is not added; the list size of 2 and the label
        // "第1/3章" show the first one is kept.
        marks.addBookMarks("7", "again", 0, 2, 0);
        books.addBookMarks("7", "第3/3章", 2, 0, 0);
        assertTrue(books.containBookMarks("7", 0, 2));
        assertTrue(marks.containBookMarks("7", 2, 0));
        assertFalse(marks.containBookMarks("7", 0, 1));
        // Book "8" has no marks, so lookups are scoped by book id.
        assertFalse(marks.containBookMarks("8", 0, 2));
        List<BookMark> list = books.getBookMarks("7");
        assertEquals(2, list.size());
        assertEquals("第1/3章", list.get(0).getLabel());
        // The offset 12.5 must come back exactly, hence a delta of 0.
        assertEquals(12.5, list.get(0).getOffset(), 0);

        books.removeBookMarks("7", 0, 2);
        assertFalse(marks.containBookMarks("7", 0, 2));
        marks.removeBookMarks("7", 2, 0);
        assertTrue(books.getBookMarks("7").isEmpty());

        // The saved position 2 and page 4 are read back through the other manager.
        marks.markBookPosition("7", 2, 0.25, 4);
        assertEquals(2, books.getBookInfo("7").getLastPos());
        assertEquals(4, marks.getBookInfo("7").getPage());
    }
}
