package com.tormevex.ebook;

/**
 * Holds one bookmark's index, page, label and offset for storing, plus a selected flag for the
 * list UI.
 */
public class BookMark {
    private int index;
    private int page;
    private String label;
    private double offset;
    /**
     * transient keeps selected out of serializers that skip transient fields, Gson among them by
     * default, so a stored bookmark always comes back unselected.
     */
    private transient boolean selected;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public double getOffset() {
        return offset;
    }

    public void setOffset(double offset) {
        this.offset = offset;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
