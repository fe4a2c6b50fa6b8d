/*
 * Binds local books to list rows, with one layout for the add entry and another for ordinary
 * books, and caches a ViewHolder in each row's tag. Book rows show a capitalized title and a cover
 * decoded from file, with a placeholder when there is none. Edit mode is read from the static
 * BookDataMan.editableAtLocal and swaps the download button for a checkbox. Checkbox taps record
 * selections keyed by local path, and refreshEditText writes the count into the label from
 * setEditTitle, which must be set before any tap.
 */
package com.tormevex.ebook.localbook;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.base.util.ImageUtils;
import com.tormevex.ebook.AbstractListAdapter;
import com.tormevex.ebook.R;
import com.tormevex.ebook.data.BookDataMan;
import com.tormevex.ebook.localbook.data.LocalBook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 列表页面的adapter 放置所有的书籍的显示adapter
 * 
 */
public class LocalBookIndexAdapter<T> extends AbstractListAdapter<LocalBook> {

	/**
	 * Selection state keyed by local path; an entry set to false stays in the map but counts as
	 * unselected everywhere.
	 */
	private Map<String, Boolean> bookEditMap = new HashMap<String, Boolean>();
	private TextView editTitle;

	public LocalBookIndexAdapter(Context context, List<LocalBook> items) {
		super(context, items);
	}

	public void setEditTitle(TextView editTitle) {
		this.editTitle = editTitle;
	}

	public void setEditable(boolean editable) {
		// Writes a static flag, so every reader of BookDataMan sees the mode, not just this
		// adapter; rows change only when they are rebound.
		BookDataMan.editableAtLocal = editable;
	}

	public boolean isEditable() {
		return BookDataMan.editableAtLocal;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 marks the add entry, matched case-insensitively; with getViewTypeCount, the list
		// only hands back a recycled row of the same type, so its layout matches.
		LocalBook obj = this.items.get(position);

		if ("add".equalsIgnoreCase(obj.getType())) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public View createView(int position, ViewGroup parent) {
		LayoutInflater li = LayoutInflater.from(getContext());
		View view = null;

		LocalBook obj = this.items.get(position);

		if ("add".equalsIgnoreCase(obj.getType())) {
			view = li.inflate(R.layout.ebook_localbookitem_addrow, parent, false);
		} else {
			view = li.inflate(R.layout.ebook_localbookitem_row, parent, false);
		}

		return view;
	}

	@Override
	public View getView(int position, final View convertView, ViewGroup parent) {

		View view = convertView;
		if (view == null) {
			view = createView(position, parent);
			final ViewHolder holder = new ViewHolder();

			if (view != null) {
				holder.title = (TextView) view.findViewById(R.id.title);
				holder.mainimage = (ImageView) view.findViewById(R.id.mainimage);
				holder.downloadBtn = (ImageView) view.findViewById(R.id.downloadBtn);
				holder.deleteBtn = (ImageView) view.findViewById(R.id.deleteBtn);

				view.setTag(holder);
			}
		}

		LocalBook obj = getItem(position);
		if (view != null) {
			final ViewHolder holder = (ViewHolder) view.getTag();

			if (!obj.add()) {
				String title = obj.getTitle();
				// Uppercases only the first character, e.g. "moby dick" becomes "Moby dick".
				title = Character.toUpperCase(title.charAt(0)) + title.substring(1);

				if (holder.title != null) {
					holder.title.setText(title);
				}

				final String localPath = obj.getLocalPath();

				if (holder.mainimage != null) {
					if (!TextUtils.isEmpty(obj.getMainImage())) {
						// The tag remembers which cover path the row already shows, so rebinding
						// the same book skips decoding the file again; a failed read clears it so
						// the next bind retries.
						if (!String.valueOf(holder.mainimage.getTag()).equalsIgnoreCase(obj.getMainImage())) {
							Bitmap coverImage = ImageUtils.readBitMapByFile(this.getContext(), obj.getMainImage());
							if (coverImage != null) {
								holder.mainimage.setImageBitmap(coverImage);
								holder.mainimage.setTag(obj.getMainImage()); // 不为空则设置对应tag为obj.getMainImage()
							} else {
								holder.mainimage.setImageResource(R.drawable.ebook_book_no_image);
								holder.mainimage.setTag(null);
							}
						}
					} else {
						holder.mainimage.setTag(null);
						if (localPath.toLowerCase().endsWith(".epub")) {
							// 无封面图片
							holder.mainimage.setImageResource(R.drawable.ebook_book_no_image);
						} else if (localPath.toLowerCase().endsWith(".txt")) {
							// 无封面图片
							holder.mainimage.setImageResource(R.drawable.ebook_book_no_image);
						}
					}
				}
				if (holder.deleteBtn != null) {
					// In edit mode the checkbox replaces the download button, and its icon is set
					// from the stored selection because a recycled row may still show another
					// book's state.
					if (BookDataMan.editableAtLocal) {
						holder.deleteBtn.setVisibility(ImageView.VISIBLE);
						holder.downloadBtn.setVisibility(ImageView.GONE);
						if (isSelected(localPath)) {
							holder.deleteBtn.setImageResource(R.drawable.ebook_btn_check_on);
						} else {
							holder.deleteBtn.setImageResource(R.drawable.ebook_btn_check_normal);
						}
					} else {
						holder.deleteBtn.setVisibility(ImageView.GONE);
					}
					// Set again on every bind because a recycled row may now belong to a different
					// path; each tap flips that path's entry and updates the count label.
					holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (isSelected(localPath)) {
								setSelected(localPath, false);
								holder.deleteBtn.setImageResource(R.drawable.ebook_btn_check_normal);
							} else {
								holder.deleteBtn.setImageResource(R.drawable.ebook_btn_check_on);
								setSelected(localPath, true);
							}
							refreshEditText();
						}
					});
				}
			}
		}
		return view;
	}

	/**
	 * 刷新已选中书籍数量的提示
	 */
	void refreshEditText() {
		int bkCount = 0;
		// Counts only true entries, e.g. {a=true, b=false} gives 已选中1本书.
		for (Map.Entry<String, Boolean> entry : bookEditMap.entrySet()) {
			Boolean selected = entry.getValue();
			if (selected != null && selected) {
				bkCount++;
			}
		}
		editTitle.setText("已选中" + bkCount + "本书");
	}

	/**
	 * 获取当前选中的书籍路径
	 * 
	 */
	public List<String> getSelectedBookPath() {
		List<String> list = new ArrayList<String>();
		// Order follows HashMap iteration, so it is not the list order.
		for (Map.Entry<String, Boolean> entry : bookEditMap.entrySet()) {
			Boolean selected = entry.getValue();
			if (selected != null && selected) {
				list.add(entry.getKey());
			}
		}
		return list;
	}

	void clearSelections() {
		// Rows and the count label show the change only after they are rebound or refreshed.
		bookEditMap.clear();
	}

	public void setSelected(String path, boolean selected) {
		bookEditMap.put(path, selected);
	}

	final boolean isSelected(final String path) {
		Boolean selected = bookEditMap.get(path);
		return selected != null && selected;
	}

	public void addBooks(List<LocalBook> books) {
		// Selections keyed by path are kept; with null input the list is emptied but no change is
		// signalled.
		this.items.clear();
		if (books != null) {
			this.items.addAll(books);
			this.notifyDataSetChanged();
		}
	}

	class ViewHolder {
		TextView title;
		TextView label1;
		TextView label2;
		ImageView mainimage;

		ImageView deleteBtn;
		ImageView downloadBtn;
	}

}
