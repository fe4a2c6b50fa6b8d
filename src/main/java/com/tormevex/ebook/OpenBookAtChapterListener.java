/*
 * Callback for a book download meant to open at a given chapter. When the result carries a book,
 * it saves a reading position, puts the book in BookDataMan's cache, and hands it to
 * NewBookBrowserActivity.openByBookChapterId along with the same WaitListener. When the result
 * carries no book, it reports to the WaitListener itself.
 */
package com.tormevex.ebook;

import android.app.Activity;

import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.ebook.data.BookData;
import com.tormevex.ebook.data.BookDataMan;

/**
 * Handles a book fetch for one chapter. On success it records the position before opening the book
 * at that chapter.
 */
class OpenBookAtChapterListener implements HttpModuleHandleListener {
    /**
     * Told fail on a network error and success when the result holds no book; on the open path it
     * is passed on rather than called here.
     */
    private final NewBookBrowserActivity.WaitListener listener;
    private final Long bookId;
    private final Long chapterId;
    private final Activity activity;

    OpenBookAtChapterListener(NewBookBrowserActivity.WaitListener listener, Long bookId, Long chapterId, Activity activity) {
        this.listener = listener;
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.activity = activity;
    }

    @Override
    public void onFail(Object request, String message) {
        ToastUtils.show("加载错误");
        this.listener.fail();
    }

    @Override
    public void onComplete(Object request, Object result) {
        BookData data = (BookData)result;
        if(data != null && data.getDatas() != null) {
            // The position saved is what pos returns for the chapter, with offset 0.0 and page 0.
            // It is stored before caching and opening.
            BookDataMan.getBookDataMan().markBookPosition(String.valueOf(this.bookId), data.getDatas().pos(this.chapterId), 0.0D, 0);
            BookDataMan.getBookDataMan().putCacheBook(data.getDatas());
            NewBookBrowserActivity.openByBookChapterId(data.getDatas(), this.chapterId, this.activity, this.listener);
        } else {
            this.listener.success();
        }

    }
}
