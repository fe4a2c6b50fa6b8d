/*
 * Holds one book-mall category as the server's mall list sends it: a type code, a display name
 * (given by both showType and getShowType) and its books; nothing here sets the fields.
 */
package com.tormevex.ebook.data;

import com.tormevex.ebase.data.Book;

import java.util.List;

/**
 * 书城的一个分类：分类代码、显示名称及其中的书
 */
public class BookMallCategory {
    private String type;
    private String showType;
    private List<Book> bookIds;

    public String getType() {
        return type;
    }

    public String showType() {
        return showType;
    }

    public String getShowType() {
        return showType;
    }

    public List<Book> getBookIds() {
        return bookIds;
    }
}
