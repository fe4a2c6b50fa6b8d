/*
 * Wrapper whose datas field carries one BookChapter, read through getDatas.
 */
package com.tormevex.ebook.data;

import com.tormevex.ebase.data.BookChapter;

public class BookChapterData {
    private BookChapter datas;

    public BookChapter getDatas() {
        return datas;
    }
}
