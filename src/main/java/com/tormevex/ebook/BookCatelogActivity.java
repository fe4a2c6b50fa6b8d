/*
 * Builds a list of chapter names from the Book in the intent. A tap saves that chapter as the
 * reading position and opens it, and openChapter chooses through BookDataMan between the cached
 * text and a network fetch.
 */
package com.tormevex.ebook;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.ebase.data.Book;
import com.tormevex.ebase.data.BookChapter;
import com.tormevex.ebook.data.BookDataMan;

import java.util.ArrayList;
import java.util.List;

/**
 * 图书目录。Lists the chapters of the Book in the "book" extra; a tap opens the reader at that
 * chapter.
 */
public class BookCatelogActivity extends ETActivity {
    Book book;
    private List<BookChapter> chapters = new ArrayList<BookChapter>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebook_book_catelog);

        // The "book" extra is required; without it onCreate stops at the call to getChapters.
        book = (Book) getIntent().getSerializableExtra("book");
        if (book.getChapters() != null) {
            chapters.addAll(book.getChapters());
        }

        ((TextView) findViewById(R.id.titleText)).setText(book.getTitle());

        // Names are added in the order of chapters, so a tapped position is also the index into
        // chapters; for example, the third row is chapters.get(2).
        List<String> names = new ArrayList<String>();
        for (BookChapter chapter : chapters) {
            names.add(chapter.getName());
        }
        ListView listView = (ListView) findViewById(R.id.chapterList);
        listView.setAdapter(new ArrayAdapter<String>(this, R.layout.ebook_book_catelog_row, R.id.title, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Like a tap in the reader's contents: the chapter becomes the reading position,
                // from its start.
                BookDataMan.getBookDataMan().markBookPosition(String.valueOf(book.getId()), position, 0, 0);
                openChapter(chapters.get(position));
            }
        });
    }

    /**
     * A chapter whose text is cached opens at once; otherwise its text is fetched, cached and then
     * opened by InitChapterListener.
     */
    void openChapter(BookChapter chapter) {
        BookDataMan dataMan = BookDataMan.getBookDataMan();
        if (dataMan.isExistBookChapterCache(book.getId(), chapter.getChapter())) {
            // The cache read is given the chapter object itself before the reader is opened with
            // it.
            dataMan.getCacheChapterContent(book.getId(), chapter);
            NewBookBrowserActivity.openBookChapterActivity(book, chapter, this);
        } else {
            // Nothing opens here. InitChapterListener gets the chapter, the book and this
            // activity, so the reader starts from its callback.
            dataMan.pullBookChapterByUrl(chapter.getChapter(), new InitChapterListener(new EmptyWaitListener(), chapter, book, this));
        }
    }

}
