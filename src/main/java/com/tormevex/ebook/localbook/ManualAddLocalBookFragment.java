/*
 * Lets the user browse external storage and pick local book files to import. fill() lists a
 * directory's subdirectories and book files into a fresh LocalDirectoryListAdapter that reports to
 * this fragment; tapping a directory descends into it and records its parent in parentPath. Each
 * box tap comes back through onSaveIVClickForManual, which adopts the adapter's selection list and
 * count and updates the button label. The button asks for confirmation, and on OK toLoad saves
 * each selected path through LocalBookMgr and finishes the hosting activity.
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

public class ManualAddLocalBookFragment extends Fragment implements
LocalDirectoryListAdapter.BookCountsCallbackForManual {
	private String fileNameKey = "fileName";
	
	// 存储父标顺序路径 
	List<String> parentPath = new ArrayList<String>();
	// 存储选中文件路径
	List<String> filePathList = new ArrayList<String>();
	
	List<File> fileNameList;
	private ListView fileListView;
	private Bundle bundle;
	private LocalDirectoryListAdapter<String> localDirectoryListAdapter;
	private RelativeLayout scanFileRL;
	private TextView externalStorageDirectory; 
	private Button btn_loadtoshelf;
	private int bookCounts = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.ebook_local_fragment_local_directory_list, container,
				false);
		initView(view);
		initFileList();
		return view;
	}

	private void initView(View view) {
		scanFileRL = (RelativeLayout) view.findViewById(R.id.scanFileRL);
		externalStorageDirectory = (TextView) view.findViewById(R.id.externalStorageDirectory);
		btn_loadtoshelf = (Button)view.findViewById(R.id.btn_loadtoshelf);
		btn_loadtoshelf.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				// An empty selection only shows a toast; no dialog opens.
				if(filePathList.isEmpty()){
					ToastUtils.show("你未选中任何文件");
				}else {
					toLoad(filePathList);
				}
			}
		});
		fileListView = (ListView) view.findViewById(R.id.fileList);
		fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {
				// The position is valid in fileNameList because the adapter's items are built from
				// that same filtered list in the same order.
				File file = fileNameList.get(index);
				if (file.isDirectory()) {
					// parentPath grows by one per level entered: opening /sdcard/Books adds
					// /sdcard.
					parentPath.add(file.getParent());
					File[] files = file.listFiles();
					externalStorageDirectory.setText(file.getPath().replace("/", "  >  "));
					fill(files);
				}
			}
		});
	}

	final void toLoad(final List<String> list) {
		SwDialog swDialog = new SwDialog(getActivity(), "导入本地图书", "确定导入选中的图书吗？");
		swDialog.setOkListener(new SwDialog.DialogListener() {
			
			@Override
			public void handle() {
				// EPUB books are saved only when openLocalBook reports code 200, and otherwise a
				// non-null message is toasted; other types are saved directly by path.
				for (String fileName : list) {
					LocalBook localBook = LocalBookMgr.getLocalBookMgr().createLocalBook(fileName);
					if(localBook instanceof EPubLocalBook){
						// epub 需先打开解析后再保存
						LocalBookMgr.getLocalBookMgr().openLocalBook(fileName, new OpenBookListener() {

							@Override
							public void open(OpenBookResult openBookResult, LocalBook localBook) {
								if (openBookResult.getCode() == 200) {
									LocalBookMgr.getLocalBookMgr().saveLocalBook(localBook);
								} else {
									String msg = openBookResult.getMsg();
									if (msg != null) {
										ToastUtils.show(msg);
									}
								}
							}
						});
					}else{
						LocalBookMgr.getLocalBookMgr().saveLocalBook(fileName);
					}
					
				}
				getActivity().finish();
			}
		});
		swDialog.show();
		
		
	}
	
	public List<String> getParentPath() {
		return parentPath;
	}

	private void initFileList() {
		// Browsing starts at the root of external storage.
		File sdcard = Environment.getExternalStorageDirectory();
		File[] files = sdcard.listFiles();
		fill(files);
	}
	
	
	public void fill(File[] files) {
		// listFiles() returns null for unreadable directories
		if (files == null) {
			files = new File[0];
		}
		// The header comes from the first entry's parent. An empty directory keeps the header
		// set on entering it.
		if (files.length > 0) {
			String fullFileName = files[0].getParent();
			String name = fullFileName.replace("/", "  >  ");
			externalStorageDirectory.setText(name);
		}
		fileNameList = new ArrayList<File>();
		for (File f : files) {
			if (isValidFileOrDir(f)) {
				fileNameList.add(f);
			}
		}
		// Runs before the new adapter is built and calls toggleLocalBookPath once for each path
		// still in filePathList.
		refreshSelectStatus();
		// A new adapter is made per directory, so its count and selection list start empty; the
		// fragment keeps its current list until the next box tap replaces it.
		localDirectoryListAdapter = new LocalDirectoryListAdapter<String>(
				getActivity(), fileToStrArr(fileNameList), this);
		fileListView.setAdapter(localDirectoryListAdapter);
		localDirectoryListAdapter.notifyDataSetChanged();
	}

	private boolean isValidFileOrDir(File file) {
		if (file.isDirectory() || (checkLocalBookType(file))) {
			return true;
		}
		return false;
	}
	/**
	 * Missing files are rejected before the name test, which looks only at the lowercase name, so
	 * "NOTES.TXT" passes.
	 */
	public boolean checkLocalBookType(File file) {
		if (!file.exists()) {
			return false;
		}

		String name = file.getName();
		name = name.toLowerCase();
		return (name.endsWith(".txt") || name.endsWith(".xxpxdxf")
				|| name.endsWith(".epub") || name.endsWith(".html")) || name.endsWith(".htm");

	}

	private List<String> fileToStrArr(List<File> files) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < files.size(); i++) {
			list.add(files.get(i).getPath());
		}
		return list;
	}

	private void refreshSelectStatus() {
		if(filePathList.isEmpty()){
			return;
		}else {
			for (String fileName : filePathList) {// 刷新状态
				LocalBookMgr.getLocalBookMgr().toggleLocalBookPath(fileName);
			}
		}
		
	}

	public void clearSelectedBook() {
		
		// After any box tap, filePathList is the adapter's own list object, so clear() also
		// empties the adapter's selection. Each path is toggled in LocalBookMgr first, then the
		// label resets to 导入图书(0).
		if (!filePathList.isEmpty()) {
			for (String fileName : filePathList) {
				LocalBookMgr.getLocalBookMgr().toggleLocalBookPath(fileName);
			}
		}
		filePathList.clear();
		bookCounts = 0;
		btn_loadtoshelf.setText("导入图书(" + bookCounts + ")");
	}

	@Override
	public void onStop() {
		super.onStop();
		// Toggles each selected path once when the fragment stops; the list and the count are
		// kept.
		if(filePathList.isEmpty()){
			return;
		}else {
			for (String fileName : filePathList) {// 刷新状态
				LocalBookMgr.getLocalBookMgr().toggleLocalBookPath(fileName);
			}
		}
		
	}

	@Override
	public void onSaveIVClickForManual(int bookCounts, List<String> filePathList) {
		// Adopts the adapter's list object instead of copying it, so both see later changes; two
		// ticked books set the label to 导入图书(2).
		this.filePathList = filePathList;
		this.bookCounts = bookCounts;
		localDirectoryListAdapter.setRefreshStatus(false);
		btn_loadtoshelf.setText("导入图书(" + bookCounts + ")");
	}
	
	
}
