package com.tormevex.ebook.localbook;

/**
 * Letter index matching for LocalFileListAdapter.
 */
class StringMatcher {

    /**
     * True when the item's first character is the section's letter or digit, ignoring case.
     */
    static boolean match(String value, String keyword) {
        return value.equalsIgnoreCase(keyword);
    }
}
