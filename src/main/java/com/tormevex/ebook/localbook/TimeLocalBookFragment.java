/*
 * Lists the scanner's found files for the user to pick from, then imports or shares the picked
 * ones depending on the "from" value it was created with. A Timer fires every second and posts
 * checkNewFiles to the handler's thread. That method reads a copy of ScanDataMgr's results,
 * filters them by keyword against the file name, and rebuilds the list only when the count
 * changes. fixItems sorts the paths newest first and inserts a date header entry wherever the date
 * changes. The adapter shares the items and selectedItems lists, so they are changed in place and
 * the adapter is then notified.
 */
package com.tormevex.ebook.localbook;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.tormevex.base.http.MonitorDataMan;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.SwDialog;
import com.tormevex.ebook.R;
import com.tormevex.ebook.localbook.data.EPubLocalBook;
import com.tormevex.ebook.localbook.data.LocalBook;
import com.tormevex.ebook.localbook.data.LocalBookMgr;
import com.tormevex.ebook.localbook.data.OpenBookListener;
import com.tormevex.ebook.localbook.data.OpenBookResult;
import com.tormevex.stat.graph.StatGraph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TimeLocalBookFragment extends Fragment {

    private ListView fileListView;
    private LinearLayout emptyLL;
    private RelativeLayout scanFileRL;
    private Button btn_loadtoshelf;

    /**
     * Started in onCreateView and cancelled in onDestroyView.
     */
    private Timer timer;

    private int bookCounts = 0;
    Handler handler = new Handler();
    private NewLocalFileListAdapter fileListAdapter;

    private List<String> items = new ArrayList<>();
    /**
     * Size of the last filtered list shown. A value of -1 never matches a size, so it forces the
     * next check to rebuild.
     */
    private int lastItemCount = 0;
    /**
     * The same list object is given to the adapter, and the button label shows its size.
     */
    List<String> selectedItems = new ArrayList<>();

    String from = "";
    private String keyword;
    /**
     * Static reference, set in onCreateView and cleared in onDestroyView.
     */
    public static TimeLocalBookFragment instance;

    public TimeLocalBookFragment() {
    }

    public TimeLocalBookFragment(String from) {
        this.from = from;
        // Kept in the arguments too, so a fragment the framework restores gets it back.
        Bundle args = new Bundle();
        args.putString("from", from);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            from = getArguments().getString("from");
        }
        View view = inflater.inflate(R.layout.ebook_new_fragment_scan_local_book, container, false);
        initView(view);

        timer = new Timer();
        // The Timer thread only posts, so checkNewFiles and its view updates run on the thread the
        // handler was created on. The first run is immediate and later runs come every 1000 ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        checkNewFiles();
                    }
                });
            }
        }, 0, 1000);

        instance = this;

        return view;
    }

    public void setKeyWord(String keyword) {
        this.keyword = keyword;
        lastItemCount = -1;
        checkNewFiles();
    }

    /**
     * Matches the keyword without regard to case against the text after the last slash. Example:
     * "/sdcard/Books/Hello.txt" with keyword "hel" gives "hello.txt", so it is kept. Paths ending
     * in a slash or with no slash past index 0 are dropped. A null or empty keyword returns the
     * input unchanged.
     */
    private List<String> getFilterResult(List<String> data) {
        if (!TextUtils.isEmpty(keyword)) {
            String lowerKeyword = keyword.toLowerCase();
            List<String> list = new ArrayList<>();
            for (String str : data) {
                String src = str.toLowerCase();
                int index = src.lastIndexOf("/");
                if (index > 0 && index + 1 < src.length()) {
                    if (src.substring(index + 1).contains(lowerKeyword)) {
                        list.add(str);
                    }
                }
            }
            data = list;
        }
        return data;
    }

    private void fixItems(List<String> newItems) {
        items.clear();
        items.addAll(newItems);
        final Map<String, String> map = ScanDataMgr.getMan().getFileDateMap();
        // Sorts descending by the stored date string, and falls back to the path itself when no
        // date is stored. Strings of equal length order like numbers: "1700000000000" sorts before
        // "1600000000000".
        Collections.sort(items, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                String s1 = map.get(o1);
                String s2 = map.get(o2);
                if (s1 == null) s1 = o1;
                if (s2 == null) s2 = o2;
                return s2.toLowerCase().compareTo(s1.toLowerCase());
            }
        });

        List<String> datedItems = new ArrayList<>();
        String dateStr = "";
        for (String key : items) {
            String keyDate = map.get(key);
            if (keyDate == null) {
                // A file with no stored date is dated now, so it falls under today's header.
                keyDate = String.valueOf(System.currentTimeMillis());
            }

            String keyDateStr = TimeUtil.getDate(Long.parseLong(keyDate));

            if (!dateStr.equalsIgnoreCase(keyDateStr)) {
                // Because the list is sorted by date, each run of equal date text gets one header:
                // this prefix followed by the date, placed in the same list as the paths.
                datedItems.add("#1#2#3##a" + keyDateStr);
                dateStr = keyDateStr;
            }
            datedItems.add(key);
        }
        // items is the adapter's own list, so it is rewritten rather than replaced.
        items.clear();
        items.addAll(datedItems);
    }

    final void checkNewFiles() {
        List<String> list = ScanDataMgr.getMan().getScanResults();
        List<String> newList = getFilterResult(list);
        // Only a change in count triggers a rebuild. The label below is refreshed on every tick.
        if (newList.size() != lastItemCount) {
            lastItemCount = newList.size();
            fixItems(newList);
            fileListAdapter.notifyDataSetChanged();
        }

        if (from.equalsIgnoreCase("MyLocalBookFragment")) {
            btn_loadtoshelf.setText("导入图书(" + selectedItems.size() + ")");
        } else if (from.equalsIgnoreCase("ShareAndNearFragment")) {
            btn_loadtoshelf.setText("分享图书(" + selectedItems.size() + ")");
        }
    }

    private void initView(View view) {
        emptyLL = (LinearLayout) view.findViewById(R.id.emptyLL);
        btn_loadtoshelf = (Button) view.findViewById(R.id.btn_loadtoshelf);
        if (from.equalsIgnoreCase("MyLocalBookFragment")) {
            btn_loadtoshelf.setText("导入图书(0)");
        } else if (from.equalsIgnoreCase("ShareAndNearFragment")) {
            btn_loadtoshelf.setText("分享图书(0)");
        }
        btn_loadtoshelf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedItems.isEmpty()) {
                    ToastUtils.show("你未选中任何文件");
                } else if (from.equalsIgnoreCase("MyLocalBookFragment")) {
                    toLoad();
                } else if (from.equalsIgnoreCase("ShareAndNearFragment")) {
                    toShare();
                }
            }
        });
        fileListView = (ListView) view.findViewById(R.id.fileList);
        fileListAdapter = new NewLocalFileListAdapter(getActivity(), items, selectedItems);
        fileListView.setAdapter(fileListAdapter);
    }

    /**
     * EPub books are opened through a callback and saved for sharing only when the result code is
     * 200. Other books are saved by path straight away. The monitoring and stat calls report the
     * whole selection right after the loop.
     */
    final void toShare() {
        ToastUtils.show("正在导入分享...");
        for (String bookUrl : selectedItems) {
            if (LocalBookMgr.getLocalBookMgr().createLocalBook(bookUrl) instanceof EPubLocalBook) {
                LocalBookMgr.getLocalBookMgr().openLocalBook(bookUrl, new OpenBookListener() {
                    @Override
                    public void open(OpenBookResult result, LocalBook book) {
                        if (result.getCode() != 200) {
                            String msg = result.getMsg();
                            if (msg != null) {
                                ToastUtils.show(msg);
                            }
                        } else {
                            LocalBookMgr.getLocalBookMgr().saveShareBookTemp(book);
                        }
                    }
                });
            } else {
                LocalBookMgr.getLocalBookMgr().saveShareBookTemp(bookUrl);
            }
        }
        MonitorDataMan.getDataMan().transfer(selectedItems.toString(), "localbook-import-time");
        StatGraph.doPageStat(getActivity(), "localbook-import-time", selectedItems.toString(), new HashMap<String, String>());
    }

    /**
     * Runs only after the dialog's OK. EPub books also need a 200 result from openLocalBook, and
     * they save both the path and the opened book. Other books are saved by path alone.
     */
    final void toLoad() {
        SwDialog dlg = new SwDialog(getActivity(), "导入图书", "确定导入选中的图书吗？");
        dlg.setOkListener(new SwDialog.DialogListener() {
            @Override
            public void handle() {
                for (final String bookPath : selectedItems) {
                    if (LocalBookMgr.getLocalBookMgr().createLocalBook(bookPath) instanceof EPubLocalBook) {
                        LocalBookMgr.getLocalBookMgr().openLocalBook(bookPath, new OpenBookListener() {
                            @Override
                            public void open(OpenBookResult result, LocalBook book) {
                                if (result.getCode() != 200) {
                                    String msg = result.getMsg();
                                    if (msg != null) {
                                        ToastUtils.show(msg);
                                    }
                                } else {
                                    LocalBookMgr.getLocalBookMgr().saveLocalBookPath(bookPath);
                                    LocalBookMgr.getLocalBookMgr().saveLocalBook(book);
                                }
                            }
                        });
                    } else {
                        LocalBookMgr.getLocalBookMgr().saveLocalBook(bookPath);
                    }
                }
                // The activity is finished right after the opens are issued, without waiting for
                // their callbacks.
                getActivity().finish();
            }
        });
        dlg.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the once-a-second polling before the views it touches go away.
        timer.cancel();
        instance = null;
    }
}
