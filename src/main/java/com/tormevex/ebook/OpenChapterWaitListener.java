/*
 * Opens whichever chapter the server's reply describes, rather than filling a chapter already
 * known. The reply's data object itself is cached and handed to the chapter screen. The wait
 * listener must not be null. A failed request calls fail(), and every completed reply calls
 * success().
 */
package com.tormevex.ebook;

import android.app.Activity;
import android.text.TextUtils;

import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.ebase.data.Book;
import com.tormevex.ebook.data.BookChapterData;
import com.tormevex.ebook.data.BookDataMan;

class OpenChapterWaitListener  implements HttpModuleHandleListener{
    private final  NewBookBrowserActivity.WaitListener listener;
    private final Book book;
    private final Activity activity;

    OpenChapterWaitListener(NewBookBrowserActivity.WaitListener listener, Book book, Activity activity) {
        this.listener = listener;
        this.book = book;
        this.activity = activity;
    }

    @Override
    public void onFail(Object o, String errMsg) {
        ToastUtils.show("加载错误");
        listener.fail();
    }

    @Override
    public void onComplete(Object o, Object result) {
        BookChapterData bookChapterData = (BookChapterData) result;
        if (bookChapterData != null && bookChapterData.getDatas() != null) {
            if (!TextUtils.isEmpty(bookChapterData.getDatas().getContent())) {
                // The data object's own getChapter() decides the cache key, and the same object is
                // passed to the chapter screen as the chapter.
                BookDataMan.getBookDataMan().putCacheChapterContent(book.getId(), bookChapterData.getDatas().getChapter(), bookChapterData.getDatas());
                NewBookBrowserActivity.openBookChapterActivity(book, bookChapterData.getDatas(), activity);
            } else {
                ToastUtils.show("读取错误");
            }
        }
        listener.success();
    }
}
