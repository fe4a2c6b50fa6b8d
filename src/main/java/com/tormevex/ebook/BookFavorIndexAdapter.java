/*
 * Shows each TBook in a grid cell with its title, file type and cover. Online books load their
 * cover URL through ImageManager; local books decode a saved cover file, or fall back to a
 * placeholder. addBooks swaps the contents of the adapter's list in place and redraws.
 */
package com.tormevex.ebook;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.ImageUtils;
import com.tormevex.ebook.data.BookDataMan;
import com.tormevex.ebook.edushu.TBook;

import java.util.List;

/**
 * 书架的adapter，网络收藏的书和本地书放在同一个网格里。Like BookIndexAdapter, the editable flag is
 * the static one on BookDataMan.
 */
public class BookFavorIndexAdapter<T> extends AbstractListAdapter<TBook> {

	private TextView editTitle;

	public BookFavorIndexAdapter(Context context, List<TBook> items) {
		super(context, items);
	}

	public void setEditTitle(TextView editTitle) {
		this.editTitle = editTitle;
	}

	/**
	 * Reads the static flag that BookIndexAdapter.setEditable writes, so both adapters share one
	 * state.
	 */
	public boolean isEditable() {
		return BookDataMan.editable;
	}

	class ViewHolder {
		TextView title, fileType;
		ImageView mainimage;
	}

	public View getView(int position, View view, ViewGroup parent) {
		// A holder is attached only when a cell is inflated here, so recycled views must come from
		// this adapter.
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.ebook_bookitem_row, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.fileType = (TextView) view.findViewById(R.id.fileType);
			holder.mainimage = (ImageView) view.findViewById(R.id.mainimage);
			view.setTag(holder);
		}
		TBook item = getItem(position);
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.title.setText(item.getTitle());
		holder.fileType.setText(item.getFileType());
		// isOnline decides where the cover comes from, so getMainImage is read as a URL for online
		// books and as a file path for local ones.
		if (item.isOnline()) {
			ImageManager.bindImage(holder.mainimage, item.getMainImage());
		} else {
			// A local book shows the cover file saved at import, or the placeholder when it has
			// none or the file cannot be read. A recycled online cell may still be loading its
			// cover, so that load is cancelled first.
			ImageLoader.getInstance().cancelDisplayTask(holder.mainimage);
			Bitmap cover = ImageUtils.readBitMapByFile(getContext(), item.getMainImage());
			if (cover != null) {
				holder.mainimage.setImageBitmap(cover);
			} else {
				holder.mainimage.setImageResource(R.drawable.ebook_book_no_image);
			}
		}
		return view;
	}

	public void addBooks(List<TBook> items) {
		// Same as BookIndexAdapter: a null list empties the rows.
		this.items.clear();
		if (items != null) {
			this.items.addAll(items);
		}
		this.notifyDataSetChanged();
	}
}
