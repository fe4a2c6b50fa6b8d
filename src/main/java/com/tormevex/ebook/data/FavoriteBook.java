package com.tormevex.ebook.data;

import com.tormevex.ebase.data.Book;

/**
 * Pairs a book with a long time value; both fields are only written here, through setters.
 */
public class FavoriteBook {
    private Book book;
    private long time;

    public void setBook(Book book) {
        this.book = book;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
