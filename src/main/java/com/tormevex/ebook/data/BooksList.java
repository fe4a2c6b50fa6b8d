package com.tormevex.ebook.data;

import com.tormevex.ebase.data.Book;

import java.util.List;

/**
 * A page of books; the search screen counts a null datas as an empty page.
 */
public class BooksList {
    private List<Book> datas;

    public List<Book> getDatas() {
        return datas;
    }
}
