/*
 * Handles a chapter-content reply when the current screen should be replaced. On non-empty content
 * it fills and caches the chapter, opens a new chapter screen and finishes the given activity.
 * Both outcomes are reported to the wait listener, which may be null here.
 */
package com.tormevex.ebook;

import android.app.Activity;
import android.text.TextUtils;

import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.ebase.data.Book;
import com.tormevex.ebase.data.BookChapter;
import com.tormevex.ebook.data.BookChapterData;
import com.tormevex.ebook.data.BookDataMan;

class FinishChapterListener implements HttpModuleHandleListener {
    private final NewBookBrowserActivity.WaitListener listener;
    private final BookChapter chapter;
    private final Book book;
    private final Activity activity;

    FinishChapterListener(NewBookBrowserActivity.WaitListener listener, BookChapter chapter, Book book, Activity activity) {
        this.listener = listener;
        this.chapter = chapter;
        this.book = book;
        this.activity = activity;
    }

    @Override
    public void onFail(Object o, String errMsg) {
        ToastUtils.show("读取错误");
        if (listener != null)
            listener.fail();
    }

    @Override
    public void onComplete(Object o, Object result) {
        BookChapterData bookChapterData = (BookChapterData) result;
        // A null reply or missing data skips straight to success() with no toast, even though no
        // screen was opened.
        if (bookChapterData != null && bookChapterData.getDatas() != null) {
            if (!TextUtils.isEmpty(bookChapterData.getDatas().getContent())) {
                chapter.initContent(bookChapterData.getDatas());
                BookDataMan.getBookDataMan().putCacheChapterContent(book.getId(), chapter.getChapter(), chapter);
                NewBookBrowserActivity.openBookChapterActivity(book, chapter, activity);
                // The activity is finished only after the new screen is started, so the old reader
                // leaves the back stack.
                activity.finish();
            } else {
                ToastUtils.show("读取错误");
            }
        }
        // success() is also reported after the empty-content toast, so fail() signals only a
        // request failure.
        if (listener != null)
            listener.success();
    }
}
