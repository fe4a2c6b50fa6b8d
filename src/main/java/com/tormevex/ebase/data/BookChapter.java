/*
 * Holds one chapter's id, name and four content texts. initContent copies the four texts from
 * another instance into this one and leaves the id and name unchanged.
 */
package com.tormevex.ebase.data;

import java.io.Serializable;

/**
 * 书的一章：正文、英文、中文及双语内容
 */
public class BookChapter implements Serializable {
    // 章节id
    private Long id;
    private String name;
    private String content;
    private String enContent;
    private String chContent;
    private String biContent;

    /**
     * Returns the chapter id; Book.pos and the comment target both use this value.
     */
    public Long getChapter() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getEnContent() {
        return enContent;
    }

    public void setEnContent(String enContent) {
        this.enContent = enContent;
    }

    public String getChContent() {
        return chContent;
    }

    public void setChContent(String chContent) {
        this.chContent = chContent;
    }

    public String getBiContent() {
        return biContent;
    }

    public void setBiContent(String biContent) {
        this.biContent = biContent;
    }

    //复制取到的章节内容
    public void initContent(BookChapter chapter) {
        // The chapter must not be null. Its fields are copied as they are, nulls included, so a
        // missing text replaces whatever this chapter held.
        this.content = chapter.getContent();
        this.enContent = chapter.getEnContent();
        this.chContent = chapter.getChContent();
        this.biContent = chapter.getBiContent();
    }
}
