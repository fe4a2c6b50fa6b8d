/*
 * Receives the network reply for one chapter's text while the reader is open. On non-empty content
 * it copies the three content variants into the chapter and caches the chapter under the book id
 * and chapter key. It then renders the chapter into the given web view through
 * host.getCurrentChapterContent. Empty content or a failed request only shows a toast.
 */
package com.tormevex.ebook;

import android.text.TextUtils;

import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.ebase.data.Book;
import com.tormevex.ebase.data.BookChapter;
import com.tormevex.ebook.data.BookChapterData;
import com.tormevex.ebook.data.BookDataMan;

class ChapterContentListener implements HttpModuleHandleListener {
    final NewBookBrowserActivity host;
    private final BookChapter chapter;
    private final Book book;
    private final NewBookWebView epubView;

    ChapterContentListener(NewBookBrowserActivity host, BookChapter chapter, Book book, NewBookWebView epubView) {
        this.host = host;
        this.chapter = chapter;
        this.book = book;
        this.epubView = epubView;
    }

    @Override
    public void onFail(Object o, String errMsg) {
        ToastUtils.show("加载文章失败");
    }

    @Override
    public void onComplete(Object o, Object result) {
        BookChapterData bookChapterData = (BookChapterData) result;
        // A null reply or missing data ends silently, with no toast, unlike the empty-content case
        // below.
        if (bookChapterData == null || bookChapterData.getDatas() == null) return;
        if (!TextUtils.isEmpty(bookChapterData.getDatas().getContent())) {
            chapter.setContent(bookChapterData.getDatas().getContent());
            chapter.setBiContent(bookChapterData.getDatas().getBiContent());
            chapter.setChContent(bookChapterData.getDatas().getChContent());
            // The chapter is stored after all three content fields are set, so the cached object
            // already carries the new text when the view is filled.
            BookDataMan.getBookDataMan().putCacheChapterContent(book.getId(), chapter.getChapter(), chapter);
            epubView.loadBookData(host.getCurrentChapterContent(chapter));
        } else {
            ToastUtils.show("读取文章数据失败");
        }
    }
}
