/*
 * Checks that LocalBookMgr's saved and selected marks follow both its own toggles and the shelf in
 * HSQLDataMan. A toggle marks and then unmarks a path, and saving a path twice still gives one
 * shelf row. An EPUB opened asynchronously can be saved too, and deleting a shelf row clears the
 * marks for that path.
 */
package com.tormevex.ebook.localbook.data;

import com.tormevex.ebook.localbook.LocalBookFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LocalBookMgrTest {

    @Test
    public void marksFollowTogglesAndTheShelfFollowsSavesAndDeletes() throws Exception {
        LocalBookFiles.reset();
        LocalBookMgr mgr = LocalBookMgr.getLocalBookMgr();
        String txt = LocalBookFiles.txt("amber.txt", LocalBookFiles.DAY1);
        mgr.toggleLocalBookPath(txt);
        assertTrue(mgr.isSavedLocalBook(txt));
        mgr.toggleLocalBookPath(txt);
        assertFalse(mgr.isSavedLocalBook(txt) || mgr.isSelectedLocalBook(txt));

        mgr.saveLocalBook(txt);
        mgr.saveLocalBook(txt);
        final LocalBook[] epub = new LocalBook[1];
        // openLocalBook answers through a callback, perhaps on another thread; the one-slot array
        // lets the lambda hand the book out, and waitFor polls until it arrives.
        mgr.openLocalBook(LocalBookFiles.epub("alpha.epub", LocalBookFiles.DAY1), (result, book) -> epub[0] = book);
        LocalBookFiles.waitFor(() -> epub[0] != null);
        mgr.saveLocalBook(epub[0]);
        assertTrue(mgr.isSavedLocalBook(txt) && mgr.isSelectedLocalBook(txt) && mgr.isSelectedLocalBook(epub[0].getLocalPath()));
        List<LocalBook> shelf = HSQLDataMan.getDbDataManager().listLocalBooks();
        assertEquals(2, shelf.size());
        // The EPUB's row is expected first and the txt row second.
        assertEquals("测试之书", shelf.get(0).getTitle());
        assertEquals("txt", shelf.get(1).getFileType());

        // a deleted book is offered for import again
        HSQLDataMan.getDbDataManager().deleteLocalBook(shelf.get(1));
        assertFalse(mgr.isSelectedLocalBook(txt) || mgr.isSavedLocalBook(txt));
        assertEquals(1, HSQLDataMan.getDbDataManager().listLocalBooks().size());
    }
}
