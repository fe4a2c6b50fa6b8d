/*
 * Shows the books already added locally in a grid filled from HSQLDataMan. It reloads on resume,
 * when made visible while empty, on toTop and after a delete. Every reload goes through onLoad,
 * which posts a query to the fragment's Handler with a 100 ms delay and then replaces items in
 * place and notifies mAdapter. A tap opens a book unless the adapter is in edit mode, and a long
 * press offers a single delete action.
 */
package com.tormevex.ebook.localbook;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.base.util.ImageUtils;
import com.tormevex.base.view.SwListDialog;
import com.tormevex.ebook.R;
import com.tormevex.ebook.localbook.data.HSQLDataMan;
import com.tormevex.ebook.localbook.data.LocalBook;

import java.util.ArrayList;
import java.util.List;

public class MyLocalBookFragment extends Fragment {

    /**
     * Shared with mAdapter as the same instance, so refreshData changes it in place rather than
     * creating a new adapter.
     */
    ArrayList<LocalBook> items = new ArrayList<LocalBook>();
    LocalBookIndexAdapter<LocalBook> mAdapter;
    private GridView gridView;
    private Handler handler = new Handler();
    private View headBar, editCloseBtn, bookMallBtn, btn_addLocalBook;
    private TextView editFinishedBtn, editTitle;
    private ImageView emptyIV;
    private TextView hintText;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ebook_local_book_index, container, false);

        emptyIV = (ImageView) rootView.findViewById(R.id.emptyIV);
        hintText = (TextView) rootView.findViewById(R.id.TextView_empty);
        hintText.setText("还没添加本地文件");
        Bitmap bitmap = ImageUtils.readBitMap(getActivity(), R.drawable.ebook_empty_book);
        emptyIV.setImageBitmap(bitmap);

        headBar = rootView.findViewById(R.id.headBar);
        editFinishedBtn = (TextView) rootView.findViewById(R.id.editFinishedBtn_localbook);
        editCloseBtn = rootView.findViewById(R.id.editCloseBtn);
        gridView = (GridView) rootView.findViewById(R.id.topicList);
        // The GridView shows emptyll in place of the grid whenever the adapter has no items.
        gridView.setEmptyView(rootView.findViewById(R.id.emptyll));
        editTitle = (TextView) rootView.findViewById(R.id.editTitle);

        setOverScrollMode();

        bookMallBtn = rootView.findViewById(R.id.bookMallBtn);
        bookMallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        // The adapter is built on the items list itself, so clearing and refilling items is what
        // changes the grid.
        mAdapter = new LocalBookIndexAdapter<LocalBook>(getActivity(), items);
        mAdapter.setEditTitle(editTitle);
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In edit mode taps do nothing here.
                if (!mAdapter.isEditable()) {
                    LocalBook book = mAdapter.getItem(position);
                    if (book != null) {
                        // A book whose add() returns true sends the user to the import screen; any
                        // other book opens in the browser by its local path.
                        if (book.add()) {
                            LocalBookForwardHelper.toLoadLocalBookActivity(getActivity(), "MyLocalBookFragment");
                        } else {
                            LocalBookBrowserActivity.open(book.getLocalPath(), getActivity());
                        }
                    }
                }
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads items directly; the index matches the grid because the adapter wraps this
                // same list.
                final LocalBook book = items.get(position);
                if (book == null)
                    return false;
                List<String> list = new ArrayList<String>();
                list.add("删除");

                SwListDialog dialog = new SwListDialog(getActivity(), list);
                dialog.setItemListener(new SwListDialog.ItemListener() {
                    @Override
                    public void click(int pos, String text) {
                        // Index 0 is the only entry, "删除"; after removing the record, onLoad
                        // queries the database again so the grid drops it.
                        if (pos == 0) {
                            HSQLDataMan.getDbDataManager().deleteLocalBook(book);
                            onLoad();
                        }
                    }
                });
                dialog.show();
                return true;
            }
        });

        editCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        btn_addLocalBook = rootView.findViewById(R.id.btn_addLocalBook);
        btn_addLocalBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalBookForwardHelper.toLoadLocalBookActivity(getActivity(), "MyLocalBookFragment");
            }
        });

        return rootView;
    }

    /**
     * The lint suppression covers setOverScrollMode's API level; OVER_SCROLL_NEVER turns off
     * over-scroll effects on the grid.
     */
    @SuppressLint("NewApi")
    public void setOverScrollMode() {
        gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public void onResume() {
        super.onResume();
        onLoad();
    }

    private boolean isFirst = true;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // gridView is null until onCreateView runs; reloading only when items is empty avoids a
        // query on each visibility change once books are shown.
        if (isVisibleToUser) {
            if (gridView != null) {
                if (items.size() < 1) {
                    onLoad();
                }
            }
        }
    }

    public void toTop() {
        if (gridView != null) {
            // Scrolls to the first cell, then reloads from the database.
            gridView.setSelection(0);
            onLoad();
        }
    }


    final void onLoad() {
        // Each call queues its own delayed query; when several run, the last refreshData decides
        // what the grid shows.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                List<LocalBook> books = HSQLDataMan.getDbDataManager().listLocalBooks();
                refreshData(books);
            }
        }, 100);
    }

    public void refreshData(List<LocalBook> addList) {
        // Clearing first makes the grid exactly match the given list, with no duplicates from an
        // earlier load.
        items.clear();
        items.addAll(addList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public interface DeleteLocalBookListener {
        public void deleteLocalBook();
    }
}
