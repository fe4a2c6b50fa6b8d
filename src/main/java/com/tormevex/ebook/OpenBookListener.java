/*
 * Callback for a book download whose book is opened through NewBookBrowserActivity.open. The
 * result is cast to BookData, so it must be that type or null. A book is cached in BookDataMan
 * before the open call, and the WaitListener goes along with it.
 */
package com.tormevex.ebook;

import android.app.Activity;

import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.ebook.data.BookData;
import com.tormevex.ebook.data.BookDataMan;

/**
 * Handles a whole-book fetch. Unlike the chapter variant, it caches and opens the book without
 * recording a position first.
 */
class OpenBookListener implements HttpModuleHandleListener {
    private final NewBookBrowserActivity.WaitListener listener;
    private final Activity activity;

    OpenBookListener(NewBookBrowserActivity.WaitListener listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void onFail(Object request, String message) {
        // A failure shows a toast and reports fail.
        ToastUtils.show("加载错误");
        this.listener.fail();
    }

    @Override
    public void onComplete(Object request, Object result) {
        BookData data = (BookData)result;
        // An empty result opens nothing but still reports success.
        if(data != null && data.getDatas() != null) {
            BookDataMan.getBookDataMan().putCacheBook(data.getDatas());
            // The listener is passed on to open rather than told success here.
            NewBookBrowserActivity.open(data.getDatas(), this.activity, this.listener);
        } else {
            this.listener.success();
        }

    }
}
