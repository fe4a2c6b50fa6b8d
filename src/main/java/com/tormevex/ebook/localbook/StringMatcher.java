/*
 * Checks whether two strings are equal ignoring case, so "a" and "A" pick the same section; a null
 * value throws, while a null keyword gives false.
 */
package com.tormevex.ebook.localbook;

/**
 * Letter index matching for LocalFileListAdapter.
 */
class StringMatcher {

    /**
     * True when both strings are equal, ignoring case (an item's first character against a
     * section letter or digit).
     */
    static boolean match(String value, String keyword) {
        return value.equalsIgnoreCase(keyword);
    }
}
