/*
 * Holds a Book together with its currently selected chapter, plus a spine map from Integer keys to
 * strings. selectChapter swaps the current chapter for the one at the given index in the book's
 * chapter list, and getHtmlUrlByIndex returns that current chapter's content.
 */
package com.tormevex.ebook;

import com.tormevex.ebase.data.Book;
import com.tormevex.ebase.data.BookChapter;

import java.util.HashMap;
import java.util.Map;

public class BookKernel {
    private BookChapter chapter;
    private Book book;

    public BookKernel(Book book, BookChapter chapter) {
        this.book = book;
        this.chapter = chapter;
    }

    /**
     * Starts empty; setSpineMap replaces the whole map instead of merging into it.
     */
    private Map<Integer, String> spineMap = new HashMap<Integer, String>();

    public void selectChapter(int index) {

        // index must lie in 0..getPartSize()-1. For a three-chapter book, valid values are 0, 1
        // and 2.
        this.chapter = book.getChapters().get(index);

    }

    public int getPartSize() {
        return this.book.getChapters().size();
    }

    public Map<Integer, String> getSpineMap() {
        return spineMap;
    }

    public void setSpineMap(Map<Integer, String> spineMap) {
        this.spineMap = spineMap;
    }

    public Book getBook() {
        return book;
    }

    public void setBook(Book book) {
        this.book = book;
    }

    public BookChapter getChapter() {
        return chapter;
    }

    public void setChapter(BookChapter chapter) {
        this.chapter = chapter;
    }

    public String getHtmlUrlByIndex(int count) {
        // The result is the content of whichever chapter was set last by the constructor,
        // selectChapter or setChapter.
        return this.chapter.getContent();
    }


}
