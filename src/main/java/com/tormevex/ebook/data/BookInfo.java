package com.tormevex.ebook.data;

import com.tormevex.ebase.data.Book;

/**
 * The reading record of one book: the chapter index, the offset in it and the page.
 */
public class BookInfo {
    private Long bookId;
    /**
     * The local reader reads this as the chapter index to open on start.
     */
    private int lastPos;
    private double offset;
    private int page;

    public BookInfo(Book book) {
        if (book != null) {
            bookId = book.getId();
        }
    }

    public int getLastPos() {
        return lastPos;
    }

    public void setLastPos(int lastPos) {
        this.lastPos = lastPos;
    }

    public double getOffset() {
        return offset;
    }

    public void setOffset(double offset) {
        this.offset = offset;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
