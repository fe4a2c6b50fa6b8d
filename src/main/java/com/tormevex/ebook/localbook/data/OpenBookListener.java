/*
 * Callback that receives the outcome and the book it concerns.
 */
package com.tormevex.ebook.localbook.data;

/**
 * Answer of LocalBookMgr.openLocalBook, delivered on the main thread.
 */
public interface OpenBookListener {
    public void open(OpenBookResult result, LocalBook book);
}
