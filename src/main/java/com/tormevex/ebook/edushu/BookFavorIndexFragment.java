/*
 * Shows the user's shelf, which combines online favorites from BookHSQLDataMan with local books
 * from HSQLDataMan. Both are wrapped as TBook and shown in a grid through BookFavorIndexAdapter,
 * which a TataAdAdapter wraps to insert native ads at positions taken from AdMgr. onLoad rebuilds
 * the list on every resume, after a deletion and after default shelf books are saved. Taps open
 * the matching reader unless the adapter is in edit mode. Long presses ask for confirmation and
 * delete the entry, and the add button leads to local book import. On first display with no
 * favorites, the default shelf is fetched once and saved.
 */
package com.tormevex.ebook.edushu;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.tormevex.base.AdMgr;
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.MonitorDataMan;
import com.tormevex.base.view.SwDialog;
import com.tormevex.ebase.data.Book;
import com.tormevex.ebook.BookFavorIndexAdapter;
import com.tormevex.ebook.NewBookBrowserActivity;
import com.tormevex.ebook.R;
import com.tormevex.ebook.data.BookDataMan;
import com.tormevex.ebook.data.BooksList;
import com.tormevex.ebook.db.BookHSQLDataMan;
import com.tormevex.ebook.localbook.LocalBookBrowserActivity;
import com.tormevex.ebook.localbook.LocalBookForwardHelper;
import com.tormevex.ebook.localbook.data.HSQLDataMan;
import com.tormevex.ebook.localbook.data.LocalBook;
import com.tormevex.sdk.nativeads.NativeResponse;
import com.tormevex.sdk.nativeads.TataAdAdapter;
import com.tormevex.sdk.nativeads.TataNative;
import com.tormevex.sdk.nativeads.TataNativeAdPositioning;
import com.tormevex.sdk.nativeads.TataNativeAdRenderer;
import com.tormevex.sdk.nativeads.ViewBinder;
import com.tormevex.stat.graph.StatGraph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookFavorIndexFragment extends Fragment {
    private View headBar, editCloseBtn;

    private TextView editTitle;

    private GridView gridView;
    /**
     * This is mAdapter's backing list. The long-click handler reads entries from it directly by
     * index.
     */
    ArrayList<TBook> items = new ArrayList<TBook>();
    BookFavorIndexAdapter<TBook> mAdapter;
    TataAdAdapter mAdAdapter;
    private boolean isFirst = true;

    private TataNativeAdPositioning.TataClientPositioning ttNativeAdPositioning;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.ebook_book_favor_index, container, false);
        headBar = view.findViewById(R.id.headBar);
        editCloseBtn = view.findViewById(R.id.editCloseBtn);
        gridView = (GridView) view.findViewById(R.id.topicList);
        // The empty view appears whenever the adapter reports no rows.
        gridView.setEmptyView(view.findViewById(R.id.TextView_empty));
        editTitle = (TextView) view.findViewById(R.id.editTitle);
        // Must run after gridView is assigned, because it changes the grid directly.
        setOverScrollMode();

        mAdapter = new BookFavorIndexAdapter<TBook>(getActivity(), items);
        mAdapter.setEditTitle(editTitle);


        ttNativeAdPositioning = getClientPosition();
        // The ad adapter wraps mAdapter, so grid positions count inserted ad slots as well as
        // books.
        mAdAdapter = new TataAdAdapter(getActivity(), mAdapter, ttNativeAdPositioning);

        TataNativeAdRenderer renderer = new TataNativeAdRenderer(
                new ViewBinder.Builder(R.layout.ebook_bookitem_row_ad)
                        .mainImageId(R.id.mainimage)
                        .titleId(R.id.title)
                        .build());

        mAdAdapter.registerAdRenderer(renderer);

        mAdAdapter.setNativeEventListener(new TataNative.TataNativeEventListener() {
            @Override
            public void onNativeImpression(View adView, NativeResponse response) {
                // The creative id is turned into a string and reported, with a product-prefixed
                // impression key, to both MonitorDataMan and StatGraph.
                String id = response.getCreativeId() + "";
                MonitorDataMan.getDataMan().transfer(id, UserConfig.product + "-bookfavor-impress");

                StatGraph.doPageStat(getActivity(), UserConfig.product + "-bookfavor-impress", id, new HashMap<String, String>());
            }

            @Override
            public void onNativeClick(View adView, NativeResponse response) {
                // Same reporting as for impressions, with the click key.
                String id = response.getCreativeId() + "";
                MonitorDataMan.getDataMan().transfer(id, UserConfig.product + "-bookfavor-click");

                StatGraph.doPageStat(getActivity(), UserConfig.product + "-bookfavor-click", id, new HashMap<String, String>());
            }
        });

        // The grid is bound to the ad adapter, not mAdapter, so click positions have to be mapped
        // back before indexing books.
        gridView.setAdapter(mAdAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!mAdapter.isEditable()) {
                    // getOriginalPosition turns the grid position, which includes ad slots, into
                    // an index into mAdapter. Online entries open by book id; local ones open by
                    // file path.
                    TBook tBook = mAdapter.getItem(mAdAdapter.getOriginalPosition(position));
                    if (tBook != null) {
                        if (tBook.isOnline()) {
                            NewBookBrowserActivity.openByBookId(tBook.getBook().getId(), getActivity(), view);
                        } else {
                            LocalBookBrowserActivity.open(tBook.getLocalBook().getLocalPath(), getActivity());
                        }
                    }
                }
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the same mapping to find the book under the press. A null entry returns
                // false, so the press is not consumed.
                final TBook book = items.get(mAdAdapter.getOriginalPosition(position));
                if (book == null) {
                    return false;
                }

                SwDialog dialog = new SwDialog(getActivity(), "删除图书", "你确定要删除此收藏吗?");
                dialog.setOkListener(new SwDialog.DialogListener() {
                    @Override
                    public void handle() {
                        // Deletes from whichever store the entry came from, then onLoad reloads
                        // both sources so the grid matches the database.
                        if (book.isOnline()) {
                            BookHSQLDataMan.getDbDataManager().deleteFavoriteBook(book.getBook());
                            onLoad();
                        } else {
                            HSQLDataMan.getDbDataManager().deleteLocalBook(book.getLocalBook());
                            onLoad();
                        }
                    }
                });

                dialog.show();
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });

        view.findViewById(R.id.addBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalBookForwardHelper.toLoadLocalBookActivity(getActivity(), "MyLocalBookFragment");
            }
        });

        // Runs on each view creation, but the shelf flag it checks is cleared the first time it
        // passes.
        checkFirst();


        // Ads are requested only when AdMgr supplies at least one position.
        if (AdMgr.getAdMgr().getDuotingIndexPos().size() > 0) {
            mAdAdapter.loadAds("YOUR_AD_UNIT_ID");
        }
        return view;
    }

    private TataNativeAdPositioning.TataClientPositioning getClientPosition() {
        List<Integer> positionList = AdMgr.getAdMgr().getDuotingIndexPos();

        TataNativeAdPositioning.Builder builder = TataNativeAdPositioning.newBuilder();

        // An empty position list builds a positioning with no fixed slots.
        if (positionList.size() > 0) {
            for (Integer i : positionList) {
                builder.addFixedPosition(i);
            }
        }

        return builder.build();
    }

    @SuppressLint("NewApi")
    public void setOverScrollMode() {
        // Turns off the over-scroll glow and stretch.
        gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    public void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made on other screens appear when the user returns.
        onLoad();
    }

    private void checkFirst() {
        List<Book> books = BookHSQLDataMan.getDbDataManager().listFavoriteSimpleBook();

        // All three must hold: isFirst, no saved favorites, and BookDataMan's first-shelf flag.
        // The flag is cleared before the request is sent, so a failed request is not retried.
        if (isFirst && books.size() < 1 && BookDataMan.getBookDataMan().isFirstDefaultShelf()) {
            BookDataMan.getBookDataMan().saveNotFirstDefaultShelf();
            listDefaultShelfBooks();
        }
    }

    public void toTop() {
        if (gridView != null) {
            gridView.setSelection(0);
            // Scrolls to the first cell and reloads the data.
            onLoad();
        }
    }

    final void onLoad() {
        List<TBook> list = new ArrayList<TBook>();
        // Online favorites come first, newest first, followed by local books in the order
        // HSQLDataMan returns them.
        list.addAll(getTBookByOnline(BookHSQLDataMan.getDbDataManager().listFavoriteSimpleBook()));
        list.addAll(getTBookByLocal(HSQLDataMan.getDbDataManager().listLocalBooks()));

        refreshData(list);
    }

    private void listDefaultShelfBooks() {
        BookDataMan.getBookDataMan().queryDefaultShelfBook(new HttpModuleHandleListener() {
            @Override
            public void onFail(Object id, String reason) {
            }

            @Override
            public void onComplete(Object id, Object data) {
                BooksList books = (BooksList) data;

                // Books already saved are skipped. saveFavoriteBook repeats the same check on its
                // own.
                for (Book b : books.getDatas()) {
                    if (!BookHSQLDataMan.getDbDataManager().isExistBook(b.getId())) {
                        BookHSQLDataMan.getDbDataManager().saveFavoriteBook(b);
                    }
                }
                // Reloads so the newly saved default books show up.
                onLoad();
            }
        });
    }

    private List<TBook> getTBookByOnline(List<Book> books) {
        List<TBook> list = new ArrayList<TBook>();
        for (Book b : books) {
            TBook tb = new TBook(b);
            list.add(tb);
        }

        return list;
    }

    private List<TBook> getTBookByLocal(List<LocalBook> books) {
        List<TBook> list = new ArrayList<TBook>();
        for (LocalBook b : books) {
            TBook tb = new TBook(b);
            list.add(tb);
        }

        return list;
    }

    public void refreshData(List<TBook> books) {
        // Passes the freshly built list to the adapter's addBooks, which decides how it replaces
        // or extends what is shown.
        mAdapter.addBooks(books);
    }

    public interface DeleteBookListener {
        public void deleteBook();
    }

}
