/*
 * Robolectric tests for the local bookshelf grid. Books are saved through LocalBookMgr; the epub
 * is opened first so that its parsed title and cover are stored. MyLocalBookFragment is then
 * hosted to check each cell's title and cover image. The first test also covers opening a txt in
 * the reader, deleting through the long-press menu and the add button that starts the loading
 * screen. The second checks that a recycled cell shows its cover again.
 */
package com.tormevex.ebook.localbook;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.ebook.R;
import com.tormevex.ebook.localbook.data.LocalBook;
import com.tormevex.ebook.localbook.data.LocalBookMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import android.content.Intent;
import android.view.View;

import static com.tormevex.ebook.localbook.LocalBookFiles.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// covers are drawn as on a device
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class MyLocalBookFragmentTest {

    @Test
    public void shelfShowsCoversOpensDeletesAndAdds() throws Exception {
        reset();
        String amber = txt("amber.txt", DAY1);
        // amber is saved by path only, so it has no cover and its title comes from the file name.
        LocalBookMgr.getLocalBookMgr().saveLocalBook(amber);
        final LocalBook[] opened = new LocalBook[1];
        // The callback hands back the parsed book; the test waits for it, then saves that book so
        // its title and cover are kept.
        LocalBookMgr.getLocalBookMgr().openLocalBook(epub("alpha.epub", DAY1), (result, book) -> opened[0] = book);
        waitFor(() -> opened[0] != null);
        LocalBookMgr.getLocalBookMgr().saveLocalBook(opened[0]);

        MyLocalBookFragment fragment = host(new MyLocalBookFragment());
        final GridView grid = (GridView) fragment.getView().findViewById(R.id.topicList);
        // The grid fills after hosting returns, and the epub cell comes first.
        waitFor(() -> grid.getAdapter().getCount() == 2);
        View epubCell = grid.getAdapter().getView(0, null, grid), txtCell = grid.getAdapter().getView(1, null, grid);
        assertEquals("测试之书", ((TextView) epubCell.findViewById(R.id.title)).getText().toString());
        // The cover path is set as the image tag, and a BitmapDrawable shows the cover was
        // decoded; the txt cell has no tag.
        assertEquals(opened[0].getMainImage(), epubCell.findViewById(R.id.mainimage).getTag());
        assertTrue(((ImageView) epubCell.findViewById(R.id.mainimage)).getDrawable() instanceof BitmapDrawable);
        // The file name amber is shown with its first letter capitalised.
        assertEquals("Amber", ((TextView) txtCell.findViewById(R.id.title)).getText().toString());
        assertNull(txtCell.findViewById(R.id.mainimage).getTag());

        grid.performItemClick(txtCell, 1, 1);
        Intent reader = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(LocalBookBrowserActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(amber, reader.getStringExtra("path"));

        grid.getOnItemLongClickListener().onItemLongClick(grid, txtCell, 1, 1);
        // The first item of the long-press menu deletes, after which the grid drops to one cell.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> grid.getAdapter().getCount() == 1);

        fragment.getView().findViewById(R.id.btn_addLocalBook).performClick();
        // fromWhere set to MyLocalBookFragment is what makes the loading screen import rather than
        // share.
        Intent load = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(LoadLocalBookActivity.class.getName(), load.getComponent().getClassName());
        assertEquals("MyLocalBookFragment", load.getStringExtra("fromWhere"));
    }

    @Test
    public void aCellThatShowedATxtShowsTheEpubCoverAgain() throws Exception {
        reset();
        LocalBookMgr.getLocalBookMgr().saveLocalBook(txt("amber.txt", DAY1));
        final LocalBook[] opened = new LocalBook[1];
        LocalBookMgr.getLocalBookMgr().openLocalBook(epub("alpha.epub", DAY1), (result, book) -> opened[0] = book);
        waitFor(() -> opened[0] != null);
        LocalBookMgr.getLocalBookMgr().saveLocalBook(opened[0]);

        final GridView grid = (GridView) host(new MyLocalBookFragment()).getView().findViewById(R.id.topicList);
        waitFor(() -> grid.getAdapter().getCount() == 2);
        View cell = grid.getAdapter().getView(0, null, grid);
        // Cell 0's view is reused for the txt at position 1, then handed back to position 0; the
        // epub cover must be drawn again, not left cleared by the txt.
        grid.getAdapter().getView(0, grid.getAdapter().getView(1, cell, grid), grid);
        assertTrue(((ImageView) cell.findViewById(R.id.mainimage)).getDrawable() instanceof BitmapDrawable);
    }
}
