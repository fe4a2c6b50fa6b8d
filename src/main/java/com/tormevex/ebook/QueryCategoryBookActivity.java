/*
 * Shows a paged list of books for one category named in the launching intent, with native ads
 * mixed into the rows. onCreate wraps the book adapter in a TataAdAdapter whose fixed ad slots
 * come from AdMgr, sets the banner title and asks for the first page. Each later pull past the end
 * calls onLoadMore, which fetches the next page and appends it. The page counter is shared by
 * loadQueryMore and loadData, and ads are requested only on the first onResume, after onCreate has
 * built mAdAdapter.
 */
package com.tormevex.ebook;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tormevex.base.AdMgr;
import com.tormevex.base.ETActivity;
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.MonitorDataMan;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.EListView;
import com.tormevex.ebase.data.Book;
import com.tormevex.ebook.data.BookDataMan;
import com.tormevex.ebook.data.BooksList;
import com.tormevex.ebook.data.HistoryDataMan;
import com.tormevex.sdk.nativeads.NativeResponse;
import com.tormevex.sdk.nativeads.TataAdAdapter;
import com.tormevex.sdk.nativeads.TataNative;
import com.tormevex.sdk.nativeads.TataNativeAdPositioning;
import com.tormevex.sdk.nativeads.TataNativeAdRenderer;
import com.tormevex.sdk.nativeads.ViewBinder;
import com.tormevex.stat.graph.StatGraph;

import java.util.ArrayList;
import java.util.List;

public class QueryCategoryBookActivity extends ETActivity implements SwipeRefreshLayout.OnRefreshListener, EListView.IXListViewListener {
    EListView mListView;
    QueryBookAdapter mAdapter;
    private String bannerTitle;
    String query;
    String showQuery;
    /**
     * This is the adapter the list actually holds, so a list position has to go through
     * getOriginalPosition before it can index mAdapter.
     */
    TataAdAdapter mAdAdapter;

