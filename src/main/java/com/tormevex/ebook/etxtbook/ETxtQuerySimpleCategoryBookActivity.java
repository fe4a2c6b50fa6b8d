/*
 * Lists the books of one simple category, paging them in from the server as the user pulls up,
 * with native ads mixed in at fixed rows. The category comes from the intent's type extra. The
 * banner shows the showType extra when present, otherwise the type. Pages flow from
 * queryTxtBooksBySimpleCategory through loadQueryMore into QueryBookAdapter, which TataAdAdapter
 * wraps, so list positions must be mapped back to book positions. loadData is a separate reset
 * path: it clears the list, records the keyword in history and restarts from page 0 through
 * queryBooksBySimpleCategory.
 */
package com.tormevex.ebook.etxtbook;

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
import com.tormevex.ebook.BookDetailActivity;
import com.tormevex.ebook.QueryBookAdapter;
import com.tormevex.ebook.R;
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

public class ETxtQuerySimpleCategoryBookActivity extends ETActivity implements
        SwipeRefreshLayout.OnRefreshListener, EListView.IXListViewListener {

    EListView mListView;
    QueryBookAdapter mAdapter;
    TataAdAdapter mAdAdapter;
    String query;
    /**
     * Starts at -1 so the first loadQueryMore call requests page 0.
     */
    private int page = -1;
    /**
     * Lets onResume request ads on the first resume only.
     */
    private boolean isFirst = true;
    private String bannerTitle;
    private TataNativeAdPositioning.TataClientPositioning ttNativeAdPositioning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ebook_book_query_category_list);
        mListView = (EListView) findViewById(R.id.xListView);

        mAdapter = new QueryBookAdapter(this, new ArrayList<Book>());
        ttNativeAdPositioning = getClientPosition();
        mAdAdapter = new TataAdAdapter(this, mAdapter, ttNativeAdPositioning);
        final TataNativeAdRenderer renderer = new TataNativeAdRenderer(
                new ViewBinder.Builder(R.layout.ebook_tata_menu_query_row_ad).
                        mainImageId(R.id.mainimage).
                        titleId(R.id.title).
                        textId(R.id.author).
                        build());

        mAdAdapter.registerAdRenderer(renderer);
        // Both events go to MonitorDataMan under fixed edushu-booklist keys and to StatGraph under
        // the product name with a booklist suffix, each with the creative id as a string and the
        // map from getStatMap.
        mAdAdapter.setNativeEventListener(new TataNative.TataNativeEventListener() {
            @Override
            public void onNativeImpression(View view, NativeResponse nativeResponse) {
                String id = "" + nativeResponse.getCreativeId();
                MonitorDataMan.getDataMan().transfer(id, "edushu-booklist-impress");
                StatGraph.doPageStat(ETxtQuerySimpleCategoryBookActivity.this, UserConfig.product + "-booklist-impress", id, getStatMap());

            }

            @Override
            public void onNativeClick(View view, NativeResponse nativeResponse) {
                String id = "" + nativeResponse.getCreativeId();
                MonitorDataMan.getDataMan().transfer(id, "edushu-booklist-click");
                StatGraph.doPageStat(ETxtQuerySimpleCategoryBookActivity.this, UserConfig.product + "-booklist-click", id, getStatMap());
            }
        });
        mListView.setAdapter(mAdAdapter);
        mListView.setPullLoadEnable(true);
        // Paging works only by pull-up load-more; pull-to-refresh is turned off, and onRefresh is
        // left empty.
        mListView.setPullRefreshEnable(false);
        mListView.setXListViewListener(this);
        // query may be null or blank here; loadQueryMore then stops at once and the list stays
        // empty.
        query = getIntent().getStringExtra("type");
        showQuery = getIntent().getStringExtra("showType");
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int index,
                    long id) {
                // The tapped position is reduced by one and then mapped through the ad adapter to
                // the book's index in mAdapter.
                Book book = mAdapter.getItem(mAdAdapter.getOriginalPosition(index - 1));
                if (book != null) {
                    BookDetailActivity.openBookDetail(book,
                            ETxtQuerySimpleCategoryBookActivity.this);
                }
            }
        });

        TextView bannerTitletv = (TextView) findViewById(R.id.bannerTitle);
        if (!TextUtils.isEmpty(showQuery)) {
            bannerTitletv.setText(showQuery);
        } else if (!TextUtils.isEmpty(query)) {
            bannerTitletv.setText(query);
        }
        // Fetches page 0 right away; later pages come from onLoadMore.
        loadQueryMore();
    }

    /**
     * Turns each radio-list position from AdMgr into a fixed ad slot; an empty list yields a
     * positioning with no slots.
     */
    private TataNativeAdPositioning.TataClientPositioning getClientPosition() {
        List<Integer> ps = AdMgr.getAdMgr().getRadioListPos();
        TataNativeAdPositioning.Builder builder = TataNativeAdPositioning.newBuilder();
        if (ps.size() > 0) {
            for (Integer i : ps) {
                builder.addFixedPosition(i);
            }
        }
        return builder.build();
    }

    String showQuery;

    /**
     * Adapter over a plain list of keyword strings; the ArrayAdapter base is given no items, so
     * getCount and getItem are overridden to read the list passed in here.
     */
    static class TipAdapter extends ArrayAdapter {

        private List<String> items;

        public TipAdapter(Context context, List<String> items) {
            super(context, 0);
            this.items = items;
        }

        public int getCount() {
            return items.size();
        }

        public String getItem(int position) {
            // Out-of-range positions give null instead of throwing.
            if (position < 0 || position >= getCount()) {
                return null;
            }
            return items.get(position);
        }

        class ViewHolder {

            TextView title;

        }

        public View createView(int position, ViewGroup parent) {
            return LayoutInflater.from(getContext()).inflate(
                    R.layout.ebook_news_query_keyword_row, parent, false);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final String keyword = getItem(position);
            View v;
            // A new row is inflated and tagged with a ViewHolder holding its title view; a
            // recycled row reuses the holder already in its tag.
            if (convertView == null) {
                v = createView(position, parent);
                ViewHolder holder = new ViewHolder();
                if (v != null) {
                    holder.title = (TextView) v.findViewById(R.id.title);
                    v.setTag(holder);
                }
            } else {
                v = convertView;
            }

            if (v != null) {
                ViewHolder holder = (ViewHolder) v.getTag();
                if (holder.title != null)
                    holder.title.setText(keyword);
            }
            return v;
        }

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        loadQueryMore();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ads are requested once, and only when AdMgr lists at least one radio-list position.
        if (isFirst) {
            isFirst = false;
            if (AdMgr.getAdMgr().getRadioListPos().size() > 0)
                mAdAdapter.loadAds("YOUR_AD_UNIT_ID");
        }
    }

    public void loadQueryMore() {
        // A null, empty or all-space query ends the load-more state without sending a request.
        if (TextUtils.isEmpty(this.query) || TextUtils.isEmpty(query.trim())) {
            mListView.stopLoadMore();
            return;
        }
        // The page number advances before the request is sent; a failed request steps it back.
        page++;
        BookDataMan.getBookDataMan().queryTxtBooksBySimpleCategory(query, page,
                new HttpModuleHandleListener() {

                    @Override
                    public void onFail(Object tag, String message) {
                        // Stepping back keeps the next attempt on the same page: after page 0
                        // succeeds, a failed page 1 leaves page at 0, so the retry asks for page 1
                        // again.
                        page--;
                        mListView.stopLoadMore();
                    }

                    @Override
                    public void onComplete(Object tag, Object webBooks) {
                        BooksList books = (BooksList) webBooks;
                        List<Book> blist = books.getDatas();
                        // A missing or empty page marks the end, so load-more is turned off;
                        // otherwise the books are appended at the tail.
                        if (blist == null || blist.size() == 0) {
                            mListView.setPullLoadEnable(false);
                        } else {
                            mAdapter.updateTailBooks(blist);
                        }
                        // Runs on both branches, so the list footer leaves its loading state after
                        // every successful reply.
                        mListView.stopLoadMore();
                    }
                });
    }

    public void loadData() {
        // The query needs at least two characters after trimming: " a " is rejected while " ab "
        // passes.
        if (TextUtils.isEmpty(query) || query.trim().length() < 2) {
            ToastUtils.show("请输入搜索关键值");
            return;
        }

        // Empties the list and turns load-more back on before the request, so a new search starts
        // from a blank list.
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
        mListView.setPullLoadEnable(true);
        mAdapter.keyword = query;

        mListView.setVisibility(View.VISIBLE);

        // Resets paging, so a later loadQueryMore asks for page 1.
        page = 0;
        HistoryDataMan.getHistoryDataMan().addHistoryQueryKeyword(query);

        BookDataMan.getBookDataMan().queryBooksBySimpleCategory(query, page,
                new HttpModuleHandleListener() {

                    @Override
                    public void onFail(Object tag, String message) {
                        // On failure load-more is turned off, leaving the cleared list empty.
                        mListView.setPullLoadEnable(false);
                    }

                    @Override
                    public void onComplete(Object tag, Object result) {
                        BooksList books = (BooksList) result;
                        List<Book> blist = books.getDatas();
                        // Clears again on reply so the first page replaces anything added while
                        // the request was out; an empty page turns load-more off and redraws the
                        // empty list.
                        mAdapter.clear();
                        if (blist == null || blist.size() == 0) {
                            mListView.setPullLoadEnable(false);
                            mAdapter.notifyDataSetChanged();
                            return;
                        }
                        mAdapter.updateTailBooks(blist);
                    }

                });

    }

    public void clearData() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes on back and still passes the key on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public String getStatType() {
        return "book_simple_category";
    }

    @Override
    public String getStatValue() {
        // Joins both extras with a dash; a missing showType appears as the text null, as in
        // "x-null".
        return query + "-" + showQuery;
    }
}
