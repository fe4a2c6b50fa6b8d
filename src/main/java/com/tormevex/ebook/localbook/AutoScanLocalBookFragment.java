/*
 * Scans external storage on a background thread for .txt, .epub, .html and .htm files larger than
 * 10 KB and lists them in an indexable list, where the user ticks books and imports them to the
 * shelf. The scan thread adds "name#dir/" strings to fileListTemp while holding its lock. A
 * main-thread Handler copies that list into fileList, the adapter's backing list, about once a
 * second and once more when the scan ends, saving it through LocalBookMgr each time. Ticks toggle
 * a saved mark in LocalBookMgr and are collected in filePathList, which onStop and onStart toggle
 * again. onResume reloads the list stored under the recent_scan_local_book preference, and the
 * import button hands filePathList to toLoad.
 */
package com.tormevex.ebook.localbook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevex.base.ETMan;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.IndexableListView;
import com.tormevex.base.view.SwDialog;
import com.tormevex.ebook.R;
import com.tormevex.ebook.data.SystemDataMan;
import com.tormevex.ebook.localbook.data.EPubLocalBook;
import com.tormevex.ebook.localbook.data.LocalBook;
import com.tormevex.ebook.localbook.data.LocalBookMgr;
import com.tormevex.ebook.localbook.data.OpenBookListener;
import com.tormevex.ebook.localbook.data.OpenBookResult;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class AutoScanLocalBookFragment extends Fragment implements LocalFileListAdapter.BookCountsCallback {
    private static final int FILEMANAGER_REQUEST_CODE = 0x01;
    private Button btn_scanFile;
    private TextView scanCountsText;
    private RelativeLayout scanFileRL;
    /**
     * Equals 5,242,880 bytes; onItemClick compares file.length() against it only for paths that do
     * not end in .epub.
     */
    int FILE_MAXSIZE = 5 * 1024 * 1024;//可打开的非epub文件的最大大小
    /**
     * Backing list shared with the adapter, holding entries such as "a.txt#/sdcard/m/". The
     * handler and onResume replace its contents, and onActivityResult inserts picked files at
     * index 0.
     */
    List<String> fileList = new ArrayList<>();
    /**
     * Written only by the scan thread in getFiles; it also serves as the lock object that the
     * handler's periodic copy synchronizes on.
     */
    List<String> fileListTemp = new ArrayList<>();
    private List<String> fileListTempTXT = new ArrayList<>();
    private List<String> fileListTempEPUB = new ArrayList<>();
    private List<String> fileListTempHTML = new ArrayList<>();
    private List<String> fileNameListTemp = new ArrayList<>();
    LocalFileListAdapter fileListAdapter;
    private IndexableListView fileListView;
    //选取的文件路径的集合 [/storage/Sdcard0/m/fasd.txt]
    List<String> filePathList = new ArrayList<>();
    private LinearLayout emptyLL;
    private TextView emptyHintText;
    Timer timer;
    private Timer timer1 = new Timer();
    private Button btn_storage;
    private Button btn_loadtoshelf;
    /**
     * Number of ticked rows; onItemClick adds or subtracts one per click and the value appears in
     * the import button label.
     */
    int  bookCounts = 0;
    /**
     * Running total of every directory entry getFiles has listed, books or not, across the whole
     * recursive scan.
     */
    private int filesCounts = 0;
    /**
     * Incremented on the Timer thread and read by the handler on the main thread; reset to 0 when
     * a scan completes.
     */
    int timeCounts = 0;
    boolean isStop;
    boolean isCompleted;
    /**
     * Collator for Locale.CHINA, so the sort in getFiles follows Chinese collation, and because
     * each entry starts with the file name, the list is ordered by name first.
     */
    private Comparator<Object> comparator = Collator.getInstance(Locale.CHINA);

    public AutoScanLocalBookFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ebook_local_fragment_scan_book, container, false);
        initView(view);
        // The scan starts right after initView because scanLocalBook relies on fileListAdapter,
        // which initView creates.
        scanLocalBook();
        return view;
    }

    private void initView(View view) {
        emptyLL = (LinearLayout) view.findViewById(R.id.emptyLL);
        emptyHintText = (TextView) view.findViewById(R.id.emptyHintText);
        SystemDataMan.getSystemDataMan().getDayNight();
        btn_loadtoshelf = (Button) view.findViewById(R.id.btn_loadtoshelf);
        btn_loadtoshelf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // toLoad logs list.get(0), so it is only reached here with at least one ticked
                // path.
                if (filePathList.isEmpty()) {
                    ToastUtils.show("你未选中任何文件");
                } else {
                    toLoad(filePathList);
                }
            }
        });
        fileListView = (IndexableListView) view.findViewById(R.id.fileList);
        fileListAdapter = new LocalFileListAdapter<String>(getActivity(), fileList, this);
        fileListView.setAdapter(fileListAdapter);

        // 显示快速滚动的一个放大字母剪影
        fileListView.setFastScrollEnabled(true);
        // 设置fileListView的列表项单击事件监听器；
        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 获取该列表项View的ViewHolder
                LocalFileListAdapter.ViewHolder holder = (LocalFileListAdapter.ViewHolder) view.getTag();
                String itemPath = (String) fileListAdapter.getItem(position);
                // An entry "a.txt#/sdcard/m/" splits into ["a.txt", "/sdcard/m/"], and joining the
                // second piece then the first rebuilds "/sdcard/m/a.txt".
                String[] itemPaths = itemPath.split("#");
                final String filePath = itemPaths[1] + itemPaths[0];
                File file = new File(filePath);
                // EPUB files skip the size limit whatever their length; every other type over
                // FILE_MAXSIZE is refused before any selection state changes.
                if (filePath.toLowerCase().endsWith(".epub")) {
                } else if (file.length() > FILE_MAXSIZE) {
                    ToastUtils.show("暂不支持打开大于5M的txt文件");
                    return;
                }

                // The tick state comes from LocalBookMgr's saved mark rather than from
                // filePathList; the toggle then flips that mark, so a click on an unsaved path
                // ticks it and a click on a saved one unticks it.
                boolean saved = LocalBookMgr.getLocalBookMgr().isSavedLocalBook(filePath);
                LocalBookMgr.getLocalBookMgr().toggleLocalBookPath(filePath);
                // 如果该文件之前未保存，则选中
                if (!saved) {
                    bookCounts++;
                    holder.saveIV.setChecked(true);
                    filePathList.add(filePath);
                } else {
                    bookCounts--;
                    holder.saveIV.setChecked(false);
                    filePathList.remove(filePath);
                }
                // Reports the new count and list through the same callback the adapter uses, which
                // updates the button label.
                onSaveIVClick(bookCounts, filePathList);
            }
        });
    }

    //后台线程扫描外部存储，计时器每100毫秒计数一次，用于定时刷新列表。
    private void scanLocalBook() {
        fileListAdapter.setRefreshStatus(true);
        // Both lists are emptied so that a scan begins from nothing, rather than adding to the
        // previous scan or the reloaded list.
        fileList.clear();
        fileListTemp.clear();
        // Ticks every 100 ms. The handler refreshes only on every tenth tick, about once a second,
        // and only after something has been found. Each scan has its own timer, which its thread
        // cancels.
        final Timer timer = this.timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timeCounts++;
                Message msg = new Message();
                msg.what = 0x01;
                handler.sendMessage(msg);
            }
        }, 100, 100);
        // Walks the whole external storage root with isScanAll true, then cancels the timer before
        // posting 0x02, so no further ticks are scheduled after the completion message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = Environment.getExternalStorageDirectory();
                getFiles(file.getPath(), true);
                timer.cancel();
                Message msg = new Message();
                msg.what = 0x02;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Created without a Looper argument, so it runs on the thread that constructs the fragment;
     * the list and adapter updates happen there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0x01:
                    // Only ticks 10, 20, 30 and so on refresh, so ticks 1 to 9 do nothing. The
                    // lock stops the scan thread from adding or re-sorting while the copy is
                    // taken.
                    if (timeCounts % 10 == 0 && !fileListTemp.isEmpty()) {
                        synchronized (fileListTemp) {
                            fileList.clear();
                            fileList.addAll(fileListTemp);
                        }
                        fileListAdapter.refresh();
                        //大约每秒保存一次到SP中去
                        LocalBookMgr.getLocalBookMgr().saveLastScanFile(fileList);
                    }
                    break;
                case 0x02:
                    // No lock is taken here because the scan thread posts 0x02 only after getFiles
                    // has returned.
                    fileList.clear();
                    fileList.addAll(fileListTemp);
                    fileListAdapter.refresh();
                    ToastUtils.show("完成扫描");
                    LocalBookMgr.getLocalBookMgr().saveLastScanFile(fileListTemp);
                    isCompleted = true;
                    timeCounts = 0;
                    break;
            }
        }
    };

    /**
     * Recurses depth-first from filePath. Each qualifying file is stored as name + "#" + directory
     * with its trailing slash, so "/sdcard/m/a.txt" becomes "a.txt#/sdcard/m/". The whole list is
     * re-sorted after every addition.
     */
    public void getFiles(String filePath, boolean isScanAll) {
        File file = new File(filePath);
        File[] files = file.listFiles();
        // 无法读取的目录
        if (files == null) {
            return;
        }
        // 保存扫描到的文件数量
        filesCounts += files.length;
        for (File f : files) {
            // With isScanAll false the method returns after the first regular file it meets; with
            // true it continues through every entry.
            if (f.isFile()) {
                // The size test is strict: a file of exactly 10,240 bytes is excluded and one of
                // 10,241 bytes is kept.
                if (f.length() > 10 * 1024 && checkLocalBookType(f)) {
                    int index = f.getPath().lastIndexOf("/");
                    String name = f.getPath().substring(index + 1);
                    String path = f.getPath().substring(0, index + 1);
                    String finalPath = name + "#" + path;
                    synchronized (fileListTemp) {
                        fileListTemp.add(finalPath);
                        //使用Collections集合工具类对中文进行排序，
                        Collections.sort(fileListTemp, comparator);
                    }
                }
                //如果是全盘扫描，则继续。
                if (!isScanAll) return;
            } else if (f.isDirectory() && f.getPath().indexOf("/.") == -1){
                // Reached only for directories whose path contains no "/.", so a folder such as
                // /sdcard/.cache and everything beneath it is never scanned.
                getFiles(f.getPath(),isScanAll);

            }
        }
    }

    /**
     * Asks for confirmation, then turns each path into a LocalBook through LocalBookMgr. EPUB
     * books are opened first and saved only when the result code is 200, otherwise their message
     * is shown. Other books are saved directly by path. Cancelling only sets isStop.
     */
    final void toLoad(final List<String> list) {
        Log.d("sp", "toLoad:" + list.size());
        Log.d("sp", "toLoad:" + list.get(0).toString());
        SwDialog dialog = new SwDialog(getActivity(), "导入本地图书", "确定导入选中的图书吗？");
        dialog.setOkListener(new SwDialog.DialogListener() {
            @Override
            public void handle() {
                for (final String path : list) {
                    LocalBook localBook = LocalBookMgr.getLocalBookMgr().createLocalBook(path);
                    if (localBook instanceof EPubLocalBook) {
                        LocalBookMgr.getLocalBookMgr().openLocalBook(path, new OpenBookListener() {
                            @Override
                            public void open(OpenBookResult openBookResult, LocalBook localBook) {
                                if (openBookResult.getCode() != 200) {
                                    String msg = openBookResult.getMsg();
                                    if (msg != null) {
                                        ToastUtils.show(msg);
                                    }
                                } else {
                                    // 保存到配置
                                    LocalBookMgr.getLocalBookMgr().saveLocalBook(localBook);
                                }
                            }
                        });
                    } else {
                        LocalBookMgr.getLocalBookMgr().saveLocalBook(path);
                    }
                }
                // The host activity is finished as soon as the loop has issued every import.
                getActivity().finish();
            }
        });
        dialog.setCancelListener(new SwDialog.DialogListener() {
            @Override
            public void handle() {
                isStop = true;
            }
        });
        dialog.show();
    }

    /**
     * The check ignores case, so "Book.EPUB" is accepted; a file that no longer exists returns
     * false whatever its name.
     */
    public boolean checkLocalBookType(File f) {
        if (f.exists()) {
            String name = f.getName().toLowerCase();
            if (name.endsWith(".txt") || name.endsWith(".epub") || name.endsWith(".html") || name.endsWith(".htm")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens any openable file type through ACTION_GET_CONTENT; the pick returns to
     * onActivityResult under FILEMANAGER_REQUEST_CODE. The catch covers the case where no activity
     * can handle the intent.
     */
    public void openSystemFileManager() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(intent, FILEMANAGER_REQUEST_CODE);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "没有正确打开文件管理器", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case FILEMANAGER_REQUEST_CODE:
                    // 获取得到的文件URi
                    Uri path = data.getData();
                    // The picked URI path is stored in the "name#dir/" form like the scanned
                    // files and goes to the top of the list. Duplicates are checked by exact
                    // string match. The list is saved, since onResume reloads the saved one.
                    int index = path.getPath().lastIndexOf("/");
                    // For a URI path "/x/y/b.txt", this builds "b.txt#/x/y/", the same shape
                    // getFiles produces, so onItemClick can split it.
                    String item = path.getPath().substring(index + 1) + "#" + path.getPath().substring(0, index + 1);
                    if (fileList.contains(item)) {
                        Toast.makeText(getActivity(), "该文件已经存在", Toast.LENGTH_LONG).show();

                    } else {
                        fileList.add(0, item);
                        LocalBookMgr.getLocalBookMgr().saveLastScanFile(fileList);
                    }
                    // Runs in both branches, so the list is redrawn even when the file was already
                    // present.
                    fileListAdapter.refresh();
                    Log.d("sp", "------->" + path.getPath());
                    break;
            }
        } else {
            Log.d("sp", "onActivityResult() error, resultCode: " + resultCode);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The list is cleared first; if the preference holds an empty list, only the refresh
        // status changes and the adapter is not refreshed.
        fileList.clear();
        //加载配置文件，把上一次扫描的本地文件加载出来
        String list = SuperDataMan.getPref("recent_scan_local_book", "[]");
        // Parsed as a raw List with Gson, so a JSON array of strings yields String elements
        // matching the "name#dir/" entries.
        List<String> listSp = ETMan.getMananger().getGson().fromJson(list, List.class);
        if (null != listSp && !listSp.isEmpty()) {
            emptyLL.setVisibility(View.GONE);
            // Rows kept ticked (filePathList) show their boxes from the saved marks.
            fileListAdapter.setRefreshStatus(filePathList.isEmpty());
            fileList.addAll(listSp);
            fileListAdapter.refresh();
        } else {
            fileListAdapter.setRefreshStatus(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Marks again the ticked paths that onStop unmarked, so they stay ticked on return.
        for (String path : filePathList) {
            LocalBookMgr.getLocalBookMgr().toggleLocalBookPath(path);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("sp", "onStop");
        if (!filePathList.isEmpty()) {
            for (String path : filePathList) {
                // Calls toggleLocalBookPath once more for each path that onItemClick toggled on
                // selection, so every toggle made while ticking gets a second call when the
                // fragment stops; onStart makes the first call again when it starts.
                LocalBookMgr.getLocalBookMgr().toggleLocalBookPath(path);
            }
        }
    }

    @Override
    public void onSaveIVClick(int bookCounts, List<String> filePathList) {
        this.bookCounts = bookCounts;
        this.filePathList = filePathList;
        fileListAdapter.setRefreshStatus(false);
        isStop = true;
        //在ListView中每有一个checkbox被点击，就改变导入书籍的Button的文字显示
        btn_loadtoshelf.setText("导入图书(" + bookCounts + ")");
    }
}
