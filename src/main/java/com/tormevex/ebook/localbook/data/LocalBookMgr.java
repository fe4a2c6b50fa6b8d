/*
 * Single access point for local books. It picks the book class for a path, opens books off the
 * main thread and hands the result back through a main-looper Handler, and forwards imports to
 * HSQLDataMan. Path lists for marks and for the share queue are stored in prefs as JSON string
 * arrays under fixed keys. Each list is read whole by getPathList, changed, and written back whole
 * with savePref. The scan screen's last items are stored the same way.
 */
package com.tormevex.ebook.localbook.data;

import android.os.Handler;
import android.os.Looper;

import com.tormevex.base.ETMan;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.http.ThreadHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Local book files: opening them, importing them into the shelf (HSQLDataMan) and the path marks
 * kept in prefs. A path is marked by ticking it (toggleLocalBookPath) or by saving it; the shelf
 * itself tells which books are imported (isSelectedLocalBook).
 */
public class LocalBookMgr extends SuperDataMan {
    /**
     * Made lazily in getLocalBookMgr under the class lock.
     */
    private static LocalBookMgr localBookMgr;

    /**
     * Bound to the main looper, so results posted through it run on the UI thread, whichever
     * thread built the manager.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized LocalBookMgr getLocalBookMgr() {
        if (localBookMgr == null) {
            localBookMgr = new LocalBookMgr();
        }
        return localBookMgr;
    }

    /**
     * An EPubLocalBook for an .epub file, a plain LocalBook for any other (.txt, .html, .htm).
     */
    public LocalBook createLocalBook(String path) {
        // The check ignores case, so BOOK.EPUB also gets the EPUB parser.
        if (path.toLowerCase().endsWith(".epub")) {
            return new EPubLocalBook(path);
        }
        return new LocalBook(path);
    }

    /**
     * Parses the book on a background thread. The listener gets, on the main thread, code 200 with
     * the opened book, or code 500 with a message naming a broken or unreadable file.
     */
    public void openLocalBook(final String path, final OpenBookListener listener) {
        ThreadHelper.run(new ThreadHelper.BackThreadListener() {
            @Override
            public void background() {
                final LocalBook book = createLocalBook(path);
                OpenBookResult result;
                try {
                    // Any Exception from open(), such as a missing spine in an EPUB, ends in the
                    // 500 result instead of reaching the caller as a throw.
                    book.open();
                    result = new OpenBookResult(200, null);
                } catch (Exception e) {
                    // The title in the message is the one from the file name, unless an EPUB's
                    // open() had already read one from the OPF before failing.
                    result = new OpenBookResult(500, "《" + book.getTitle() + "》文件已损坏，无法打开");
                }
                // Copied into a final local so the anonymous Runnable can capture it.
                final OpenBookResult openResult = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The book goes to the listener on failure as well.
                        listener.open(openResult, book);
                    }
                });
            }
        });
    }

    /**
     * Imports an opened book into the shelf.
     */
    public void saveLocalBook(LocalBook book) {
        HSQLDataMan.getDbDataManager().saveLocalBook(book);
    }

    /**
     * Imports a file by its path, and marks the path.
     */
    public void saveLocalBook(String path) {
        saveLocalBookPath(path);
        // A new, unopened book made from the path: title and type come from the file name and
        // there is no cover, unlike when an opened book is saved.
        HSQLDataMan.getDbDataManager().saveLocalBook(createLocalBook(path));
    }

    public void saveLocalBookPath(String path) {
        List<String> paths = getPathList("local_book_paths");
        // Adding the same path twice keeps one entry; a path that is already marked leaves the
        // prefs untouched.
        if (!paths.contains(path)) {
            paths.add(path);
            savePref("local_book_paths", ETMan.getMananger().getGson().toJson(paths));
        }
    }

    /**
     * Marks the path, or unmarks it when it is marked.
     */
    public void toggleLocalBookPath(String path) {
        List<String> paths = getPathList("local_book_paths");
        // remove returns false when the path was not in the list, which turns the call into an
        // add.
        if (!paths.remove(path)) {
            paths.add(path);
        }
        savePref("local_book_paths", ETMan.getMananger().getGson().toJson(paths));
    }

    void removeLocalBookPath(String path) {
        List<String> paths = getPathList("local_book_paths");
        // The list is written back only when something was removed.
        if (paths.remove(path)) {
            savePref("local_book_paths", ETMan.getMananger().getGson().toJson(paths));
        }
    }

    /**
     * Checks the marks only, which can differ from the shelf, e.g. after a toggle.
     */
    public boolean isSavedLocalBook(String path) {
        return getPathList("local_book_paths").contains(path);
    }

    /**
     * True when a book with this path is on the shelf.
     */
    public boolean isSelectedLocalBook(String path) {
        for (LocalBook book : HSQLDataMan.getDbDataManager().listLocalBooks()) {
            if (path.equals(book.getLocalPath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Queues the book's path for sharing.
     */
    public void saveShareBookTemp(LocalBook book) {
        saveShareBookTemp(book.getLocalPath());
    }

    public void saveShareBookTemp(String path) {
        List<String> paths = getPathList("share_local_book_temp");
        if (!paths.contains(path)) {
            paths.add(path);
            savePref("share_local_book_temp", ETMan.getMananger().getGson().toJson(paths));
        }
    }

    /**
     * The "name#dir/" items of the last scan, shown again when the scan screen comes back.
     */
    public void saveLastScanFile(List<String> files) {
        // Replaces the whole previous list.
        savePref("recent_scan_local_book", ETMan.getMananger().getGson().toJson(files));
    }

    private List<String> getPathList(String key) {
        // A missing key reads as "[]", an empty list. An empty stored value makes fromJson return
        // null, which becomes a new empty list.
        List<String> paths = ETMan.getMananger().getGson().fromJson(getPref(key, "[]"), List.class);
        return paths != null ? paths : new ArrayList<String>();
    }
}
