/*
 * Sets the ranking layout as the whole screen; this activity loads no data and passes nothing to
 * its content.
 */
package com.tormevex.ebook;

import android.os.Bundle;

import com.tormevex.base.ETActivity;

/**
 * 排行榜页面，内容是布局里的BookTopFragment
 */
public class BookTopActivity extends ETActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebook_book_top_activity);
    }
}
