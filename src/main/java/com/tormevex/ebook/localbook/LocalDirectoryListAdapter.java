/*
 * Binds a list of full file paths into picker rows: paths ending in .txt, .epub, .html or .htm
 * (any case) get a book row with icon, name, size, modification time and a selection CheckBox, and
 * anything else gets a plain row with a folder icon. Tapping a book's box toggles the path in the
 * LocalBookMgr singleton, then reads back isSavedLocalBook to decide whether the path is counted
 * and kept in filePathList. After each accepted tap, the count and the filePathList object itself
 * go to BookCountsCallbackForManual, so the receiver sees this adapter's later changes.
 */
package com.tormevex.ebook.localbook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.base.util.TimeUtil;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.ebook.AbstractListAdapter;
import com.tormevex.ebook.R;
import com.tormevex.ebook.localbook.data.LocalBookMgr;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalDirectoryListAdapter<T> extends AbstractListAdapter<String> {

	/**
	 * Number of paths this adapter has selected; it starts at 0 in each new instance and moves by
	 * one per accepted tap.
	 */
	int bookCounts = 0;
	private boolean refreshStatus = true;
	
	// 存储选中文件路径
	List<String> filePathList = new ArrayList<String>();
	
	// 存储文件限制大小 = 5M
	int FILE_MAXSIZE = 5 * 1024 * 1024;
	
	BookCountsCallbackForManual bookCountsCallbackForManual;
	public interface BookCountsCallbackForManual{
		public void onSaveIVClickForManual(int bookCounts, List<String> filePathList);
	}

	public LocalDirectoryListAdapter(Context ctx, List<String> objects,BookCountsCallbackForManual bookCountsCallbackForManual) {
		super(ctx, objects);
		this.bookCountsCallbackForManual = bookCountsCallbackForManual;
	}

	/**
	 * Type 0 is for book paths and 1 for the rest, so ListView only hands back a recycled row
	 * inflated from the matching layout in createView.
	 */
	@Override
	public int getItemViewType(int position) {
		String name = getItem(position);
		if (checkLocalBookType(name)) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public View createView(final int position, ViewGroup parent) {
		View convertView = null;
		final String item = getItem(position);

		LayoutInflater li = LayoutInflater.from(getContext());
		if (checkLocalBookType(item)) {
			convertView = li.inflate(R.layout.ebook_local_filename_row, parent,
					false);
		} else {
			convertView = li.inflate(R.layout.ebook_local_file_row, parent,
					false);
		}
		return convertView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Subviews are looked up once per inflated row and kept as the row's tag; recycled rows
		// reuse that ViewHolder.
		if (convertView == null) {
			convertView = createView(position, parent);
			ViewHolder holder = new ViewHolder();
			if (convertView != null) {
				holder.fileName = (TextView) convertView
						.findViewById(R.id.fileName);
				holder.fileSize = (TextView) convertView
						.findViewById(R.id.fileSize);
				holder.fileTime = (TextView) convertView
						.findViewById(R.id.fileTime);
				holder.fileTypeIV = (ImageView) convertView
						.findViewById(R.id.fileTypeIV);
				holder.saveIV = (CheckBox) convertView
						.findViewById(R.id.saveIV);
				holder.loadedText = (TextView)convertView.findViewById(R.id.loadedText);
				convertView.setTag(holder);
			}
		}

		final String item = getItem(position);
		if (convertView != null) {
			final ViewHolder holder = (ViewHolder) convertView.getTag();

			if (checkLocalBookType(item)) {
				final File file = new File(item);
				String fileNamelower = item.toLowerCase();
				if (fileNamelower.endsWith(".txt")) {
					holder.fileTypeIV.setImageResource(R.drawable.ebook_ic_txt);
				} else if (fileNamelower.endsWith(".epub")) {
					holder.fileTypeIV.setImageResource(R.drawable.ebook_ic_epub);
				} else if (fileNamelower.endsWith(".xxpxdxf")) {
					holder.fileTypeIV.setImageResource(R.drawable.ebook_ic_pdf);
				}else if (fileNamelower.endsWith(".html") || fileNamelower.endsWith(".htm")) {
					holder.fileTypeIV.setImageResource(R.drawable.ebook_ic_html);
				}
				
				// Shows only the part after the last '/'; a path with no '/' gives -1, so the
				// whole string is shown.
				int lastSplit = item.lastIndexOf("/");
				holder.fileName.setText(item.substring(lastSplit + 1));
				holder.fileSize.setText("大小:  " + Strings.setFileSize(file.length()));
				holder.fileTime.setText("创建时间:  " + TimeUtil.getDate(file.lastModified()));
				holder.saveIV.setVisibility(View.VISIBLE);
				holder.saveIV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// EPUB files are accepted at any size, other books only while
						// file.length() <= FILE_MAXSIZE (5 * 1024 * 1024 = 5,242,880 bytes), so a
						// 6,000,000-byte .txt is refused with a toast.
						String fileName = getItem(position); 
						// 1.切换本地书路径
						if(fileName.toLowerCase().endsWith(".epub") || (!fileName.toLowerCase().endsWith(".epub") && file.length() <= FILE_MAXSIZE)){//支持epub格式或者文件大小不大于5M才可以被选中
							// Toggle first, then ask isSavedLocalBook: the box, bookCounts and
							// filePathList follow LocalBookMgr's state after the toggle, adding
							// one and appending the path when saved, otherwise subtracting one and
							// removing it.
							LocalBookMgr.getLocalBookMgr().toggleLocalBookPath(fileName);
							// 2.切换checkbox状态
							if (LocalBookMgr.getLocalBookMgr().isSavedLocalBook(fileName)) {
								bookCounts++;
								holder.saveIV.setChecked(true);
								filePathList.add(fileName); // 选中后添加至filePathList
							} else {
								bookCounts--;
								holder.saveIV.setChecked(false);
								filePathList.remove(fileName);
							}
							// The live list is passed, not a copy, so the receiver shares it with
							// this adapter.
							bookCountsCallbackForManual.onSaveIVClickForManual(bookCounts, filePathList);//回调
						}else {
							ToastUtils.show("暂不支持打开大于5M的非EPUB文件");
						}
					}
				});
				// Books already added show loadedText instead of the box. Otherwise the box is
				// bound from filePathList because the view may be recycled from another row.
				if(LocalBookMgr.getLocalBookMgr().isSelectedLocalBook(item)){
					holder.saveIV.setVisibility(View.GONE);
					holder.loadedText.setVisibility(View.VISIBLE);
				}else {
					holder.saveIV.setChecked(filePathList.contains(item));
					holder.saveIV.setVisibility(View.VISIBLE);
					holder.loadedText.setVisibility(View.GONE);
				}
			} else {
				// Non-book rows set only the name and the folder icon.
				int lastSplit = item.lastIndexOf("/");
				holder.fileName.setText(item.substring(lastSplit + 1));
				holder.fileTypeIV.setImageResource(R.drawable.ebook_ic_file);
			}
		}
		return convertView;
	}

	/**
	 * Trims and lowercases before testing, so " /sdcard/Novel.EPUB " counts as a book; a null item
	 * throws.
	 */
	public boolean checkLocalBookType(String item) {
		item = item.trim().toLowerCase();
		return item.endsWith(".txt") || item.endsWith(".epub")
				|| item.endsWith(".html") || item.endsWith(".htm");
	}

	class ViewHolder {

		TextView fileName;
		TextView fileSize;
		TextView fileTime;
		ImageView fileTypeIV;
		CheckBox saveIV;
		TextView loadedText;
	}
	
	public void refresh() {
		notifyDataSetChanged();
	}

	public void setRefreshStatus(boolean refreshStatus) {
		this.refreshStatus = refreshStatus;
	}
}
