/*
 * Robolectric tests for the activity that shows scanned books in two fragments, one grouped by
 * first letter and one by day modified, with a search box, row ticks and a button. start builds
 * the activity with the fromWhere extra, which decides whether the button imports into the
 * database or stores the ticked paths for sharing. search filters both lists; with an empty word
 * it is also called after ticks, before the button text is read. Both lists are reached through
 * the fragments' static instance fields, so they must be looked up again after the activity is
 * recreated or restarted.
 */
package com.tormevex.ebook.localbook;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Button;
import android.widget.EditText;

import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.base.ETApplication;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.ebook.R;
import com.tormevex.ebook.localbook.data.HSQLDataMan;
import com.tormevex.ebook.localbook.data.LocalBook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.tormevex.ebook.localbook.LocalBookFiles.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LoadLocalBookActivityTest {

    /**
     * setup runs create, start and resume, so the activity is showing when this returns.
     */
    private ActivityController<LoadLocalBookActivity> start(String from) {
        Intent intent = new Intent(ETApplication.getInstance(), LoadLocalBookActivity.class).putExtra("fromWhere", from);
        return Robolectric.buildActivity(LoadLocalBookActivity.class, intent).setup();
    }

    private void search(LoadLocalBookActivity activity, String word) {
        ((EditText) activity.findViewById(R.id.queryText)).setText(word);
        activity.findViewById(R.id.queryBtn).performClick();
    }

    @Test
    public void scanListsByLetterAndDateFiltersTicksAndImportsOrShares() throws Exception {
        reset();
        String alpha = epub("alpha.epub", DAY2), amber = txt("amber.txt", DAY1), broken = broken("broken.epub", DAY2 + 1000);
        ActivityController<LoadLocalBookActivity> controller = start("MyLocalBookFragment");
        LoadLocalBookActivity activity = controller.get();
        // The first search runs only once the scan singleton has found all three files.
        waitFor(() -> ScanDataMgr.getMan().getScanResults().size() == 3);
        search(activity, "");
        ListView letters = (ListView) LetterLocalBookFragment.instance.getView().findViewById(R.id.fileList);
        ListView times = (ListView) TimeLocalBookFragment.instance.getView().findViewById(R.id.fileList);
        // A header item is the mark "#1#2#3##a" followed by its group key, either a letter or a
        // day from TimeUtil.getDate; book items are plain paths.
        String mark = "#1#2#3##a", day1 = TimeUtil.getDate(DAY1), day2 = TimeUtil.getDate(DAY2);
        // Under the letter "a" come alpha and amber, and broken is under "b". The day list is
        // newest first: broken, 1000 ms later than alpha on DAY2, comes before it.
        assertEquals(Arrays.asList(mark + "a", alpha, amber, mark + "b", broken), items(letters));
        assertEquals("a", ((TextView) row(letters, 0).findViewById(R.id.filePath)).getText().toString());
        assertEquals(Arrays.asList(mark + day2, broken, alpha, mark + day1, amber), items(times));

        // The match ignores case: "AMB" keeps amber and its header in both lists, and "ALP" keeps
        // only alpha.
        search(activity, "AMB");
        assertEquals(Arrays.asList(mark + "a", amber), items(letters));
        assertEquals(Arrays.asList(mark + day1, amber), items(times));
        search(activity, "ALP");
        assertEquals(Arrays.asList(mark + "a", alpha), items(letters));
        assertEquals(Arrays.asList(mark + day2, alpha), items(times));
        search(activity, "");

        Button button = (Button) LetterLocalBookFragment.instance.getView().findViewById(R.id.btn_loadtoshelf);
        // With nothing ticked, the button only shows a toast.
        button.performClick();
        assertEquals("你未选中任何文件", ShadowToast.getTextOfLatestToast());
        // Positions 1, 2 and 4 are alpha, amber and broken, skipping the headers at 0 and 3; a
        // click on the row itself toggles its tick.
        for (int position : new int[]{1, 2, 4}) row(letters, position).performClick();
        search(activity, "");
        assertEquals("导入图书(3)", button.getText().toString());

        // Import finishes the activity. broken is not a zip, so only alpha and amber are stored,
        // and a toast names broken as damaged.
        button.performClick();
        confirm();
        assertTrue(activity.isFinishing());
        waitFor(() -> HSQLDataMan.getDbDataManager().listLocalBooks().size() == 2 && ShadowToast.showedToast("《broken》文件已损坏，无法打开"));
        List<String> saved = new ArrayList<String>();
        for (LocalBook book : HSQLDataMan.getDbDataManager().listLocalBooks()) saved.add(book.getLocalPath());
        assertTrue(saved.containsAll(Arrays.asList(alpha, amber)));
        controller.pause().stop().destroy();

        // In share mode the button starts at a count of 0. Ticking amber at position 2 and
        // pressing it stores a JSON array holding its path and keeps the activity open.
        ActivityController<LoadLocalBookActivity> sharing = start("ShareAndNearFragment");
        // The old fragments were destroyed, so the test waits until the new letter list shows all
        // five items before reading it.
        waitFor(() -> items((ListView) LetterLocalBookFragment.instance.getView().findViewById(R.id.fileList)).size() == 5);
        letters = (ListView) LetterLocalBookFragment.instance.getView().findViewById(R.id.fileList);
        button = (Button) LetterLocalBookFragment.instance.getView().findViewById(R.id.btn_loadtoshelf);
        assertEquals("分享图书(0)", button.getText().toString());
        row(letters, 2).performClick();
        button.performClick();
        assertEquals("[\"" + amber + "\"]", SuperDataMan.getPref("share_local_book_temp", ""));
        assertFalse(sharing.get().isFinishing());
        sharing.pause().stop().destroy();
    }

    @Test
    public void redrawnRowsKeepTheirTicksAndAnEmptyFolderNamesItself() throws Exception {
        reset();
        String alpha = epub("alpha.epub", DAY1);
        ActivityController<LoadLocalBookActivity> controller = start("MyLocalBookFragment");
        waitFor(() -> ScanDataMgr.getMan().getScanResults().size() == 1);
        search(controller.get(), "");
        ListView letters = (ListView) LetterLocalBookFragment.instance.getView().findViewById(R.id.fileList);
        // Row 1 is alpha under the "a" header.
        row(letters, 1).performClick();
        search(controller.get(), "");
        assertTrue(((CheckBox) row(letters, 1).findViewById(R.id.saveIV)).isChecked());
        // turned: the restored lists still import
        controller.recreate();
        // recreate makes new fragments, so the letter list is looked up again before alpha is
        // ticked.
        search(controller.get(), "");
        letters = (ListView) LetterLocalBookFragment.instance.getView().findViewById(R.id.fileList);
        row(letters, 1).performClick();
        search(controller.get(), "");
        assertEquals("导入图书(1)", ((Button) LetterLocalBookFragment.instance.getView().findViewById(R.id.btn_loadtoshelf)).getText().toString());
        controller.pause().stop().destroy();

        // An empty folder is made beside alpha for the two manual browsing fragments.
        File empty = new File(new File(alpha).getParentFile(), "empty");
        empty.mkdir();
        // Each fragment lists folders and files by path. The test opens the books folder, ticks
        // alpha through its checkbox and checks the tick survives an adapter refresh, then opens
        // the empty folder.
        for (Fragment fragment : new Fragment[]{new ManualAddLocalBookFragment(), new ManualAddLocalBookFragment2()}) {
            ListView list = (ListView) host(fragment).getView().findViewById(R.id.fileList);
            int books = items(list).indexOf(empty.getParent());
            list.performItemClick(row(list, books), books, books);
            int pick = items(list).indexOf(alpha);
            row(list, pick).findViewById(R.id.saveIV).performClick();
            ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
            assertTrue(((CheckBox) row(list, pick).findViewById(R.id.saveIV)).isChecked());
            int folder = items(list).indexOf(empty.getPath());
            list.performItemClick(row(list, folder), folder, folder);
            // The header shows the opened path with each '/' replaced by "  >  ", even for a
            // folder that holds no files.
            assertEquals(empty.getPath().replace("/", "  >  "), ((TextView) fragment.getView().findViewById(R.id.externalStorageDirectory)).getText().toString());
        }
    }
}
