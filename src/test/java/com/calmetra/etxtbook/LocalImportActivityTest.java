/*
 * Drives the local import screen, reached from the launcher, through folder browsing, back
 * navigation and a one-book import. It does this once for each of the two browser entries, then
 * checks that the scan entry's screen closes on the first back press. The LocalBookFiles helpers
 * reset the files, create the picks and read the list rows. The imports are checked in
 * HSQLDataMan's local book list.
 */
package com.calmetra.etxtbook;

import android.os.Environment;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.ebook.localbook.data.HSQLDataMan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import stub.server.BookServer;

import static com.tormevex.ebook.localbook.LocalBookFiles.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalImportActivityTest {

    /**
     * The launcher's click only records the intent; building the activity from
     * getNextStartedActivity is what opens the screen, so each call consumes one started intent.
     */
    private LocalImportActivity open(MainActivity launcher, int entry) {
        launcher.findViewById(entry).performClick();
        return Robolectric.buildActivity(LocalImportActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
    }

    @Test
    public void bothBrowsersLeadBackUpTheTreeAndImportIntoTheRunningLauncher() throws Exception {
        reset();
        BookServer.startForTests();
        MainActivity launcher = Robolectric.setupActivity(MainActivity.class);
        String[] picks = {epub("alpha.epub", DAY1), txt("amber.txt", DAY1)};
        int[] entries = {R.id.entryImport, R.id.entryFolder};
        File root = Environment.getExternalStorageDirectory();
        // Every slash becomes the separator; for example, /a/b gives "  >  a  >  b".
        String rootTitle = root.getPath().replace("/", "  >  ");
        for (int i = 0; i < 2; i++) {
            // Recreated on each pass because each pass deletes both folders.
            File gone = new File(root, "gone/inner");
            gone.mkdirs();
            LocalImportActivity screen = open(launcher, entries[i]);
            ListView list = (ListView) screen.findViewById(R.id.fileList);
            TextView title = (TextView) screen.findViewById(R.id.externalStorageDirectory);
            // back into a folder removed meanwhile (no listing) shows it empty
            for (File dir : new File[]{gone.getParentFile(), gone}) {
                int at = items(list).indexOf(dir.getPath());
                list.performItemClick(row(list, at), at, at);
            }
            // Both folders are deleted while the screen shows inner, so the next back press lands
            // in a folder that no longer exists.
            assertTrue(gone.delete() && gone.getParentFile().delete());
            screen.onBackPressed();
            assertEquals(0, items(list).size());
            screen.onBackPressed();
            // The listing is back at the root here, so the books folder is looked up among the
            // root rows.
            int books = items(list).indexOf(new File(root, "books").getPath());
            list.performItemClick(row(list, books), books, books);
            assertEquals(2, items(list).size());
            screen.onBackPressed();
            assertEquals(rootTitle, title.getText().toString());
            assertFalse(screen.isFinishing());

            // books is still a valid row index, because the last back press returned to the same
            // root listing.
            list.performItemClick(row(list, books), books, books);
            int pick = items(list).indexOf(picks[i]);
            row(list, pick).findViewById(R.id.saveIV).performClick();
            Button button = (Button) screen.findViewById(R.id.btn_loadtoshelf);
            // The count in the label follows the number of rows checked, which is one here.
            assertEquals("导入图书(1)", button.getText().toString());
            button.performClick();
            confirm();
            assertTrue(screen.isFinishing());
            assertFalse(launcher.isFinishing());
            // Each pass adds one book, so the expected total is 1 and then 2; it is copied to a
            // final local because the lambda only takes effectively final locals.
            final int saved = i + 1;
            waitFor(() -> HSQLDataMan.getDbDataManager().listLocalBooks().size() == saved);
            // On the second pass, index 0 holds this pick only if the newer import is listed
            // first.
            assertEquals(picks[i], HSQLDataMan.getDbDataManager().listLocalBooks().get(0).getLocalPath());
        }
        // Unlike the two browsers, which climb back to the root before closing, the scan entry's
        // screen finishes on its first back press.
        LocalImportActivity scan = open(launcher, R.id.entryScan);
        scan.onBackPressed();
        assertTrue(scan.isFinishing());
    }
}
