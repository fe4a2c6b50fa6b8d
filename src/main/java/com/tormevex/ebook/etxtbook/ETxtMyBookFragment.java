/*
 * Shows the user's saved books in a list with native ads mixed in at fixed rows. A tap opens the
 * book's detail page, and a long press deletes the book after the user confirms. Book rows come
 * from a BookIndexAdapter wrapped by TataAdAdapter, so list positions must be mapped back through
 * getOriginalPosition before a book is read. onLoad refills the adapter on each resume, after a
 * delete, after toTop and after the default shelf arrives. On the first view with an empty
 * favorites table, checkFirst seeds that table once from the server's default shelf.
 */
package com.tormevex.ebook.etxtbook;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.base.AdMgr;
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.MonitorDataMan;
import com.tormevex.base.view.SwDialog;
import com.tormevex.ebase.data.Book;
import com.tormevex.ebook.BookDetailActivity;
import com.tormevex.ebook.BookIndexAdapter;
import com.tormevex.ebook.R;
import com.tormevex.ebook.data.BookDataMan;
import com.tormevex.ebook.data.BooksList;
import com.tormevex.ebook.db.BookHSQLDataMan;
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

public class ETxtMyBookFragment extends Fragment {

	BookIndexAdapter<Book> mAdapter;
	TataAdAdapter mAdAdapter;
	private ListView listView;
	private TextView editTitle;
    private TataNativeAdPositioning.TataClientPositioning ttNativeAdPositioning;
	/**
	 * Handed to mAdapter as its backing list, so the long-press handler can read a book straight
	 * from it by original position.
	 */
	ArrayList<Book> items = new ArrayList<Book>();
	/**
	 * Cleared only when seeding starts, so checkFirst seeds the default shelf at most once per
	 * fragment instance.
	 */
	private boolean isFirst = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.etxtbook_book_index, container,
				false);
		listView = (ListView) v.findViewById(R.id.topicList);
		listView.setEmptyView(v.findViewById(R.id.TextView_empty));
		editTitle = (TextView) v.findViewById(R.id.editTitle);
		setOverScrollMode();

		mAdapter = new BookIndexAdapter<Book>(getActivity(), items);

		// Ad rows go at the fixed positions AdMgr lists for the index, and the ad adapter sits
		// between the ListView and the book adapter.
		ttNativeAdPositioning = getClientPosition();

		mAdAdapter = new TataAdAdapter(getActivity(), mAdapter, ttNativeAdPositioning);
        final TataNativeAdRenderer renderer = new TataNativeAdRenderer(
                new ViewBinder.Builder(R.layout.ebook_tata_menu_query_row_ad).
                        mainImageId(R.id.mainimage).
                        titleId(R.id.title).
                        textId(R.id.author).
                        build());

        mAdAdapter.registerAdRenderer(renderer);

        // Impressions and clicks are each reported to both MonitorDataMan and StatGraph, keyed by
        // the creative id as a string and by the product name plus an index-impress or index-click
        // suffix.
        mAdAdapter.setNativeEventListener(new TataNative.TataNativeEventListener() {
            @Override
            public void onNativeImpression(View view, NativeResponse nativeResponse) {
                String id = "" + nativeResponse.getCreativeId();
                MonitorDataMan.getDataMan().transfer(id, UserConfig.product + "-index-impress");
                StatGraph.doPageStat(getActivity(), UserConfig.product + "-index-impress", id, new HashMap<String, String>());

            }

            @Override
            public void onNativeClick(View view, NativeResponse nativeResponse) {
                String id = "" + nativeResponse.getCreativeId();
                MonitorDataMan.getDataMan().transfer(id, UserConfig.product + "-index-click");
                StatGraph.doPageStat(getActivity(), UserConfig.product + "-index-click", id, new HashMap<String, String>());
            }
        });

		mAdapter.setEditTitle(editTitle);
		listView.setAdapter(mAdAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int index,
					long id) {
				// Taps do nothing while the adapter is in edit mode.
				if (mAdapter.isEditable()) {
					return;
				}
				// The tapped position counts ad rows, so it is mapped back to the book's own index
				// before the lookup.
				Book book = mAdapter.getItem(mAdAdapter.getOriginalPosition(index));
				if (book != null) {
					BookDetailActivity.openBookDetail(book, getActivity());
				}
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads from the shared items list by original position; returning false on a null
				// book leaves the long press unhandled.
				final Book book = items.get(mAdAdapter.getOriginalPosition(position));
				if (book == null) {
					return false;
				}

				// Deletion happens only on confirm: the favorite is removed from the database and
				// the list is reloaded.
				SwDialog dialog = new SwDialog(getActivity(), "删除图书", "你确定要删除此收藏吗?");
				dialog.setOkListener(new SwDialog.DialogListener() {

					@Override
					public void handle() {
						BookHSQLDataMan.getDbDataManager().deleteFavoriteBook(
								book);
						onLoad();
					}
				});

				dialog.show();
				return true;
			}
		});

		// Ads are requested only when AdMgr supplies at least one index position, the same list
		// used to place the ad slots.
		if (AdMgr.getAdMgr().getDuotingIndexPos().size() > 0) {
			mAdAdapter.loadAds("YOUR_AD_UNIT_ID");
		}
		checkFirst();
		return v;
	}

    /**
     * Turns each index position from AdMgr into a fixed ad slot; an empty list builds a
     * positioning with no slots.
     */
    private TataNativeAdPositioning.TataClientPositioning getClientPosition() {
        List<Integer> ps = AdMgr.getAdMgr().getDuotingIndexPos();
        TataNativeAdPositioning.Builder builder = TataNativeAdPositioning.newBuilder();
        if (ps.size() > 0) {
            for (Integer i : ps) {
                builder.addFixedPosition(i);
            }
        }
        return builder.build();
    }

	@SuppressLint("NewApi")
	public void setOverScrollMode(){
	    listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	@Override
	public void onResume() {
		super.onResume();

		onLoad();
	}

	/**
	 * Seeds only if this instance has not done so yet, the favorites table is empty and the stored
	 * flag says the default shelf was never loaded.
	 */
	private void checkFirst() {
		List<Book> books = BookHSQLDataMan.getDbDataManager()
				.listFavoriteSimpleBook();
		boolean isFirstDefaultShelf = BookDataMan.getBookDataMan()
				.isFirstDefaultShelf();

		if (isFirst) {
			if (books.size() < 1 && isFirstDefaultShelf) {
				isFirst = false;
				// The flag is saved before the request is sent, so later first views skip the
				// fetch even if this request fails.
				BookDataMan.getBookDataMan().saveNotFirstDefaultShelf();
				listDefaultShelfBooks();
			}
		}
	}

	/**
	 * Guarded because listView is set only once onCreateView has run.
	 */
	public void toTop() {
		if (listView != null) {
			listView.setSelection(0);
			onLoad();
		}
	}

	private void listDefaultShelfBooks() {

		BookDataMan.getBookDataMan().queryDefaultShelfBook(
				new HttpModuleHandleListener() {

					@Override
					public void onFail(Object tag, String message) {
					}

					@Override
					public void onComplete(Object tag, Object result) {
						// Books whose id is already stored are skipped, so the default shelf adds
						// no duplicates; the list reloads after all are saved.
						BooksList blist = (BooksList) result;
						for (Book book : blist.getDatas()) {
							if (!BookHSQLDataMan.getDbDataManager()
									.isExistBook(book.getId())) {
								BookHSQLDataMan.getDbDataManager()
										.saveFavoriteBook(book);
							}

						}

						onLoad();

					}
				});
	}

	/**
	 * Feeds the adapter twice: first the cached last index list when it and its data exist, then
	 * the favorites read from the database.
	 */
	final void onLoad() {

		BooksList blist = BookDataMan.getBookDataMan()
				.getCacheLastIndexBook();
		if (blist != null && blist.getDatas() != null) {
			refreshData(blist.getDatas());
		}
		List<Book> fBooks = BookHSQLDataMan.getDbDataManager()
				.listFavoriteSimpleBook();
		refreshData(fBooks);

	}

	public void refreshData(List<Book> fBooks) {
		mAdapter.addBooks(fBooks);
	}

	public interface DeleteBookListener {
		public void deleteBook();
	}

}
