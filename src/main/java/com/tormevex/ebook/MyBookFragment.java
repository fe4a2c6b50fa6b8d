/*
 * Shows the user's books in a grid and keeps it filled from two sources: the cached last-index
 * book list and the favourite books in the local database. Each time the fragment resumes, onLoad
 * passes both lists to the adapter's addBooks. A tap opens the book's detail page, but only while
 * the adapter is not in edit mode. A long press asks for confirmation, then deletes the favourite
 * and reloads. A flag of 1, kept in the arguments, hides the title bar.
 */
package com.tormevex.ebook;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.tormevex.base.view.SwDialog;
import com.tormevex.ebase.data.Book;
import com.tormevex.ebook.data.BookDataMan;
import com.tormevex.ebook.data.BooksList;
import com.tormevex.ebook.db.BookHSQLDataMan;
import com.tormevex.rtranslate.TranslateForwardHelper;

import java.util.ArrayList;
import java.util.List;

public class MyBookFragment extends Fragment {

    BookIndexAdapter<Book> mAdapter;
    private GridView gridView;

    private TextView editTitle;

    /**
     * Handed to the adapter in onCreateView. The long-press handler reads books from this list by
     * grid position, while taps read them through the adapter.
     */
    ArrayList<Book> items = new ArrayList<Book>();

    private boolean isFirst = true;
    /**
     * Only the value 1 has an effect (it hides the title bar). onCreateView overwrites this field
     * from the arguments when they exist.
     */
    private int flag = 0;

    public MyBookFragment() {
    }

    public MyBookFragment(int flag) {
        this.flag = flag;
        // Kept in the arguments, so a fragment that the system recreates keeps its flag.
        Bundle args = new Bundle();
        args.putInt("flag", flag);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ebook_book_index, container,
                false);

        gridView = (GridView) v.findViewById(R.id.topicList);
        // The grid shows the empty view whenever the adapter reports no items.
        gridView.setEmptyView(v.findViewById(R.id.TextView_empty));

        editTitle = (TextView)v.findViewById(R.id.editTitle);

        setOverScrollMode();

        mAdapter = new BookIndexAdapter<Book>(getActivity(), items);

        mAdapter.setEditTitle(editTitle);

        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                // In edit mode the tap is ignored here. Any edit-mode handling is up to the
                // adapter.
                if (!mAdapter.isEditable()) {

                    final Book book = mAdapter.getItem(position);
                    if (book != null) {

                        BookDetailActivity.openBookDetail(book, getActivity());
                    }

                    return;
                }
            }

        });


        gridView.setOnItemLongClickListener(new GridView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // The confirmed book is captured as final so the dialog callback deletes the same
                // book, even if the list changes before OK is pressed.
                final Book book = items.get(position);
                if (book == null) {
                    return false;
                }

                SwDialog dialog = new SwDialog(getActivity(), "删除图书", "你确定要删除此收藏吗?");
                dialog.setOkListener(new SwDialog.DialogListener() {
                    @Override
                    public void handle() {
                        BookHSQLDataMan.getDbDataManager().deleteFavoriteBook(book);
                        // Reloading after the delete pushes the current favourites back into the
                        // adapter.
                        onLoad();
                    }
                });
                dialog.show();

                return true;
            }

        });



        v.findViewById(R.id.queryBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TranslateForwardHelper.toTranslateActivity(getActivity());
            }
        });

        View titleBar = v.findViewById(R.id.titleBar);
        // The arguments win over the field, so a fragment the system recreates with the no-arg
        // constructor still gets the flag set by the other constructor.
        if (getArguments() != null) {
            flag = getArguments().getInt("flag");
        }

        if(flag == 1){
            titleBar.setVisibility(View.GONE);
        }

        return v;
    }


    @SuppressLint("NewApi")
    public void setOverScrollMode() {
        gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so favourites changed on other screens appear when the user
        // returns.
        onLoad();
    }


    /**
     * Does nothing before onCreateView has run, because gridView is still null then.
     */
    public void toTop() {
        if (gridView != null) {
            gridView.setSelection(0);
            onLoad();
        }
    }

    /**
     * Sends two lists to the adapter one after the other: first the cached last-index list, which
     * is skipped when it or its data is null, then the database favourites, which are passed even
     * when null or empty.
     */
    final void onLoad() {
        BooksList bookLastIndex = BookDataMan.getBookDataMan().getCacheLastIndexBook();
        if (bookLastIndex != null && bookLastIndex.getDatas() != null) {
            refreshData(bookLastIndex.getDatas());
        }


        List<Book> books = BookHSQLDataMan.getDbDataManager().listFavoriteSimpleBook();
        refreshData(books);
    }

    public void refreshData(List<Book> datas) {
        mAdapter.addBooks(datas);

    }


    public interface DeleteBookListener{
        void deleteBook();
    }
}
