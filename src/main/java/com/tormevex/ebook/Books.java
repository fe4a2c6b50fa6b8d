/*
 * One row of the ranking list, read by BookTopAdapter. The books list is created with the row and
 * has no setter, so getBooks never returns null; callers add books to it directly.
 */
package com.tormevex.ebook;

import com.tormevex.ebase.data.Book;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜的一行：分类标题（type/showType）或者最多三本书
 */
class Books {
    private String type;
    private String showType;
    private List<Book> books = new ArrayList<Book>();

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    public List<Book> getBooks() {
        return books;
    }
}
