/*
 * Data holder with getters for all three fields and a setter only for title, so category and code
 * are set only by whatever builds the object.
 */
package com.tormevex.ebook.data;

/**
 * 分类索引的一项：所属大类、分类代码及名称。热词也用它，热词在category中
 */
public class BookCategoryItem {
    private String category;
    private String code;
    private String title;

    public String getCategory() {
        return category;
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
