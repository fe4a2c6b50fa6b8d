/*
 * Binds Book rows to a list, each showing the title, cover, chapter count, and author with
 * category. getView inflates through createView, keeps a holder on the view and fills only the
 * views the layout has; addBooks swaps the rows and redraws. setEditable and isEditable work on a
 * static flag, not on adapter state.
 */
package com.tormevex.ebook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.base.util.ImageManager;
import com.tormevex.ebase.data.Book;
import com.tormevex.ebook.data.BookDataMan;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The editable flag lives statically on BookDataMan, so setting it here affects every reader of
 * that flag.
 */
public class BookIndexAdapter<T> extends AbstractListAdapter<Book> {

	private TextView editTitle;
	private Map<String, Boolean> bookEditMap = new HashMap<String, Boolean>();

	public BookIndexAdapter(Context context, List<Book> items) {
		super(context, items);
	}

	public void setEditTitle(TextView editTitle) {
		this.editTitle = editTitle;
	}

	public void setEditable(boolean editable) {
		BookDataMan.editable = editable;
	}

	public boolean isEditable() {
		return BookDataMan.editable;
	}

	/**
	 * Inflating against parent with attachToRoot false gives the row the parent's layout params
	 * without adding it to the parent.
	 */
	public View createView(int index, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.ebook_query_new_row, parent, false);

		return view;
	}

	class ViewHolder {
		TextView title, author, subtitle;
		ImageView mainimage;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		// The holder is attached only when a view is first inflated, so recycled views must come
		// from this adapter.
		if (view == null) {
			view = createView(position, parent);
			ViewHolder holder = new ViewHolder();
			// createView is public and can be overridden; when it returns null no holder is made,
			// and getView returns null.
			if (view != null) {
				holder.title = (TextView) view.findViewById(R.id.title);
				holder.subtitle = (TextView) view.findViewById(R.id.subtitle);
				holder.author = (TextView) view.findViewById(R.id.author);
				holder.mainimage = (ImageView) view.findViewById(R.id.mainimage);
				view.setTag(holder);
			}
		}
		// Values are set fresh on every bind, so a recycled row shows only this item's data.
		final Book item = this.getItem(position);
		if (view != null) {
			ViewHolder holder = (ViewHolder) view.getTag();
			// Every row layout needs a title view. Image, subtitle and author views are optional
			// and skipped when absent.
			String title = item.getTitle();
			holder.title.setText(title);
			if (holder.mainimage != null) {
				ImageManager.bindImage(holder.mainimage, item.getMainImage());
			}
			if (holder.subtitle != null) {
				// For example, 12 chapters shows "12章".
				holder.subtitle.setText(item.getChapterNum() + "章");
			}
			if (holder.author != null) {
				// Author and category are joined by two spaces. A null value prints as "null".
				holder.author.setText(item.getAuthor() + "  " + item.getCategory());
			}
		}
		return view;
	}

	public void addBooks(List<Book> items) {
		// A null list empties the rows.
		this.items.clear();
		if (items != null) {
			this.items.addAll(items);
		}
		this.notifyDataSetChanged();
	}
}
