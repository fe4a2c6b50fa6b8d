/*
 * Handles a tap on a chapter in the table-of-contents drawer. It closes the drawer, saves that
 * chapter with offset and page zero as the book's position, and opens it in the reader.
 */
package com.tormevex.ebook;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.tormevex.ebase.data.BookChapter;
import com.tormevex.ebook.data.BookDataMan;

class ChapterItemClickListener implements AdapterView.OnItemClickListener {
    final NewBookBrowserActivity host;

    ChapterItemClickListener(NewBookBrowserActivity host) {
        this.host = host;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // As with bookmarks, list position 1 maps to adapter item 0.
        BookChapter bookChapter = host.navigationAdapter.getItem(position - 1);
        if (bookChapter != null) {
            host.drawer_layout.closeDrawers();
            Log.w("---------select", "----p:" + (position - 1) + "==");
            // The adapter index is saved as the chapter index, so list order must match chapter
            // indexes. Offset 0 and page 0 mean the chapter's start.
            BookDataMan.getBookDataMan().markBookPosition(String.valueOf(host.book.getId()), position - 1, 0, 0);
            host.jumpToChapter(host.book, bookChapter, view);
        }
    }
}
