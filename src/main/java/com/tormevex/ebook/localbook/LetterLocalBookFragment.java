/*
 * Shows the ScanDataMgr scan results as a list sorted by file name, with one header entry before
 * each group that starts with a new first character, and lets the user import or share the files
 * they select. A Timer started in onCreateView posts checkNewFiles to the main thread once a
 * second. That method filters the results by the current keyword and, when the filtered count has
 * changed, rebuilds items through fixItems and refreshes the adapter, which holds the same items
 * and selectedItems lists. The from value picks both the button label and whether a click runs
 * toLoad or toShare. The static instance lets the hosting activity push search keywords in, and
 * onDestroyView cancels the timer and clears it.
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
import java.util.Timer;
import java.util.TimerTask;

public class LetterLocalBookFragment extends Fragment {
    /**
     * Set in onCreateView and cleared in onDestroyView, so it is non-null only while this fragment
     * has a view; LoadLocalBookActivity reads it to pass on search keywords.
     */
    public static LetterLocalBookFragment instance;

    private LinearLayout emptyLL;
    private Button btn_loadtoshelf;

    private RelativeLayout scanFileRL;

    private Timer timer;
    /**
     * Created while the fragment is being built on the main thread, so the Runnables that the
     * timer thread posts here run on the main thread, where views may be touched.
     */
    Handler handler = new Handler();
    private NewLocalFileListAdapter fileListAdapter;

    private ListView fileListView;
    private int bookCounts = 0;

    /**
     * The list given to the adapter; fixItems clears and refills it in place rather than replacing
     * it, so the adapter keeps seeing this same object.
     */
    private List<String> items = new ArrayList<String>();
    private String keyword;
    /**
     * Size of the filtered result last shown; setKeyWord sets it to -1, which no size can equal,
     * to force the next check to rebuild.
     */
    private int lastItemCount = 0;

    /**
     * Passed to the adapter; this class only reads it, for the button count and for the import and
     * share loops.
     */
    List<String> selectedItems = new ArrayList<String>();
    /**
     * Names the screen that opened this list: "MyLocalBookFragment" means import and
     * "ShareAndNearFragment" means share. With any other value the button keeps its layout text,
     * and a click with files selected does nothing.
     */
    String from = "";

    public LetterLocalBookFragment() {
    }

    public LetterLocalBookFragment(String from) {
        this.from = from;
        // Kept in the arguments too, so a fragment the framework restores gets it back.
        Bundle args = new Bundle();
        args.putString("from", from);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (getArguments() != null) {
            from = getArguments().getString("from");
        }
        View baseView = inflater.inflate(R.layout.ebook_new_fragment_scan_local_book, container, false);
        initView(baseView);

        // The first run comes at once and then every 1000 ms. The TimerTask runs on the timer's
        // own thread, so it only posts the check to handler.
        timer = new Timer();

        // Poll the scan results once a second on the main thread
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
        return baseView;
    }

    /**
     * Stores the keyword and resets lastItemCount so the list is rebuilt even if the new filtered
     * count equals the old one; an empty or null keyword shows every result.
     */
    public void setKeyWord(String keyword) {
        this.keyword = keyword;
        lastItemCount = -1;
        checkNewFiles();
    }

    /**
     * Sorts by the lower-cased text after the last slash, or by the whole path when there is no
     * slash or the path ends with one. It then adds a marker-prefixed header whenever the first
     * character changes, ignoring case. For example "/c/Book.txt", "/b/avocado.epub" and
     * "/a/Apple.txt" become header "A", Apple, avocado, header "B", Book. Each header keeps the
     * case of the first name in its group.
     */
    private void fixItems(List<String> rs) {
        items.clear();
        items.addAll(rs);

        Collections.sort(items, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                int lastIndex = o1.lastIndexOf("/");
                int lastIndexTwo = o2.lastIndexOf("/");

                String leftV = o1;
                String rightV = o2;
                if (lastIndex > -1 && lastIndex + 1 < o1.length()) {
                    leftV = o1.substring(lastIndex + 1);
                }
                if (lastIndexTwo > -1 && lastIndexTwo + 1 < o2.length()) {
                    rightV = o2.substring(lastIndexTwo + 1);
                }

                leftV = leftV.toLowerCase();
                rightV = rightV.toLowerCase();

                return leftV.compareTo(rightV);
            }
        });

        // Insert a section header entry before each new leading character
        List<String> copyItems = new ArrayList<String>();
        String currentTitle = "";
        for (String path : items) {
            String name = path;
            int lastIndex = path.lastIndexOf("/");
            if (lastIndex > -1 && lastIndex + 1 < path.length()) {
                name = path.substring(lastIndex + 1);
            }

            // Each path must be non-empty, because charAt(0) needs a first character.
            char lc = name.charAt(0);

            // equalsIgnoreCase lets "a" and "A" share one header.
            if (!currentTitle.equalsIgnoreCase(String.valueOf(lc))) {
                currentTitle = String.valueOf(lc);
                copyItems.add("#1#2#3##a" + currentTitle);
            }

            copyItems.add(path);
        }

        items.clear();
        items.addAll(copyItems);
    }

    /**
     * Matches the keyword, ignoring case, against the text after the last slash only. For example
     * "Vel" matches "/sd/novel.txt". Because l must be above 0, a keyword drops any path with no
     * slash, with its only slash at index 0, or ending in a slash. With no keyword the input list
     * itself is returned.
     */
    private List<String> getFilterResult(List<String> rs) {
        if (!TextUtils.isEmpty(keyword)) {
            String lowerKeyword = keyword.toLowerCase();
            List<String> copyItems = new ArrayList<String>();
            for (String item : rs) {
                String lowItem = item.toLowerCase();

                int l = lowItem.lastIndexOf("/");
                if (l > 0 && l + 1 < lowItem.length()) {
                    String shortFileName = lowItem.substring(l + 1);
                    if (shortFileName.contains(lowerKeyword)) {
                        copyItems.add(item);
                    }
                }
            }
            return copyItems;
        }

        return rs;
    }

    /**
     * Only the size of the filtered list is compared, so the list is rebuilt when the number of
     * matches changes or after setKeyWord. The button label is refreshed on every call, so a
     * change in the selection shows within a second.
     */
    final void checkNewFiles() {
        List<String> rs = ScanDataMgr.getMan().getScanResults();
        List<String> filterRS = getFilterResult(rs);
        if (filterRS.size() != lastItemCount) {
            lastItemCount = filterRS.size();

            fixItems(filterRS);
            fileListAdapter.notifyDataSetChanged();
        }

        if (from.equalsIgnoreCase("MyLocalBookFragment")) {
            btn_loadtoshelf.setText("导入图书(" + selectedItems.size() + ")");
        } else if (from.equalsIgnoreCase("ShareAndNearFragment")) {
            btn_loadtoshelf.setText("分享图书(" + selectedItems.size() + ")");
        }
    }

    private void initView(View baseView) {
        emptyLL = (LinearLayout) baseView.findViewById(R.id.emptyLL);

        btn_loadtoshelf = (Button) baseView.findViewById(R.id.btn_loadtoshelf);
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
                } else {
                    if (from.equalsIgnoreCase("MyLocalBookFragment")) {
                        toLoad();
                    } else if (from.equalsIgnoreCase("ShareAndNearFragment")) {
                        toShare();
                    }
                }
            }
        });
        fileListView = (ListView) baseView.findViewById(R.id.fileList);

        // The adapter gets the same items and selectedItems objects, so the in-place edits made
        // here are what it displays.
        fileListAdapter = new NewLocalFileListAdapter(getActivity(), items, selectedItems);


        fileListView.setAdapter(fileListAdapter);
    }

    /**
     * A path that createLocalBook turns into an EPubLocalBook is opened first and saved as a share
     * temp only when the result code is 200; otherwise the error message is toasted if there is
     * one. Any other path is saved directly. The activity stays open.
     */
    final void toShare() {

        for (final String filePath : selectedItems) {
            LocalBook lb = LocalBookMgr.getLocalBookMgr().createLocalBook(filePath);
            if (lb instanceof EPubLocalBook) {
                LocalBookMgr.getLocalBookMgr().openLocalBook(filePath, new OpenBookListener() {
                    @Override
                    public void open(OpenBookResult openResult, LocalBook book) {
                        if (openResult.getCode() == 200) {
                            LocalBookMgr.getLocalBookMgr().saveShareBookTemp(book);
                        } else {
                            String errorMsg = openResult.getMsg();
                            if (errorMsg != null) {
                                ToastUtils.show(errorMsg);
                            }
                        }
                    }
                });
            } else {
                LocalBookMgr.getLocalBookMgr().saveShareBookTemp(filePath);
            }
        }
    }

    /**
     * After the user confirms, it follows the same branching as toShare, but a successful EPUB
     * open saves both the path and the book. The stat call and finish() follow the loop directly,
     * so this code does not wait for the listener callbacks.
     */
    final void toLoad() {
        SwDialog dialog = new SwDialog(getActivity(), "导入图书", "确定导入选中的图书吗？");
        dialog.setOkListener(new SwDialog.DialogListener() {
            @Override
            public void handle() {
                for (final String filePath : selectedItems) {
                    LocalBook lb = LocalBookMgr.getLocalBookMgr().createLocalBook(filePath);
                    if (lb instanceof EPubLocalBook) {
                        LocalBookMgr.getLocalBookMgr().openLocalBook(filePath, new OpenBookListener() {
                            @Override
                            public void open(OpenBookResult openResult, LocalBook book) {
                                if (openResult.getCode() == 200) {
                                    LocalBookMgr.getLocalBookMgr().saveLocalBookPath(filePath);
                                    LocalBookMgr.getLocalBookMgr().saveLocalBook(book);
                                } else {
                                    String errorMsg = openResult.getMsg();
                                    if (errorMsg != null) {
                                        ToastUtils.show(errorMsg);
                                    }
                                }
                            }
                        });
                    } else {
                        LocalBookMgr.getLocalBookMgr().saveLocalBook(filePath);
                    }
                }

                // The selected paths, joined by List.toString, are sent as the detail of the stat.
                StatGraph.doPageStat(getActivity(), "localbook-import-letter", selectedItems.toString(), new HashMap<String, Object>());
                getActivity().finish();
            }
        });
        dialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops the polling so no check touches the released views, and clearing
        // instance makes the activity's search skip this fragment.
        timer.cancel();
        instance = null;
    }
}
