/*
 * Lets the user browse external storage one directory at a time, pick book files and import them
 * to the shelf. fill() shows each listing, keeping directories and files whose lowercased names
 * end in a listed suffix, and passes their paths to LocalDirectoryListAdapter. Tapping a directory
 * lists it and records its parent in parentPath. Picks come back through onSaveIVClickForManual,
 * which replaces filePathList and updates the button count. The import button asks for
 * confirmation, saves each path through LocalBookMgr (opening EPUB books first) and finishes the
 * activity.
 */
package com.tormevex.ebook.localbook;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.SwDialog;
import com.tormevex.ebook.R;
import com.tormevex.ebook.localbook.data.EPubLocalBook;
import com.tormevex.ebook.localbook.data.LocalBook;
import com.tormevex.ebook.localbook.data.LocalBookMgr;
import com.tormevex.ebook.localbook.data.OpenBookListener;
import com.tormevex.ebook.localbook.data.OpenBookResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The adapter calls back through this interface, so ticks in the list reach this fragment's
 * selection and button label.
 */
public class ManualAddLocalBookFragment2 extends Fragment implements LocalDirectoryListAdapter.BookCountsCallbackForManual {

    private ListView fileListView;
    private LocalDirectoryListAdapter<String> localDirectoryListAdapter;
    private TextView externalStorageDirectory;//标题
    private Button btn_loadtoshelf;
    private RelativeLayout scanFileRL;

    private String fileNameKey = "fileName";
    /**
     * Gets one entry, the parent path, per directory entered; nothing here removes entries, and
     * getParentPath hands out this same list.
     */
    List<String> parentPath = new ArrayList<String>();//记录前进的每一个目录

    /**
     * Replaced by reference in onSaveIVClickForManual, so after the first tick it is whatever list
     * object the adapter passed.
     */
    List<String> filePathList = new ArrayList<String>();  //选中的filePath
    /**
     * Rebuilt by fill; row positions line up with the adapter because both come from this same
     * filtered list, in the same order.
     */
    List<File> fileNameList; //当前目录下的File名

