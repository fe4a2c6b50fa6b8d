/*
 * Checks that ScanDataMgr scans external storage and keeps only .txt and .epub files over 10 KiB.
 * The extension match must ignore case, and the tatatimes book folders and hidden folders must be
 * skipped. Each hit's modification time is recorded, and results reach preferences only after
 * stopScan. The file helper builds the tree under Robolectric's external storage; the test then
 * resets the singleton, scans, polls and checks.
 */
package com.tormevex.ebook.localbook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.tormevex.base.http.SuperDataMan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScanDataMgrTest {

    private static String file(String path, int size) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[size]);
        out.close();
        return f.getAbsolutePath();
    }

    @Test
    public void findsBigTxtAndEpubOutsideFilteredFoldersAndSavesOnStop() throws Exception {
        String txt = file("Books/a/Novel.TXT", 11 * 1024);
        String epub = file("book.epub", 20 * 1024);
        // A file of exactly 10 KiB is expected to be skipped while 11 KiB is kept, so the size
        // bound lies between them.
        file("Books/small.txt", 10 * 1024);
        file("Books/big.pdf", 20 * 1024);
        file("tatatimes/tushu/book/cache.txt", 20 * 1024);
        file("tatatimes/dushu/book/x.epub", 20 * 1024);
        file(".hidden/y.txt", 20 * 1024);

        // Clears the static singleton so getMan builds a fresh manager instead of reusing one
        // holding results from an earlier test.
        ReflectionHelpers.setStaticField(ScanDataMgr.class, "scanDataMgr", null);
        ScanDataMgr man = ScanDataMgr.getMan();
        man.startScan();
        // The scan runs off the test thread: wait up to 300 × 10 ms = 3 s for two hits, then 200
        // ms more so a wrongly included file has time to show up before the exact-set check.
        for (int i = 0; i < 300 && man.getScanResults().size() < 2; i++) Thread.sleep(10);
        Thread.sleep(200);
        assertEquals(new HashSet<String>(Arrays.asList(txt, epub)), new HashSet<String>(man.getScanResults()));
        assertEquals(String.valueOf(new File(txt).lastModified()), man.getFileDateMap().get(txt));

        assertEquals("", SuperDataMan.getPref("file_scan_results", ""));
        man.stopScan();
        // The save is expected to run from the main looper within 200 ms of stopScan, so that much
        // looper time is run before the preference is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        String saved = SuperDataMan.getPref("file_scan_results", "");
        assertTrue(saved, saved.contains("Novel.TXT") && saved.contains("book.epub"));
        assertTrue(SuperDataMan.getPref("file_scan_results_time", "").contains(epub));
    }
}
