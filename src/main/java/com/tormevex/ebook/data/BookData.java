package com.tormevex.ebook.data;

import com.tormevex.ebase.data.Book;

/**
 * Wraps one Book; the open listeners treat a null datas as no book.
 */
public class BookData {
    private Book datas;

    public Book getDatas() {
        return datas;
    }
}
