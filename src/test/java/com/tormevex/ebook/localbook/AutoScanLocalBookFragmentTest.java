/*
 * Robolectric tests for the fragment that scans external storage for books and lists each as a
 * "name#folder/" string, with row ticks and an import button. Each test calls reset, makes its
 * files through LocalBookFiles, then uses waitFor until the fragment's isCompleted flag is set.
 * The tests cover the size limit on txt files, the button's count, rows reused by the adapter,
 * ticks surviving a stopped activity and a picked file, and a rescan on a new view. They also
 * cover the IndexableListView letter bar and Strings.fromStream reading across a read boundary.
 */
package com.tormevex.ebook.localbook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.tormevex.base.view.IndexableListView;
import com.tormevex.ebook.R;
import com.tormevex.ebook.localbook.data.HSQLDataMan;
import com.tormevex.ebook.localbook.data.LocalBookMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.tormevex.ebook.localbook.LocalBookFiles.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AutoScanLocalBookFragmentTest {

    @Test
    public void scanTicksImportsAndShowsTheLastScanAgain() throws Exception {
        reset();
        epub("alpha.epub", DAY1);
        // The folder part of every item is the parent of amber's path plus a trailing slash.
        String dir = new File(txt("amber.txt", DAY1)).getParent() + "/";
        RandomAccessFile huge = new RandomAccessFile(dir + "huge.txt", "rw");
        // 6 << 20 is 6,291,456 bytes, so the file passes the txt size limit without any content
        // being written.
        huge.setLength(6 << 20);
        huge.close();

        final AutoScanLocalBookFragment fragment = host(new AutoScanLocalBookFragment());
        waitFor(() -> fragment.isCompleted);
        ListView list = (ListView) fragment.getView().findViewById(R.id.fileList);
        // Items come in name order: alpha, amber, huge.
        assertEquals(Arrays.asList("alpha.epub#" + dir, "amber.txt#" + dir, "huge.txt#" + dir), items(list));
        // Clicking the oversized txt only shows the toast and does not tick it; the two later
        // clicks tick alpha and amber, hence a count of 2.
        list.performItemClick(row(list, 2), 2, 2);
        assertEquals("暂不支持打开大于5M的txt文件", ShadowToast.getTextOfLatestToast());
        list.performItemClick(row(list, 0), 0, 0);
        list.performItemClick(row(list, 1), 1, 1);
        Button button = (Button) fragment.getView().findViewById(R.id.btn_loadtoshelf);
        assertEquals("导入图书(2)", button.getText().toString());

        button.performClick();
        confirm();
        // Confirming finishes the host activity at once, but the two books reach the database only
        // later, hence waitFor.
        assertTrue(fragment.getActivity().isFinishing());
        waitFor(() -> HSQLDataMan.getDbDataManager().listLocalBooks().size() == 2);

        // A new fragment shows the three files of the last scan straight away, without waiting,
        // and hides the empty view.
        AutoScanLocalBookFragment again = host(new AutoScanLocalBookFragment());
        assertEquals(3, ((ListView) again.getView().findViewById(R.id.fileList)).getAdapter().getCount());
        assertEquals(View.GONE, again.getView().findViewById(R.id.emptyLL).getVisibility());
    }

    @Test
    public void letterBarJumpsToTheFirstItemOfTheTouchedSection() {
        reset();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> names = new ArrayList<String>();
        names.add("1.txt#/sd/");
        // There are 61 names: "1.txt" under '#' at position 0, a0..a29 under A at positions 1..30,
        // and b30..b59 under B from position 31.
        for (int i = 0; i < 60; i++) names.add((i < 30 ? "a" : "b") + i + ".txt#/sd/");
        IndexableListView list = new IndexableListView(activity);
        list.setAdapter(new LocalFileListAdapter<String>(activity, names, null));
        // Laying the list out first gives it the 2000 px height that the bar's sections divide.
        row(list, 0);
        // 27 sections "#A..Z" share the 2000 px height; "B" is the third, "C" has no item and falls back to "B"
        for (int section : new int[]{2, 3, 0}) {
            // x = 475 is 5 px from the right edge of the 480 px list; y is the middle of a band,
            // e.g. section 2 gives 2.5 × 2000 / 27 ≈ 185 px.
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 475, (section + 0.5f) * 2000 / 27, 0));
            row(list, 0);
            assertEquals(section == 0 ? 0 : 31, list.getFirstVisiblePosition());
        }
    }

    @Test
    public void rowsRedrawnAfterATickTellImportedFilesApart() throws Exception {
        reset();
        epub("alpha.epub", DAY1);
        // amber is saved beforehand, so its row shows the imported label, while alpha's row shows
        // a checkbox.
        LocalBookMgr.getLocalBookMgr().saveLocalBook(txt("amber.txt", DAY1));
        final AutoScanLocalBookFragment fragment = host(new AutoScanLocalBookFragment());
        waitFor(() -> fragment.isCompleted);
        ListView list = (ListView) fragment.getView().findViewById(R.id.fileList);
        list.performItemClick(row(list, 0), 0, 0);
        // amber's row (已导入) is drawn again for alpha, then back for amber
        View redrawn = list.getAdapter().getView(0, row(list, 1), list);
        assertEquals(View.VISIBLE, redrawn.findViewById(R.id.saveIV).getVisibility());
        assertEquals(View.GONE, redrawn.findViewById(R.id.loadedText).getVisibility());
        list.getAdapter().getView(1, redrawn, list);
        assertEquals(View.GONE, redrawn.findViewById(R.id.saveIV).getVisibility());
        assertEquals(View.VISIBLE, redrawn.findViewById(R.id.loadedText).getVisibility());
    }

    @Test
    public void ticksAndAPickedFileOutlastLeavingTheScreenAndANewViewScansAgain() throws Exception {
        reset();
        String alpha = epub("alpha.epub", DAY1);
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        final AutoScanLocalBookFragment fragment = new AutoScanLocalBookFragment();
        FragmentManager manager = controller.get().getSupportFragmentManager();
        // The controller is kept so that the activity can be stopped and restarted while this same
        // fragment stays attached.
        manager.beginTransaction().add(android.R.id.content, fragment).commitNow();
        waitFor(() -> fragment.isCompleted);
        ListView list = (ListView) fragment.getView().findViewById(R.id.fileList);
        Button button = (Button) fragment.getView().findViewById(R.id.btn_loadtoshelf);
        list.performItemClick(row(list, 0), 0, 0);

        // the system file manager hands back a file from outside the scanned storage
        File picked = new File(controller.get().getFilesDir(), "picked.txt");
        new FileOutputStream(picked).close();
        controller.pause().stop();
        // The result arrives while the activity is stopped; the picked file is then listed first
        // and alpha, now at row 1, keeps its tick.
        fragment.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        controller.restart().resume();
        assertEquals(Arrays.asList("picked.txt#" + picked.getParent() + "/", "alpha.epub#" + new File(alpha).getParent() + "/"), items(list));
        assertTrue(((CheckBox) row(list, 1).findViewById(R.id.saveIV)).isChecked());
        list.performItemClick(row(list, 0), 0, 0);
        assertEquals("导入图书(2)", button.getText().toString());
        // After one more stop and restart, unticking alpha leaves a count of 1, and the assert
        // after it shows ticking alone never saved alpha.
        controller.pause().stop().restart().resume();
        list.performItemClick(row(list, 1), 1, 1);
        assertEquals("导入图书(1)", button.getText().toString());
        assertFalse(LocalBookMgr.getLocalBookMgr().isSavedLocalBook(alpha));

        // The flag is cleared by hand, so it can only be set again by a new scan that starts when
        // the reattached fragment makes its view.
        fragment.isCompleted = false;
        manager.beginTransaction().detach(fragment).commitNow();
        manager.beginTransaction().attach(fragment).commitNow();
        waitFor(() -> fragment.isCompleted);
    }

    @Test
    public void fromStreamKeepsACharacterSplitBetweenReads() throws Exception {
        // 4095 one-byte characters come before 天, which is multi-byte in UTF-8, so a read that
        // ends at byte 4096 would stop inside it; the result must match decoding all the bytes at
        // once.
        byte[] bytes = (repeat("a", 4095) + "天地").getBytes();
        assertEquals(new String(bytes), Strings.fromStream(new ByteArrayInputStream(bytes)));
    }
}
