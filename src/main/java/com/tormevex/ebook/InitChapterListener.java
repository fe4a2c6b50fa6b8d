/*
 * Handles a chapter-content reply like FinishChapterListener, but leaves the calling activity
 * open. On non-empty content it fills and caches the chapter and starts the chapter screen on top.
 * The wait listener is called without a null check, so it must not be null.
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

class InitChapterListener implements HttpModuleHandleListener {
    private final NewBookBrowserActivity.WaitListener listener;
    private final BookChapter chapter;
    private final Book book;
    private final Activity activity;

    InitChapterListener(NewBookBrowserActivity.WaitListener listener, BookChapter chapter, Book book, Activity activity) {
        this.listener = listener;
        this.chapter = chapter;
        this.book = book;
        this.activity = activity;
    }

    @Override
    public void onFail(Object o, String errMsg) {
        ToastUtils.show("加载错误");
        // This is the only path to fail(); any completed reply ends in success().
        listener.fail();
    }

    @Override
    public void onComplete(Object o, Object result) {
        BookChapterData bookChapterData = (BookChapterData) result;
        if (bookChapterData != null && bookChapterData.getDatas() != null) {
            if (!TextUtils.isEmpty(bookChapterData.getDatas().getContent())) {
                chapter.initContent(bookChapterData.getDatas());
                BookDataMan.getBookDataMan().putCacheChapterContent(book.getId(), chapter.getChapter(), chapter);
                NewBookBrowserActivity.openBookChapterActivity(book, chapter, activity);
            } else {
                ToastUtils.show("读取错误");
            }
        }
        // This is reached for empty or missing data too, after a toast or none.
        listener.success();
    }
}
