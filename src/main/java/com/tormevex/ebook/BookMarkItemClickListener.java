/*
 * Handles a tap on a bookmark row in the drawer. It closes the drawer, saves the bookmark's
 * chapter index, offset and page as the book's position, highlights the row and then opens the
 * matching chapter. The position is saved before the jump.
 */
package com.tormevex.ebook;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.tormevex.ebase.data.BookChapter;
import com.tormevex.ebook.data.BookDataMan;

class BookMarkItemClickListener  implements  AdapterView.OnItemClickListener{
    final NewBookBrowserActivity host;

    BookMarkItemClickListener(NewBookBrowserActivity host) {
        this.host = host;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The adapter index is one less than the list position, so list row 3 maps to bookmark 2.
        // The same shifted index is logged and passed to selectMarkItem.
        BookMark bookMark = host.bookMarksAdapter.getItem(position - 1);
        if (bookMark != null) {
            host.drawer_layout.closeDrawers();
            Log.w("---------select", "----p:" + (position - 1) + "==");
            BookDataMan.getBookDataMan().markBookPosition(String.valueOf(host.book.getId()), bookMark.getIndex(), bookMark.getOffset(), bookMark.getPage());
            host.selectMarkItem(position - 1);
            BookChapter chapter = host.book.chapterByIndex(bookMark.getIndex());
            // The jump happens only when the book has a chapter with the bookmark's index;
            // otherwise only the saved position and highlight change.
            if (chapter != null)
                host.jumpToChapter(host.book, chapter, view);
        }
    }
}
