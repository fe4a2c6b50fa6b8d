/*
 * Shows book categories in a grid, grouped under header rows. onResume loads from a cached JSON
 * preference first and only asks the server if that gives nothing, while a swipe always asks the
 * server. Each server response is stored in the preference unchanged and then run through
 * fixListMenu, which pads rows and inserts headers before the grid's backing list is refilled.
 */
package com.tormevex.ebook;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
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

public class BookNewMallActivity extends ETActivity implements
        SwipeRefreshLayout.OnRefreshListener {

    private GridView gridView;
    /**
     * Built into the adapter at creation. refreshPullData clears and refills this same list, then
     * notifies that adapter.
     */
    private List<BookCategoryItem> items = new ArrayList<BookCategoryItem>();
    private BookCategoryAdapter<BookCategoryItem> mAdapter;
    SwipeRefreshLayout mSwipeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebook_book_category_activity);
        gridView = (GridView) this.findViewById(R.id.topicList);
        mAdapter = new BookCategoryAdapter<BookCategoryItem>(
                BookNewMallActivity.this, items);
        gridView.setAdapter(mAdapter);
        gridView.setVerticalScrollBarEnabled(false);

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);
    }

    @SuppressLint("NewApi")
    public void setOverScrollMode() {
        gridView.setOverScrollMode(GridView.OVER_SCROLL_NEVER);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (items.size() < 1) {
            loadCache();
            if (items.size() < 1) {
                this.onLoad();
            }
        }
    }

    /**
     * The preference holds a bare JSON array whose default is an empty one. Wrapping it as the
     * datas field lets ReflectionUtil build the item list under that key. Only JSONException is
     * caught, and it is logged.
     */
    public void loadCache() {
        try {
            String str = SuperDataMan.getPref(
                    "book_index_simplecategory_menus", "[]");
            JSONObject json = new JSONObject("{\"datas\":" + str + "}");
            Map<String, Object> map = ReflectionUtil.fillMapByReflect(BookCategoryItem.class, json);

            List<BookCategoryItem> menus = (List<BookCategoryItem>) map
                    .get("datas");
            refreshPullData(menus);
        } catch (JSONException ex) {
            Log.w("cache", ex);
        }
    }

    public void refreshPullData(List<BookCategoryItem> menus) {
        if (menus == null) {
            return;
        }
        mSwipeLayout.setRefreshing(false);
        // fixListMenu pads and inserts headers in place, so menus must be a list that is allowed to
        // change.
        fixListMenu(menus);

        items.clear();
        items.addAll(menus);
        mAdapter.notifyDataSetChanged();
    }

    // Groups items by category: pads the previous row to three cells and inserts a header row per category
    public void fixListMenu(List<BookCategoryItem> menus) {
        if (menus.size() < 1) {
            return;
        }
        List<BookCategoryItem> rows = new ArrayList<BookCategoryItem>();
        String lastCategory = "";
        int rowCount = 0;
        for (int i = 0; i < menus.size(); i++) {
            BookCategoryItem item = menus.get(i);
            String category = item.getCategory();
            // Items with no category are dropped from the result.
            if (category == null) {
                continue;
            }

            if (!lastCategory.equalsIgnoreCase(category)) {
                // Pads the previous category's last row out to three cells. Example: after 4 items
                // rowCount is 4, so 3 - 4 % 3 gives 2 blanks. After 3 items 3 - 0 gives 3, which
                // is reset to 0, so nothing is added. For the first category rowCount is 0, so no
                // padding is added.
                int fullCount = 3 - rowCount % 3;
                if (fullCount == 3) {
                    fullCount = 0;
                }
                for (int j = fullCount; j > 0; j--) {
                    rows.add(new BookCategoryItem());
                }
                // The header and two blanks fill a whole row, so the category's first item starts
                // a new row, and rowCount restarts at 1 for it.
                BookCategoryItem head = new BookCategoryItem();
                head.setTitle(category);
                rows.add(head);
                rows.add(new BookCategoryItem());
                rows.add(new BookCategoryItem());
                rows.add(item);
                lastCategory = category;
                rowCount = 1;
            } else {
                rowCount++;
                rows.add(item);
            }
        }
        menus.clear();
        menus.addAll(rows);
    }

    /**
     * Asks the server for the category list. A null or empty response is only logged but is still
     * cached and passed on; refreshPullData ignores null, and an empty list clears the grid.
     */
    private void onLoad() {
        mSwipeLayout.setRefreshing(true);

        BookDataMan.getBookDataMan().listCategoryIndex(
                new HttpModuleHandleListener() {
                    public void onFail(Object requestInfo, String errMsg) {
                        mSwipeLayout.setRefreshing(false);
                    }

                    public void onComplete(Object requestInfo,
                                           Object responseData) {
                        List<BookCategoryItem> menus = (List<BookCategoryItem>) responseData;
                        if (menus == null || menus.size() == 0) {
                            Log.i("index", "no more content");
                        }
                        // The response is cached before refreshPullData runs, because fixListMenu
                        // then mutates menus in place. Saving afterwards would store the padded
                        // list, and loadCache would pad it a second time.
                        String menusStr = ETMan.getMananger().getGson()
                                .toJson(responseData);
                        SuperDataMan.savePref(
                                "book_index_simplecategory_menus", menusStr);

                        refreshPullData(menus);

                        // Stops the spinner even when refreshPullData returned early on null.
                        mSwipeLayout.setRefreshing(false);
                    }

                });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRefresh() {
        this.onLoad();
    }
}
