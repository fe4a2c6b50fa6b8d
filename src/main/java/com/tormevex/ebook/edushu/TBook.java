/*
 * Wraps either an online Book or a LocalBook, so the shelf grid can show both through one type.
 * The constructor used decides which field is set and therefore which branch each getter takes.
 * Online wins: whenever book is non-null, the getters read it. Otherwise they read localBook, so
 * an instance built with the no-argument constructor has nothing for them to read.
 */
package com.tormevex.ebook.edushu;

import com.tormevex.ebase.data.Book;
import com.tormevex.ebook.localbook.data.LocalBook;

public class TBook {
    private Book book;
    private LocalBook localBook;

    public TBook() {
    }

    public TBook(Book b) {
        this.book = b;
    }

    public TBook(LocalBook b) {
        this.localBook = b;
    }

    public Book getBook() {
        return book;
    }

    public LocalBook getLocalBook() {
        return localBook;
    }

    public boolean isLocal() {
        return localBook != null;
    }

    public boolean isOnline() {
        return book != null;
    }

    public String getTitle() {
        return isOnline()?book.getTitle():localBook.getTitle();
    }

    public String getMainImage() {
        return isOnline()?book.getMainImage():localBook.getMainImage();
    }

    /**
     * Online books give "". For example, a local book of type "txt" gives " - txt - ".
     */
    public String getFileType() {
        return isOnline()?"":" - " + localBook.getFileType()+" - ";
    }

    /**
     * Online books are identified by their numeric id as text, local books by their file path.
     */
    public String getId() {
        return isOnline()?String.valueOf(book.getId()):localBook.getLocalPath();
    }
}
