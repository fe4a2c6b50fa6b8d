/*
 * Shared helpers for the localbook tests. They make epub, txt and damaged files in a books folder
 * under external storage with chosen modification times, clear the singletons between tests, and
 * drive Robolectric's main looper. waitFor and row both idle the looper before reading state, so
 * that work queued on the main thread has run. row also lays the list out at a fixed 480 × 2000 px
 * so that its child rows exist. Tests call reset before making files.
 */
package com.tormevex.ebook.localbook;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.tormevex.ebook.localbook.data.HSQLDataMan;
import com.tormevex.ebook.localbook.data.LocalBookMgr;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Book files made by the tests under external storage/books, and shared test steps. */
public class LocalBookFiles {
    /**
     * DAY2 is exactly 86,400,000 ms, one day, after DAY1, so the by-day list puts files stamped
     * with them in separate groups.
     */
    public static final long DAY1 = 1714600000000L, DAY2 = DAY1 + 86400000L;

    /** Fresh singletons for each test's application and storage. */
    public static void reset() {
        // Nulling these static fields means the next getter does not return an instance from an
        // earlier test.
        ReflectionHelpers.setStaticField(HSQLDataMan.class, "dbDataManager", null);
        ReflectionHelpers.setStaticField(LocalBookMgr.class, "localBookMgr", null);
        ReflectionHelpers.setStaticField(ScanDataMgr.class, "scanDataMgr", null);
    }

    /**
     * Creates the books folder if needed and overwrites any file of that name.
     */
    static File file(String name, byte[] data, long time) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "books");
        dir.mkdirs();
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
        // The time is set after closing, since writing would change it again.
        f.setLastModified(time);
        return f;
    }

    static String repeat(String s, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(s);
        return sb.toString();
    }

    /** Two chapters named in the NCX (the second through an anchor) and a PNG cover; stored uncompressed so it passes 10 KB. */
    public static String epub(String name, long time) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        // Chapter one alone is 800 × 19 = 15,200 bytes of UTF-8, so level 0 keeps the archive well
        // past 10 KB.
        zip.setLevel(0);
        // The container points at content.opf, whose spine orders c1 then c2 and whose metadata
        // names the cover. The NCX reaches c2 through a "../" path with a #part anchor, and the
        // tests expect that entry to open chapter two.
        String[][] entries = {
                {"META-INF/container.xml", "<?xml version=\"1.0\"?><container xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile full-path=\"OEBPS/content.opf\"/></rootfiles></container>"},
                {"OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\">"
                        + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>测试之书</dc:title><meta name=\"cover\" content=\"cover-img\"/></metadata>"
                        + "<manifest><item id=\"ncx\" href=\"toc.ncx\"/><item id=\"cover-img\" href=\"images/cover.png\"/>"
                        + "<item id=\"c1\" href=\"text/c1.html\"/><item id=\"c2\" href=\"text/c2.html\"/></manifest>"
                        + "<spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>"},
                {"OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE ncx PUBLIC \"-//NISO//DTD ncx 2005-1//EN\" \"http://www.daisy.org/z3986/2005/ncx-2005-1.dtd\">"
                        + "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\"><navMap>"
                        + "<navPoint><navLabel><text>第一章 开始</text></navLabel><content src=\"text/c1.html\"/></navPoint>"
                        + "<navPoint><navLabel><text>第二章 继续</text></navLabel><content src=\"text/../text/c2.html#part\"/></navPoint>"
                        + "</navMap></ncx>"},
                {"OEBPS/text/c1.html", "<html><body><p>第一章正文</p>" + repeat("<p>天地玄黄</p>", 800) + "</body></html>"},
                {"OEBPS/text/c2.html", "<p id=\"part\">第二章正文</p>"}};
        for (String[] e : entries) {
            zip.putNextEntry(new ZipEntry(e[0]));
            zip.write(e[1].getBytes("UTF-8"));
        }
        zip.putNextEntry(new ZipEntry("OEBPS/images/cover.png"));
        // An all-black 30 × 40 PNG is written straight into the open entry; ImageIO.write leaves
        // the stream open, so zip.close still finishes the archive.
        ImageIO.write(new BufferedImage(30, 40, BufferedImage.TYPE_INT_RGB), "png", zip);
        zip.close();
        return file(name, bytes.toByteArray(), time).getPath();
    }

    /** GBK text, one line with markup to escape. */
    public static String txt(String name, long time) throws Exception {
        // In GBK the first line is 14 bytes with its blank line, and each following line is 6 × 2
        // + 1 = 13 bytes, so the file is 13,014 bytes.
        return file(name, ("第一行 <b>\r\n\r\n" + repeat("玄黄宇宙洪荒\n", 1000)).getBytes("GBK"), time).getPath();
    }

    public static String broken(String name, long time) throws Exception {
        // 1200 × 10 = 12,000 ASCII bytes, more than 10 KB like the epub, but not a zip.
        return file(name, repeat("not a zip ", 1200).getBytes("UTF-8"), time).getPath();
    }

    /** Runs the main looper (and its clock) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws Exception {
        // At most 300 rounds. Each sleeps 10 ms of real time and advances the looper clock by 100
        // ms, so the wait gives up after about 3 s real and 30 s of looper time, and then the
        // assert fails.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * commitNow makes the fragment's view exist when this returns.
     */
    public static <F extends Fragment> F host(F fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** Confirms the import dialog. */
    public static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling after the positive click lets whatever it queued on the main thread run before
        // the caller checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static List<String> items(ListView list) {
        List<String> items = new ArrayList<String>();
        // The cast holds because the adapters read here hold path strings or header keys.
        for (int i = 0; i < list.getAdapter().getCount(); i++) items.add((String) list.getAdapter().getItem(i));
        return items;
    }

    /** The row the list shows at this position. */
    public static View row(ListView list, int position) {
        // The position is relative to the first visible row, so a row that is off screen gives
        // null.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }
}
