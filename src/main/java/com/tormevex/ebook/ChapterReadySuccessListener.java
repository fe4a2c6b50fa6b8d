/*
 * Runs when the current web view reports its chapter ready. It restores the saved offset and page
 * from the stored book info, reads the page count and refreshes the page indicator.
 */
package com.tormevex.ebook;

import com.tormevex.ebook.data.BookDataMan;
import com.tormevex.ebook.data.BookInfo;

class ChapterReadySuccessListener implements NewBookWebView.SuccessListener {
    final NewBookBrowserActivity host;

    ChapterReadySuccessListener(NewBookBrowserActivity host) {
        this.host = host;
    }

    @Override
    public void success() {
        // Clearing the listener first makes the restore one-shot, so later ready callbacks do not
        // jump back here.
        host.mCurEpubWebView.setSuccessListener(null);
        BookInfo bookInfo = BookDataMan.getBookDataMan().getlocalBookInfo(String.valueOf(host.book.getId()));
        if (bookInfo != null) {
            host.mCurX = bookInfo.getOffset();
            // The extra 20 matches the +20 used by every page turn in PageTouchListener.
            host.mCurEpubWebView.scrollTo((int) host.mCurX + 20, 0);
            host.curPage = bookInfo.getPage();
            host.mTotalPage = host.mCurEpubWebView.getTotalPage();
        }

        host.refreshPageInfo();
    }
}
