/*
 * Binds entries of the form "name#dir" into rows of a local-book list, rebuilding each full path
 * as dir + name. Paths ending in '/' become header rows showing the path with ' > ' separators;
 * other paths get an extension icon, name, size, modification time and either a CheckBox or a
 * loaded label, chosen from LocalBookMgr's state and the refreshStatus flag. The adapter also acts
 * as a SectionIndexer over '#' and A to Z, matching each entry's first character.
 */
package com.tormevex.ebook.localbook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.tormevex.base.util.TimeUtil;
import com.tormevex.ebook.AbstractListAdapter;
import com.tormevex.ebook.R;
import com.tormevex.ebook.localbook.data.LocalBookMgr;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalFileListAdapter<T> extends AbstractListAdapter<String>
		implements View.OnClickListener, SectionIndexer {

	private int bookCounts = 0;
	// 存储选中文件路径
	private List<String> filePathList = new ArrayList<String>();

	private boolean refreshStatus = false;
	
	// 存储文件限制大小 = 5M
	private int FILE_MAXSIZE = 5 * 1024 * 1024;
	
	private boolean isChooseAll,isCancledAll;

	private BookCountsCallback bookCountsCallback;
	public interface BookCountsCallback{
		public void onSaveIVClick(int bookCounts, List<String> filePathList);
	}
	
	public LocalFileListAdapter(Context ctx, List<String> objects,BookCountsCallback bookCountsCallback) {
		super(ctx, objects);
		this.bookCountsCallback = bookCountsCallback;
	}

	@Override
	public int getItemViewType(int position) {
		String name = getItem(position);
		// Tests the raw "name#dir" string, so the type depends on its last character, which lies
		// in the part after '#'.
		if (name.endsWith("/")) {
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
		if (item.endsWith("/")) {
			convertView = li.inflate(R.layout.ebook_local_filename_row, parent,
					false);
		} else {
			convertView = li.inflate(R.layout.ebook_local_filepath_row, parent,
					false);
		}
		return convertView;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = createView(position, parent);
			ViewHolder holder = new ViewHolder();
			if (convertView != null) {
				holder.fileName = (TextView) convertView
						.findViewById(R.id.fileName);
				holder.filePath = (TextView) convertView
						.findViewById(R.id.filePath);
				holder.fileSize = (TextView) convertView
						.findViewById(R.id.fileSize);
				holder.fileTime = (TextView) convertView
						.findViewById(R.id.fileTime);
				holder.fileTypeIV = (ImageView) convertView
						.findViewById(R.id.fileTypeIV);
				holder.saveIV = (CheckBox) convertView
						.findViewById(R.id.saveIV);
				holder.loadedText = (TextView) convertView.findViewById(R.id.loadedText);
				convertView.setTag(holder);
			}
		}

		final String path = getItem(position);
		// Each entry must contain '#' with non-empty text after it: split drops a trailing empty
		// part, so "a.txt#" yields one element and item[1] throws. For "a.txt#/sdcard/Books/",
		// filePath is "/sdcard/Books/a.txt".
		final String[] item = path.split("#");

		final String filePath = item[1] + item[0];
		final File file = new File(filePath);
		if (convertView != null) {
			final ViewHolder holder = (ViewHolder) convertView.getTag();
			if (filePath.endsWith("/")) {
				// Replaces every '/', so "/sdcard/Books/" shows as " > sdcard > Books > ".
				holder.filePath.setText(filePath.replace("/", " > "));
				convertView.setOnClickListener(null);
			} else {
				String fileName = filePath.toLowerCase();
				if (fileName.endsWith(".txt")) {
					holder.fileTypeIV.setImageResource(R.drawable.ebook_ic_txt);
				} else if (fileName.endsWith(".epub")) {
					holder.fileTypeIV.setImageResource(R.drawable.ebook_ic_epub);
				} else if (fileName.endsWith(".html") || fileName.endsWith(".htm")) {
					holder.fileTypeIV.setImageResource(R.drawable.ebook_ic_html);
				}

				int lastSplit = filePath.lastIndexOf("/");

				holder.fileName.setText(filePath.substring(lastSplit + 1));
				holder.fileSize.setText("大小:  " + Strings.setFileSize(file.length()));
				holder.fileTime.setText("创建时间:  " + TimeUtil.getDate(file.lastModified()));

				// Either way the row shows the loaded label or the box. When true the box is
				// unchecked; when false (the initial value) it mirrors isSavedLocalBook.
				boolean imported = LocalBookMgr.getLocalBookMgr().isSelectedLocalBook(filePath);
				if (refreshStatus) {
					if(imported){
						holder.saveIV.setVisibility(View.GONE);
						holder.loadedText.setVisibility(View.VISIBLE);
					}else {
						holder.saveIV.setChecked(false);
						holder.saveIV.setVisibility(View.VISIBLE);
						holder.loadedText.setVisibility(View.GONE);
					}
					
					
				} else {
					holder.saveIV.setVisibility(imported ? View.GONE : View.VISIBLE);
					holder.loadedText.setVisibility(imported ? View.VISIBLE : View.GONE);
					if (LocalBookMgr.getLocalBookMgr().isSavedLocalBook(filePath)) {
						holder.saveIV.setChecked(true);
					} else {
						holder.saveIV.setChecked(false);
					}
				}
			}
		}
		return convertView;
	}
	
	public int getBookCounts(){
		return bookCounts;
	}

	class ViewHolder {

		TextView fileName;
		TextView filePath;
		TextView fileSize;
		TextView fileTime;
		ImageView fileTypeIV;
		CheckBox saveIV;
		TextView loadedText;
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	/**
	 * The flag is read in getView on the next bind; refresh() rebinds the visible rows.
	 */
	public void setRefreshStatus(boolean refreshStatus) {
		this.refreshStatus = refreshStatus;
	}

	@Override
	public void onClick(View p1) {
	}

	/**
	 * Index 0 is '#' and indexes 1 to 26 are 'A' to 'Z'; getSections returns one single-character
	 * string per index, 27 in all.
	 */
	private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	@Override
	public Object[] getSections() {
		String[] sections = new String[mSections.length()];
		for (int i = 0; i < mSections.length(); i++)
			sections[i] = String.valueOf(mSections.charAt(i));
		return sections;
	}

	@Override
	public int getPositionForSection(int section) {
		// Works down from the requested section to '#'. For each section every entry is scanned
		// before falling back, and the first entry whose first character matches is returned: with
		// no 'C' entries and the first 'B' entry at index 5, section 3 gives 5. If nothing
		// matches, the result is 0.
		for (int i = section; i >= 0; i--) {
			for (int j = 0; j < getCount(); j++) {
				if (i == 0) {
					// section "#" matches entries starting with a digit
					for (int k = 0; k <= 9; k++) {
						// The first character is taken from the raw "name#dir" entry, that is,
						// from the name part; an empty entry throws.
						if (StringMatcher.match(
								String.valueOf(getItem(j).charAt(0)),
								String.valueOf(k)))
							return j;
					}
				} else {
					if (StringMatcher.match(
							String.valueOf(getItem(j).charAt(0)),
							String.valueOf(mSections.charAt(i))))
						return j;
				}
			}
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int pos) {
		return 0;
	}

}
