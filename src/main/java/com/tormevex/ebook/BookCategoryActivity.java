/*
 * Shows book categories in a grid with pull-to-refresh. On resume with an empty list, it first
 * tries the JSON cached in preferences and falls back to the network; network results are written
 * back to that cache. Both paths end in refreshPullData. It reshapes the flat list with
 * fixListMenu into three-column rows with a header row per category, then refills the list the
 * adapter shares.
 */
package com.tormevex.ebook;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.GridView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.ebook.data.BookCategoryItem;
import com.tormevex.ebook.data.BookDataMan;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BookCategoryActivity extends ETActivity implements SwipeRefreshLayout.OnRefreshListener {
	SwipeRefreshLayout mSwipeLayout;

	/**
	 * The adapter holds this same list object, so it must be changed in place with clear and
	 * addAll, never reassigned.
	 */
	private List<BookCategoryItem> items = new ArrayList<BookCategoryItem>();

	private GridView gridView;
	private BookCategoryAdapter<BookCategoryItem> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ebook_book_category_activity);

		gridView = (GridView) this.findViewById(R.id.topicList);
		mAdapter = new BookCategoryAdapter<BookCategoryItem>(this, items);
		gridView.setAdapter(mAdapter);
		gridView.setVerticalScrollBarEnabled(false);

		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorSchemeResources(R.color.main_color, android.R.color.holo_red_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_dark);
	}

	@SuppressLint("NewApi")
	public void setOverScrollMode() {
		gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	public void onResume() {
		super.onResume();
		// Data loads only when the list is empty, so returning to the activity keeps what is
		// already shown.
		if (items.size() < 1) {
			loadCache();
			// The cache default "[]" yields no items, which falls through to a network load.
			if (items.size() < 1) {
				onLoad();
			}
		}
	}

	public void loadCache() {
		try {
			String json = SuperDataMan.getPref("book_index_simplecategory_menus", "[]");
			// Wraps the cached array under "datas" so fillMapByReflect can parse it as a list
			// keyed by that name.
			json = "{\"datas\":" + json + "}";
			Map<String, Object> map = ReflectionUtil.fillMapByReflect(BookCategoryItem.class, new JSONObject(json));
			List<BookCategoryItem> items = (List<BookCategoryItem>) map.get("datas");
			refreshPullData(items);
		} catch (JSONException e) {
			Log.w("cache", e);
		}
	}

	public void refreshPullData(List<BookCategoryItem> items) {
		if (items != null) {
			mSwipeLayout.setRefreshing(false);
			// fixListMenu mutates the list passed in, so the caller's list ends up holding the
			// padded rows too.
			fixListMenu(items);
			this.items.clear();
			this.items.addAll(items);
			mAdapter.notifyDataSetChanged();
		}
	}

	// 按分类分组：每组先补齐到三列，再插入占一整行的分类标题
	public void fixListMenu(List<BookCategoryItem> items) {
		// Example, assuming a three-column grid: A has four items, then B has one. Count is 0 at
		// A, so m is 3 and becomes 0, with no padding. Then comes header A, two blanks and A1,
		// then A2 to A4 with count 4. At B, m = 3 - 4%3 = 2 blanks, then header B, two blanks and
		// B1. Items with a null category are dropped, and the last group is not padded. An item
		// whose category is "" matches the initial lastCategory and is added without a header.
		if (items.size() < 1)
			return;
		List<BookCategoryItem> rows = new ArrayList<BookCategoryItem>();
		String lastCategory = "";
		int count = 0;
		for (int i = 0; i < items.size(); i++) {
			BookCategoryItem item = items.get(i);
			String category = item.getCategory();
			if (category != null) {
				if (!lastCategory.equalsIgnoreCase(category)) {
					int m = 3 - count % 3;
					if (m == 3)
						m = 0;
					for (int x = 0; x < m; x++) {
						rows.add(new BookCategoryItem());
					}
					BookCategoryItem head = new BookCategoryItem();
					head.setTitle(category);
					rows.add(head);
					rows.add(new BookCategoryItem());
					rows.add(new BookCategoryItem());
					rows.add(item);
					count = 1;
					lastCategory = category;
				} else {
					count++;
					rows.add(item);
				}
			}
		}
		items.clear();
		items.addAll(rows);
	}

	private void onLoad() {
		mSwipeLayout.setRefreshing(true);
		BookDataMan.getBookDataMan().listCategoryIndex(new HttpModuleHandleListener() {
			@Override
			public void onFail(Object req, String resultJson) {
				mSwipeLayout.setRefreshing(false);
			}

			@Override
			public void onComplete(Object req, Object resultJson) {
				@SuppressWarnings("unchecked")
				List<BookCategoryItem> items = (List<BookCategoryItem>) resultJson;
				// An empty result is still cached and applied, which clears the grid; a null
				// result leaves the grid unchanged.
				if (items == null || items.size() == 0){
					Log.i("index","no more content");
					}
				// Saving has to come before refreshPullData: fixListMenu then pads this same list
				// in place, and caching it afterwards would store headers and blanks that get
				// padded again on the next cache load.
				SuperDataMan.savePref("book_index_simplecategory_menus", ETMan.getMananger().getGson().toJson(resultJson));
				refreshPullData(items);
				mSwipeLayout.setRefreshing(false);
			}
		});
	}

	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRefresh() {
		onLoad();
	}
}
