/*
 * Finds book files on external storage in the background and holds their paths and modification
 * times in one shared instance. startScan hands the work to a two-thread pool. _startScan first
 * reloads results saved in preferences, then walks the storage tree, adding each qualifying file
 * under the instance lock. Readers get copies through the synchronized getters. stopScan raises a
 * flag that the walk checks before each entry, then saves both collections as JSON a moment later
 * so the next scan starts from them.
 */
package com.tormevex.ebook.localbook;

import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.tormevex.base.ETMan;
import com.tormevex.base.http.SuperDataMan;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ScanDataMgr extends SuperDataMan {

    private static ScanDataMgr scanDataMgr;

    List<String> scanResults = new ArrayList<String>();
    /**
     * Maps each path to File.lastModified milliseconds as a decimal string. It is filled in step
     * with scanResults.
     */
    Map<String, String> fileDateMap = new HashMap<>();
    private volatile boolean isScaning = false;
    private volatile boolean stopScan = false;
    ExecutorService fixedThreadPool = Executors.newFixedThreadPool(2);

    public synchronized static ScanDataMgr getMan() {
        if (scanDataMgr == null) {
            scanDataMgr = new ScanDataMgr();
        }
        return scanDataMgr;
    }

    /**
     * A copy, taken under the lock the scan thread adds under, so readers on other threads may
     * iterate it.
     */
    public synchronized List<String> getScanResults() {
        return new ArrayList<String>(scanResults);
    }

    public synchronized Map<String, String> getFileDateMap() {
        return new HashMap<String, String>(fileDateMap);
    }

    /**
     * The saves run 100 ms later on a Handler bound to the calling thread, so that thread needs a
     * Looper. loadOldData reads both keys back.
     */
    public void stopScan() {
        stopScan = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                savePref("file_scan_results", ETMan.getMananger().getGson().toJson(getScanResults()));
                savePref("file_scan_results_time", ETMan.getMananger().getGson().toJson(getFileDateMap()));
            }
        }, 100);
    }

    private void executeTask(Runnable runnable) {
        fixedThreadPool.execute(runnable);
    }

    public void startScan() {
        executeTask(new Runnable() {
            @Override
            public void run() {
                _startScan();
            }
        });
    }

    /**
     * Replaces both collections with the saved JSON. The date map is loaded only when a saved list
     * exists.
     */
    private synchronized void loadOldData() {
        String pref = getPref("file_scan_results", "");
        if (!TextUtils.isEmpty(pref)) {
            scanResults = ETMan.getMananger().getGson().fromJson(pref, List.class);
            pref = getPref("file_scan_results_time", "");
            if (!TextUtils.isEmpty(pref)) {
                fileDateMap = ETMan.getMananger().getGson().fromJson(pref, Map.class);
            }
        }
    }

    final void _startScan() {
        if (isScaning) return;
        stopScan = false;
        isScaning = true;

        loadOldData();

        try {
            File dir = Environment.getExternalStorageDirectory();
            startScan(dir);
            isScaning = false;
        } catch (Exception e) {
            isScaning = false;
        }
    }

    /**
     * Matches on the lowercased absolute path, so a listed folder and everything under it is
     * skipped before the file or directory test.
     */
    private boolean isFilter(File file) {
        String path = file.getAbsolutePath().toLowerCase();
        //过滤掉路径
        if (path.contains("tatatimes/dushu/book"))
            return true;


        if (path.contains("tatatimes/tushu")) return true;

        return false;
    }

    /**
     * Walks depth first. A null listing returns at once. A raised stop flag breaks the loop at
     * each level as the recursion unwinds.
     */
    public void startScan(File root) {
        File[] list = root.listFiles();
        // unreadable directories yield null
        if (list == null) return;
        File tmp;
        for (int i = 0; i < list.length; i++) {
            if(stopScan) break;
            tmp = list[i];
            if (isFilter(tmp)) continue;
            // A file must exceed 10 KB: a 10,240-byte file is left out, while a 10,241-byte file
            // with a listed extension is kept.
            if (tmp.isFile()) {
                //过滤掉小于10KB的文件
                if(tmp.length() > 10*1024 && checkLocalBookType(tmp)) {
                    synchronized (this) {
                        // Skips paths already present, including those reloaded from preferences,
                        // so a rescan adds no duplicates.
                        if(!scanResults.contains(tmp.getAbsolutePath())) {
                            scanResults.add(tmp.getAbsolutePath());
                            fileDateMap.put(tmp.getAbsolutePath(), String.valueOf(tmp.lastModified()));
                        }
                    }
                }
            } else if (tmp.isDirectory() && tmp.getPath().indexOf("/.") == -1) {
                // Only directories whose path holds no "/." are entered, which leaves out hidden
                // folders and everything below them.
                startScan(tmp);
            }
        }
    }

    /**
     * The extension test ignores case. A file that no longer exists gives false.
     */
    public boolean checkLocalBookType(File f) {
        boolean flag = false;
        if (f.exists()) {
            String fileName = f.getName().toLowerCase();
            flag = (fileName.endsWith(".txt") || fileName.endsWith(".epub") || fileName.endsWith(".xxpxdxf"));
        }
        return flag;
    }
}