    private int bookCounts = 0;
    private Bundle bundle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.ebook_local_fragment_local_directory_list, container, false);
        initView(rootView);
        initFileList();

        return rootView;
    }


    private void initView(View rootView) {
        scanFileRL = (RelativeLayout) rootView.findViewById(R.id.scanFileRL);

        externalStorageDirectory = (TextView) rootView.findViewById(R.id.externalStorageDirectory);//标题
        btn_loadtoshelf = (Button) rootView.findViewById(R.id.btn_loadtoshelf);
        btn_loadtoshelf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filePathList.isEmpty()) {
                    ToastUtils.show("你未选中任何文件");
                } else {
                    toLoad(filePathList);
                }
            }
        });
        fileListView = (ListView) rootView.findViewById(R.id.fileList);
        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {

                // The position indexes fileNameList, which fill built in the same order as the
                // strings given to the adapter.
                File file = fileNameList.get(position);

                // Only directories react to a row tap here; file picks arrive through
                // onSaveIVClickForManual instead.
                if (file.isDirectory()) {
                    parentPath.add(file.getParent());
                    File[] files = file.listFiles();
                    externalStorageDirectory.setText(file.getPath().replace("/", "  >  "));
                    fill(files);
                }
            }
        });
    }

    /**
     * The dialog listener captures the list object passed in, so the paths it reads when OK is
     * pressed are those in that list at that moment.
     */
    final void toLoad(final List<String> list) {
        SwDialog dialog = new SwDialog(getActivity(), "导入本地图书", "确定导入选中的图书吗？");
        dialog.setOkListener(new SwDialog.DialogListener() {
            @Override
            public void handle() {
                // Each path gets its own LocalBook; only an EPubLocalBook goes through
                // openLocalBook before saving.
                for (String path : list) {
                    LocalBook localBook = LocalBookMgr.getLocalBookMgr().createLocalBook(path);
                    if (localBook instanceof EPubLocalBook) {
                        LocalBookMgr.getLocalBookMgr().openLocalBook(path, new OpenBookListener() {
                            @Override
                            public void open(OpenBookResult result, LocalBook localBook) {

                                // Code 200 saves the opened book; any other code shows the
                                // result's message when there is one, and that book is not saved.
                                if (result.getCode() == 200) {
                                    LocalBookMgr.getLocalBookMgr().saveLocalBook(localBook);

                                } else {
                                    String msg = result.getMsg();
                                    if (msg != null)
                                        ToastUtils.show(msg);
                                }
                            }
                        });
                        // Skips the path-based save below, so an EPUB is saved only by the open
                        // callback.
                        continue;
                    }
                    LocalBookMgr.getLocalBookMgr().saveLocalBook(path);

                }
                // The activity closes once every path has been dispatched, whatever each book's
                // outcome.
                getActivity().finish();
            }
        });
        dialog.show();
    }

    public List<String> getParentPath() {
        return parentPath;
    }

    /**
     * Browsing starts at the root of external storage; the first title comes from fill.
     */
    private void initFileList() {

        File storageDirectory = Environment.getExternalStorageDirectory();
        File[] files = storageDirectory.listFiles();
        fill(files);
    }

    /**
     * 给ListView填充数据
     */
    public void fill(File[] files) {
        // listFiles() returns null for unreadable directories
        if (files == null) {
            files = new File[0];
        }
        // The title comes from the first entry's parent, or for an empty directory from entering
        // it. Separators become "  >  ", e.g. "/sdcard/Books" shows as "  >  sdcard  >  Books".
        if (files.length > 0) {
            String path = files[0].getParent();
            externalStorageDirectory.setText(path.replace("/", "  >  "));//标题
        }

        fileNameList = new ArrayList<File>();
        for (File file : files) {
            if (isValidFileOrDir(file))
                fileNameList.add(file);
        }

        refreshSelectStatus();
        localDirectoryListAdapter = new LocalDirectoryListAdapter<String>(getActivity(), fileToStrArr(fileNameList), ManualAddLocalBookFragment2.this);

        fileListView.setAdapter(localDirectoryListAdapter);
        localDirectoryListAdapter.notifyDataSetChanged();
    }

    /**
     * Directories always pass so the user can descend into them; plain files must have a listed
     * book suffix.
     */
    private boolean isValidFileOrDir(File input) {
        if (input.isDirectory()) {
            return true;
        } else {
            return checkLocalBookType(input);
        }
    }

    /**
     * A file that does not exist fails at once; otherwise the suffix test runs on the lowercased
     * name, so "Novel.EPUB" passes.
     */
    public boolean checkLocalBookType(File input) {
        String bookPath = null;
        if (input.exists()) {
            bookPath = input.getName().toLowerCase();
            if (bookPath.endsWith(".txt")
                    || bookPath.endsWith(".xxpxdxf")
                    || bookPath.endsWith(".epub")
                    || bookPath.endsWith(".html")
                    || bookPath.endsWith(".htm")) {
                return true;
            } else {
                return false;
            }

        } else {
            return false;
        }
    }

    /**
     * Keeps full paths in the same order as the list, since the adapter takes strings.
     */
    private List<String> fileToStrArr(List<File> files) {
        List<String> strs = new ArrayList<String>();
        for (int i = 0; i < files.size(); i++) {
            strs.add(files.get(i).getPath());
        }
        return strs;
    }

    //切换已选中路径的状态
    private void refreshSelectStatus() {
        if (!filePathList.isEmpty()) {
            for (String selectedFilePath : filePathList) {
                LocalBookMgr.getLocalBookMgr().toggleLocalBookPath(selectedFilePath);
            }
        }
    }

    /**
     * Toggles every picked path once, then empties the list and resets the label to "导入图书(0)".
     */
    public void clearSelectedBook() {
        if (!filePathList.isEmpty()) {
            for (String selectedFilePath : filePathList) {
                LocalBookMgr.getLocalBookMgr().toggleLocalBookPath(selectedFilePath);
            }
        }
        filePathList.clear();
        bookCounts = 0;
        btn_loadtoshelf.setText("导入图书" + "(" + bookCounts + ")");
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!filePathList.isEmpty()) {
            for (String selectedFilePath : filePathList) {
                LocalBookMgr.getLocalBookMgr().toggleLocalBookPath(selectedFilePath);
            }
        }
    }


    @Override
    public void onSaveIVClickForManual(int counts, List<String> filePathList) {
        this.filePathList = filePathList;
        this.bookCounts = counts;
        localDirectoryListAdapter.setRefreshStatus(false);
        btn_loadtoshelf.setText("导入图书" + "(" + bookCounts + ")");
    }
}
