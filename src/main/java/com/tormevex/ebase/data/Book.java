/*
 * Holds a book's details and its chapter list, and maps between chapter ids and list positions:
 * pos finds the position of an id, while chapterByIndex and chapterTitle look a chapter up by
 * position.
 */
package com.tormevex.ebase.data;

import java.io.Serializable;
import java.util.List;

/**
 * 书的信息及章节列表，由Gson从服务器数据生成
 */
public class Book implements Serializable {
    private Long id;
    private String title;
    private String author;
    private String subtitle;
    private String mainImage;
    private String category;
    private String categoryCode;
    private int chapterNum;
    // 非0表示有双语/中文版本
    private int biContent;
    private int chContent;
    /**
     * May be null when the data had no chapters; every lookup method here checks for that.
     */
    private List<BookChapter> chapters;

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getMainImage() {
        return mainImage;
    }

    public String getCategory() {
        return category;
    }

    public String getCategoryCode() {
        return categoryCode;
    }

    public int getChapterNum() {
        return chapterNum;
    }

    public int getBiContent() {
        return biContent;
    }

    public int getChContent() {
        return chContent;
    }

    public List<BookChapter> getChapters() {
        return chapters;
    }

    //章节id在章节列表中的位置，找不到时为0
    public int pos(Long chapterId) {
        // A null id, a null list and an id not in the list all return 0, the same as the first
        // chapter. For example, with chapter ids 7 and 9, pos(9) is 1 and pos(8) is 0.
        if (chapters != null && chapterId != null) {
            for (int i = 0; i < chapters.size(); i++) {
                if (chapterId.equals(chapters.get(i).getChapter())) {
                    return i;
                }
            }
        }
        return 0;
    }

    public BookChapter chapterByIndex(int index) {
        // Any index outside 0..size-1, including -1, gives null.
        if (chapters == null || index < 0 || index >= chapters.size()) return null;
        return chapters.get(index);
    }

    public String chapterTitle(int index) {
        BookChapter chapter = chapterByIndex(index);
        return chapter == null ? null : chapter.getName();
    }
}
