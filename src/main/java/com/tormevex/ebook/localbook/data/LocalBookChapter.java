/*
 * Pairs a chapter's display name with the path of the file that getChapterHtml reads; the selected
 * flag is only stored here and changed through its setter.
 */
package com.tormevex.ebook.localbook.data;

/**
 * One chapter of a local book: its name in the chapter list and the file holding its text.
 */
public class LocalBookChapter {
    private String name;
    private String file;
    private boolean selected;

    public LocalBookChapter(String name, String file) {
        this.name = name;
        this.file = file;
    }

    public String getName() {
        return name;
    }

    public String getFile() {
        return file;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
