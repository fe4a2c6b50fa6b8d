/*
 * Base adapter that reads from a list the caller owns rather than ArrayAdapter's internal storage,
 * overriding getCount and getItem to use it. Callers change the data by mutating that list and
 * then notifying.
 */
package com.tormevex.ebook;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.tormevex.base.util.ToastUtils;

import java.util.List;
import java.util.Map;

public abstract class AbstractListAdapter<T> extends ArrayAdapter<T> {
	public List<T> items;

	public AbstractListAdapter(Context context, List<T> items) {
		super(context, 0);
		this.items = items;
	}

	/**
	 * Returns false and toasts msg only when "code" is present and not 200. A map with no "code"
	 * key counts as success.
	 */
	public boolean check(Map<String, Object> res) {
		Object objCode = res.get("code");
		if (objCode != null) {
			int code = (Integer) objCode;
			String msg = (String) res.get("msg");
			if (code != 200) {
				ToastUtils.show(getContext(), msg);
				return false;
			}
		}
		return true;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		// A position outside 0..size-1 returns null instead of throwing.
		return position >= 0 && position < getCount() ? items.get(position) : null;
	}

}