    private TataNativeAdPositioning.TataClientPositioning ttNativeAdPositioning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebook_book_query_category_list);
        mListView = (EListView) findViewById(R.id.xListView);
        // Starts empty; rows only arrive through updateTailBooks in the request callbacks.
        mAdapter = new QueryBookAdapter(this, new ArrayList<Book>());

        ttNativeAdPositioning = getClientPosition();  //占位类

        //广告Adapter
        mAdAdapter = new TataAdAdapter(this, mAdapter, ttNativeAdPositioning);

        //广告布局，每个广告类型都需要设置不同的样式
        TataNativeAdRenderer ttAdRender = new TataNativeAdRenderer(new ViewBinder.Builder(R.layout.ebook_tata_menu_query_row_ad)
                .mainImageId(R.id.mainimage)
                .titleId(R.id.title)
                .textId(R.id.author).build());
        mAdAdapter.registerAdRenderer(ttAdRender);

        // Impressions and clicks both build a String key from the creative id and report it under
        // a product-prefixed event name; for example, product p gives p-booklist-click.
        mAdAdapter.setNativeEventListener(new TataNative.TataNativeEventListener() {
            @Override
            public void onNativeImpression(View view, NativeResponse nativeAd) {
                String id = "" + nativeAd.getCreativeId();
                MonitorDataMan.getDataMan().transfer(id, UserConfig.product + "-booklist-impress");
                StatGraph.doPageStat(QueryCategoryBookActivity.this, UserConfig.product + "-booklist-impress", id, getStatMap());
            }

            @Override
            public void onNativeClick(View view, NativeResponse nativeAd) {
                String id = "" + nativeAd.getCreativeId();
                MonitorDataMan.getDataMan().transfer(id, UserConfig.product + "-booklist-click");
                StatGraph.doPageStat(QueryCategoryBookActivity.this, UserConfig.product + "-booklist-click", id, getStatMap());
            }
        });
        // Pull-load is on and pull-refresh is off, so fetching is driven only by onLoadMore and
        // the first call below.
        mListView.setAdapter(mAdAdapter);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(false);
        mListView.setXListViewListener(this);

        // The type extra drives every request, while showType is only used for the banner text.
        query = getIntent().getStringExtra("type");
        showQuery = getIntent().getStringExtra("showType");

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is lowered by one before being mapped back, so a tap at
                // position 3 looks up the book for shifted position 2; a null book opens nothing.
                Book book = mAdapter.getItem(mAdAdapter.getOriginalPosition(position - 1));
                if (book != null) {
                    BookDetailActivity.openBookDetail(book, QueryCategoryBookActivity.this);
                }
            }
        });
        TextView titleName = (TextView) findViewById(R.id.bannerTitle);
        // Prefers showType and falls back to type; if both are empty, the layout's own banner text
        // stays.
        if(!TextUtils.isEmpty(showQuery)){
            titleName.setText(showQuery);
        }else if(!TextUtils.isEmpty(query)){
            titleName.setText(query);
        }

        // Fetches the first page: page moves from -1 to 0 inside loadQueryMore.
        loadQueryMore();
    }

    /**
     * Every position AdMgr returns becomes a fixed ad slot; an empty list builds a positioning
     * with no slots added.
     */
    private TataNativeAdPositioning.TataClientPositioning getClientPosition(){
        List<Integer> adPos = AdMgr.getAdMgr().getRadioListPos();

        TataNativeAdPositioning.Builder builder = TataNativeAdPositioning.newBuilder();
        if(adPos.size() > 0){
            for(Integer pos : adPos){
                builder.addFixedPosition(pos);
            }
        }
        return builder.build();
    }

    /**
     * Pull-to-refresh is disabled in onCreate, and this callback does nothing.
     */
    @Override
    public void onRefresh() {

    }

    /**
     * EListView calls this when the user pulls past the last row.
     */
    public void onLoadMore() {
        loadQueryMore();
    }

    /**
     * Ensures ads are requested once per activity instance rather than on every return to the
     * screen.
     */
    private boolean isFirst = true;
    @Override
    public void onResume() {
        super.onResume();

        if (isFirst) {
            isFirst = false;
            // Rechecks the same AdMgr list as getClientPosition, so ads are only loaded when at
            // least one slot exists.
            List<Integer> adPos = AdMgr.getAdMgr().getRadioListPos();
            if (adPos.size() > 0) {
                mAdAdapter.loadAds("YOUR_TATA_AD_UNIT_ID");
            }
        }
    }

    /**
     * Index of the last page requested; starting at -1 makes the first increment request page 0.
     */
    private int page = -1;

    public void loadQueryMore() {
        // A null, empty or blank query sends nothing and leaves page unchanged, but still ends the
        // footer's loading state.
        if (TextUtils.isEmpty(query) || TextUtils.isEmpty(query.trim())) {
            mListView.stopLoadMore();
            return;
        }
        // The counter advances before the request is sent; a failed request steps it back, so the
        // next call asks for the lost page again.
        page++;
        BookDataMan.getBookDataMan().queryBooksByCategory(query, page, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object tag, String message) {
                page--;
                mListView.stopLoadMore();
            }

            @Override
            public void onComplete(Object tag, Object result) {
                // An empty or null page turns pull-load off so no further pages are requested; a
                // non-empty page is appended after the rows already shown.
                List<Book> books = ((BooksList) result).getDatas();
                if (books == null || books.size() == 0) {
                    mListView.setPullLoadEnable(false);
                } else {
                    mAdapter.updateTailBooks(books);
                }
                // Called after both branches here and in onFail, so the footer's loading state
                // ends on success, on an empty result and on failure.
                mListView.stopLoadMore();
            }
        });
    }

    /**
     * Runs a keyword search through queryBook rather than a category listing, and requires at
     * least two characters after trimming, so " a " shows the toast while "ab" passes. It resets
     * page to 0 so that a later loadQueryMore moves it to 1.
     */
    public void loadData() {
        if (TextUtils.isEmpty(query) || query.trim().length() < 2) { //至少输入2个汉字
            ToastUtils.show("请输入搜索关键值");
            return;
        }
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
        mListView.setPullLoadEnable(true);

        mAdapter.keyword = query;
        mListView.setVisibility(View.VISIBLE);

        page = 0;
        HistoryDataMan.getHistoryDataMan().addHistoryQueryKeyword(query);
        BookDataMan.getBookDataMan().queryBook(query, page, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object tag, String message) {
                // Failure turns pull-load off and leaves page at 0.
                mListView.setPullLoadEnable(false);
            }

            @Override
            public void onComplete(Object tag, Object result) {
                List<Book> books = ((BooksList) result).getDatas();
                // Clears again when the reply arrives, so the result replaces whatever the list
                // held instead of being appended to it.
                mAdapter.clear();
                if (books == null || books.size() == 0) {
                    mListView.setPullLoadEnable(false);
                    mAdapter.notifyDataSetChanged();
                } else {
                    mAdapter.updateTailBooks(books);
                }
            }
        });
    }

    /**
     * Shows keyword strings from a list it keeps itself; the ArrayAdapter base gets no objects and
     * resource 0, so count, items and views all come from the overrides below.
     */
    static class TipAdapter extends ArrayAdapter<String> {
        private List<String> items;

        public TipAdapter(Context context, List<String> objects) {
            super(context, 0);
            this.items = objects;
        }

        public int getCount() {
            return items.size();
        }

        public String getItem(int position) {
            // Out-of-range positions return null, and getView then sets that null as the title
            // text.
            if (position < 0 || position >= getCount()) {
                return null;
            }
            return items.get(position);
        }

        public View createView(int position, ViewGroup parent) {
            return LayoutInflater.from(getContext()).inflate(R.layout.ebook_news_query_keyword_row, parent, false);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            String item = getItem(position);

            // A new row gets a ViewHolder stored in its tag; a recycled row reuses the tag, which
            // is cast to ViewHolder and so must have been set here.
            if (convertView == null) {
                convertView = createView(position, parent);
                ViewHolder viewHolder = new ViewHolder();
                if (convertView != null) {
                    viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                    convertView.setTag(viewHolder);
                }
            }
            if (convertView != null) {
                ViewHolder vh = (ViewHolder) convertView.getTag();
                if (vh.title != null) {
                    vh.title.setText(item);
                }
            }
            return convertView;
        }

        class ViewHolder {
            public TextView title;
        }
    }

    /**
     * Empties the book rows only; page and the pull-load setting are kept, so a later
     * loadQueryMore continues from the current page.
     */
    public void clearData() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and still passes the key to super, whose result is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
