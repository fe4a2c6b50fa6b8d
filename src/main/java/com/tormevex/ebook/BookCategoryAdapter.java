/*
 * Adapter for the category grid, with two view types: items whose category is null use the head
 * layout, and the rest use the item layout. getView reuses views through a holder tag. It shows a
 * non-empty title and attaches a click that opens that category's book list; a cell with an empty
 * title is hidden and loses its listener.
 */
package com.tormevex.ebook;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormevex.ebook.data.BookCategoryItem;

import java.util.List;

public class BookCategoryAdapter<T> extends AbstractListAdapter<BookCategoryItem> {

	public BookCategoryAdapter(Context context, List<BookCategoryItem> items) {
		super(context, items);
	}

	@Override
	public int getItemViewType(final int position) {
		BookCategoryItem item = this.getItem(position);
		if (item.getCategory() == null) {
			return 0;
		}
		return 1;
	}

	@Override
	public int getViewTypeCount() {
		// This must cover every value getItemViewType returns, so that recycled views always come
		// back with the matching layout.
		return 2;
	}

	public View createView(int position, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		if (getItemViewType(position) == 0)
			return inflater.inflate(R.layout.ebook_category_item_head, parent, false);
		else
			return inflater.inflate(R.layout.ebook_category_item, parent, false);
	}

	class ViewHolder {
		TextView title;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		// A recycled view passed in already has the layout for this position's type, so only new
		// views are inflated and tagged.
		if (view == null) {
			view = createView(position, parent);
			ViewHolder holder = new ViewHolder();
			if (view != null) {
				holder.title = (TextView) view.findViewById(R.id.title);
				view.setTag(holder);
			}
		}
		final BookCategoryItem item = this.getItem(position);
		if (view != null) {
			ViewHolder holder = (ViewHolder) view.getTag();
			String title = item.getTitle();
			if (holder.title != null) {
				if (!TextUtils.isEmpty(title)) {
					holder.title.setText(title);
					holder.title.setVisibility(View.VISIBLE);
					// The listener captures this position's item and is replaced on every bind,
					// because the view may be reused for another position.
					holder.title.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Only items with a non-empty category open the book list; a titled
							// cell without a category ignores the click.
							if (!TextUtils.isEmpty(item.getCategory()))
								BookForwardHelper.toQuerySimpleCategoryBookActivity((Activity) getContext(), item.getCode(), item.getTitle());
						}
					});
				} else {
					// INVISIBLE keeps the cell's space so grid columns stay aligned, and clearing
					// the listener stops a recycled view from keeping an old click.
					holder.title.setVisibility(View.INVISIBLE);
					holder.title.setOnClickListener(null);
				}
			}
		}
		return view;
	}

}
