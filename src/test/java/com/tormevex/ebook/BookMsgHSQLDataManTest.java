/*
 * Checks that BookMsgHSQLDataMan stores comments under a channel name and pages them back by
 * offset and count, and that saveUniqueComment keeps one row per comment id. Because row order is
 * not fixed, the sorted helper compares contents as a sorted list.
 */
package com.tormevex.ebook;

import static org.junit.Assert.*;

import com.google.gson.Gson;
import com.tormevex.comment.Comment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookMsgHSQLDataManTest {

    /**
     * Sorting the contents makes each assertion independent of the order rows come back in.
     */
    private static String sorted(List<Comment> list) {
        List<String> s = new ArrayList<String>();
        for (Comment c : list) s.add(c.getContent());
        java.util.Collections.sort(s);
        return s.toString();
    }

    @Test
    public void messagesSavedAndPagedBackInOrder() {
        // the singleton keeps the database of the application it was first made with
        ReflectionHelpers.setStaticField(BookMsgHSQLDataMan.class, "dbDataManager", null);
        BookMsgHSQLDataMan man = BookMsgHSQLDataMan.getDbDataManager();
        List<Comment> batch = new ArrayList<Comment>();
        for (String s : new String[]{"a", "b", "c"}) {
            // All three share comment id 1 and all three are listed, so saveActicles does not
            // merge rows by comment id.
            batch.add(new Gson().fromJson("{\"id\":1,\"content\":\"" + s + "\",\"source\":\"book\"}", Comment.class));
        }
        man.saveActicles(batch, "msg");
        // Saving an empty batch adds nothing; the list still holds three.
        man.saveActicles(new ArrayList<Comment>(), "msg");

        // The given table leaves id NULL under SQLite, so "order by id" fixes no order among the
        // rows; the pages still hold every saved message once.
        assertEquals("[a, b, c]", sorted(man.listBookMsg("msg", 0, 10)));
        // Offset 0, count 2 gives two rows; offset 2, count 2 gives the remaining one, three in
        // all.
        List<Comment> pages = man.listBookMsg("msg", 0, 2);
        assertEquals(2, pages.size());
        pages.addAll(man.listBookMsg("msg", 2, 2));
        assertEquals("[a, b, c]", sorted(pages));
        // Listing is scoped by channel name.
        assertTrue(man.listBookMsg("other", 0, 10).isEmpty());
        assertEquals("book", man.listBookMsg("msg", 0, 1).get(0).getSource());

        // A message is kept once per comment id, whatever the row ids are.
        man.saveUniqueComment(new Gson().fromJson("{\"id\":7,\"content\":\"d\"}", Comment.class), "unique");
        // The repeated id 7 is not stored again, so only d and e are listed.
        man.saveUniqueComment(new Gson().fromJson("{\"id\":7,\"content\":\"d\"}", Comment.class), "unique");
        man.saveUniqueComment(new Gson().fromJson("{\"id\":8,\"content\":\"e\"}", Comment.class), "unique");
        assertEquals("[d, e]", sorted(man.listBookMsg("unique", 0, 10)));
    }
}
