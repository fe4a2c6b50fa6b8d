package com.tormevex.ebook.data;

import java.util.List;

/**
 * 书城首页：按分类分组的书
 */
public class BookMall {
    /**
     * Wrapper exposing its category list only through getDatas.
     */
    private List<BookMallCategory> datas;

    public List<BookMallCategory> getDatas() {
        return datas;
    }
}
