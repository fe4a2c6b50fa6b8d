/*
 * Local book reader. open starts it with a file path, and onCreate wires the chapter list,
 * bookmark pane and tool buttons before asking LocalBookMgr to open the file; once that answers,
 * it restores the saved chapter and page. Every move goes through openChapter, which loads chapter
 * HTML into the web view, or goPage, which scrolls within the loaded chapter, and both save the
 * position first. success is the SuccessListener callback set on the web view, and refreshPageInfo
 * settles the page once pages are counted; the shared fields chapterIndex and page tell both where
 * to go.
 */
package com.tormevex.ebook.localbook;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.base.util.ToastUtils;
import com.tormevex.ebook.BookMark;
import com.tormevex.ebook.BookMarkDataMan;
import com.tormevex.ebook.R;
import com.tormevex.ebook.data.BookInfo;
import com.tormevex.ebook.data.SystemDataMan;
import com.tormevex.ebook.localbook.data.LocalBook;
import com.tormevex.ebook.localbook.data.LocalBookChapter;
import com.tormevex.ebook.localbook.data.LocalBookMgr;
import com.tormevex.ebook.localbook.data.OpenBookListener;
import com.tormevex.ebook.localbook.data.OpenBookResult;
import com.tormevex.ebook.localbook.data.UIHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a local book file one chapter at a time. The web view lays a chapter out in columns of
 * one screen width, so a page is one screen to the right. Bookmarks and the reading position are
 * kept per file path.
 */
public class LocalBookBrowserActivity extends FragmentActivity implements LocalBookWebView.SuccessListener {
    LocalBookWebView webView;
    private TextView chapterText, pageText, addMarkBtn, nightDayBtn;
    private ListView chapterList;
    private View bookMarkPane;
    private String path;
    private LocalBook book;
    /**
     * Filled once when the book opens, and chapterIndex indexes it, so openChapter must not run
     * before that.
     */
    private List<LocalBookChapter> chapters = new ArrayList<LocalBookChapter>();
    /**
     * The same list object the bookmark adapter holds, refilled in place by loadBookMarks.
     */
    private List<BookMark> bookMarks = new ArrayList<BookMark>();
    private LocalBookChapterNavigationAdapter<LocalBookChapter> chapterAdapter;
    private BookMarksAdapter<BookMark> bookMarksAdapter;
    /**
     * Index into chapters of the chapter on screen; it starts at 0, and openChapter deselects the
     * chapter it points to before switching.
     */
    private int chapterIndex;
    /**
     * Page within the chapter; -1 asks for its last page once the page count is known.
     */
    private int page;

    public static void open(String path, FragmentActivity activity) {
        Intent intent = new Intent(activity, LocalBookBrowserActivity.class);
        // The path is the only input; onCreate reads it back, and it is also the key for bookmarks
        // and the saved position.
        intent.putExtra("path", path);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebook_local_book_browser);
        path = getIntent().getStringExtra("path");

        webView = (LocalBookWebView) findViewById(R.id.webView);
        webView.setAct(this);
        webView.setSuccessListener(this);
        chapterText = (TextView) findViewById(R.id.chapterText);
        pageText = (TextView) findViewById(R.id.pageText);
        addMarkBtn = (TextView) findViewById(R.id.addMarkBtn);
        nightDayBtn = (TextView) findViewById(R.id.nightDayBtn);
        // The label shows the current mode: 0 is day and any other value night, as in the toggle
        // below.
        nightDayBtn.setText(SystemDataMan.getSystemDataMan().getDayNight() == 0 ? "日间" : "夜间");

        chapterList = (ListView) findViewById(R.id.chapterList);
        chapterAdapter = new LocalBookChapterNavigationAdapter<LocalBookChapter>(this, chapters);
        chapterList.setAdapter(chapterAdapter);
        chapterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chapterList.setVisibility(View.GONE);
                // Picking a chapter hides the list and starts at the chapter's first page.
                openChapter(position, 0);
            }
        });

        bookMarkPane = findViewById(R.id.bookMarkPane);
        ListView bookMarkList = (ListView) findViewById(R.id.bookMarkList);
        bookMarksAdapter = new BookMarksAdapter<BookMark>(this, bookMarks);
        bookMarkList.setAdapter(bookMarksAdapter);
        bookMarkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BookMark mark = bookMarksAdapter.getItem(position);
                // Only the tapped mark ends up selected; the flag lives on the BookMark objects,
                // so it lasts until the list is reloaded.
                for (BookMark m : bookMarks) {
                    m.setSelected(m == mark);
                }
                bookMarkPane.setVisibility(View.GONE);
                // Jumps to the stored chapter index and page; the stored scroll offset is not used
                // here.
                openChapter(mark.getIndex(), mark.getPage());
            }
        });

        View.OnClickListener toolListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the tools wait for the book to open
                if (book == null) {
                    return;
                }
                int id = v.getId();
                if (id == R.id.catalogBtn) {
                    bookMarkPane.setVisibility(View.GONE);
                    // The catalog and the bookmark pane share the space, so showing one hides the
                    // other.
                    chapterList.setVisibility(chapterList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                } else if (id == R.id.bookMarkBtn) {
                    chapterList.setVisibility(View.GONE);
                    bookMarkPane.setVisibility(bookMarkPane.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                } else if (id == R.id.addMarkBtn) {
                    BookMarkDataMan marks = BookMarkDataMan.getBookDataMan();
                    // page may be -1 while a chapter waits for its last page, so mark lookups
                    // clamp it to 0.
                    if (marks.containBookMarks(path, chapterIndex, Math.max(page, 0))) {
                        marks.removeBookMarks(path, chapterIndex, Math.max(page, 0));
                        ToastUtils.show("已删除书签");
                    } else {
                        // The title is the chapter name with a 1-based page, so page 2 gives "…
                        // 第3页"; the current horizontal scroll is saved with it.
                        marks.addBookMarks(path, chapters.get(chapterIndex).getName() + " 第" + (Math.max(page, 0) + 1) + "页",
                                chapterIndex, Math.max(page, 0), webView.getScrollX());
                        ToastUtils.show("已添加书签");
                    }
                    loadBookMarks();
                    // Updates the button label to the mark's new state.
                    refreshPageInfo();
                } else if (id == R.id.fontSizeBtn) {
                    // the four sizes in turn
                    SystemDataMan.getSystemDataMan().saveFontSize((SystemDataMan.getSystemDataMan().getFontSize() + 1) % 4);
                    webView.refreshFontSize();
                    // shown again, so that its pages are counted for the new size
                    openChapter(chapterIndex, page);
                } else if (id == R.id.nightDayBtn) {
                    // The same flip as the browser's: 0 becomes 1, and any other value becomes 0.
                    int dayNight = SystemDataMan.getSystemDataMan().getDayNight() == 0 ? 1 : 0;
                    SystemDataMan.getSystemDataMan().saveDayNight(dayNight);
                    nightDayBtn.setText(dayNight == 0 ? "日间" : "夜间");
                    webView.refreshNightDay();
                } else if (id == R.id.prevPageBtn) {
                    // At a chapter's first page, going back opens the previous chapter at -1,
                    // meaning its last page, which refreshPageInfo resolves once pages are
                    // counted.
                    if (page > 0) {
                        goPage(page - 1);
                    } else if (chapterIndex > 0) {
                        openChapter(chapterIndex - 1, -1);
                    }
                } else if (id == R.id.nextPageBtn) {
                    // Forward stays within the chapter while pages remain, then moves to the next
                    // chapter's first page; at the book's end nothing happens.
                    if (page + 1 < webView.getTotalPage()) {
                        goPage(page + 1);
                    } else if (chapterIndex + 1 < chapters.size()) {
                        openChapter(chapterIndex + 1, 0);
                    }
                } else if (id == R.id.prevChapterBtn) {
                    if (chapterIndex > 0) {
                        openChapter(chapterIndex - 1, 0);
                    } else {
                        ToastUtils.show("已经是第一章");
                    }
                } else if (id == R.id.nextChapterBtn) {
                    if (chapterIndex + 1 < chapters.size()) {
                        openChapter(chapterIndex + 1, 0);
                    } else {
                        ToastUtils.show("已经是最后一章");
                    }
                }
            }
        };
        // All tool buttons share one listener that branches on the view id.
        int[] tools = {R.id.catalogBtn, R.id.bookMarkBtn, R.id.addMarkBtn, R.id.fontSizeBtn, R.id.nightDayBtn, R.id.prevPageBtn,
                R.id.nextPageBtn, R.id.prevChapterBtn, R.id.nextChapterBtn};
        for (int tool : tools) {
            findViewById(tool).setOnClickListener(toolListener);
        }
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LocalBookMgr.getLocalBookMgr().openLocalBook(path, new OpenBookListener() {
            @Override
            public void open(OpenBookResult result, LocalBook localBook) {
                // Any code other than 200 shows the result's message and closes the reader.
                if (result.getCode() != 200) {
                    ToastUtils.show(result.getMsg());
                    finish();
                    return;
                }
                book = localBook;
                chapters.addAll(localBook.getChapters());
                loadBookMarks();
                // Restores the saved chapter and page; the saved chapter index must still exist,
                // as openChapter reads it from chapters.
                BookInfo position = BookMarkDataMan.getBookDataMan().getBookInfo(path);
                openChapter(position.getLastPos(), position.getPage());
            }
        });
    }

    private void loadBookMarks() {
        bookMarks.clear();
        bookMarks.addAll(BookMarkDataMan.getBookDataMan().getBookMarks(path));
        bookMarksAdapter.notifyDataSetChanged();
    }

    /**
     * The page is shown once the web view has loaded the chapter (success).
     */
    private void openChapter(int index, int toPage) {
        // Deselects the old chapter first; on the first call chapterIndex is 0, so chapter 0 is
        // deselected.
        chapters.get(chapterIndex).setSelected(false);
        chapterIndex = index;
        // toPage may be -1; success then leaves the scroll alone, and refreshPageInfo moves to the
        // last page.
        page = toPage;
        LocalBookChapter chapter = chapters.get(index);
        chapter.setSelected(true);
        chapterAdapter.notifyDataSetChanged();
        chapterText.setText(chapter.getName());
        // Saved before loading, so a failed read still records the chosen chapter.
        markPosition();
        try {
            webView.loadBookData(book.getChapterHtml(chapter), "file://" + chapter.getFile(), chapter.getFile());
        } catch (IOException e) {
            ToastUtils.show("无法读取“" + chapter.getName() + "”");
        }
    }

    private void goPage(int toPage) {
        page = toPage;
        markPosition();
        // Reuses success to scroll, since the chapter is already loaded.
        success();
        refreshPageInfo();
    }

    /**
     * Called when the chapter has been laid out and its page count is known; a page past the end
     * (or -1) becomes the last page.
     */
    public void refreshPageInfo() {
        int total = webView.getTotalPage();
        // For example, with 5 pages a page of -1 or 7 becomes page 4, and goPage then calls back
        // here with that valid page.
        if (total > 0 && (page < 0 || page >= total)) {
            goPage(total - 1);
            return;
        }
        // While total is 0 the count shows as 1, so page 2 reads "3/1".
        pageText.setText((Math.max(page, 0) + 1) + "/" + Math.max(total, 1));
        addMarkBtn.setText(BookMarkDataMan.getBookDataMan().containBookMarks(path, chapterIndex, Math.max(page, 0)) ? "删书签" : "加书签");
    }

    /**
     * Records the chapter, offset and page under the book's path, where it opens next time.
     */
    private void markPosition() {
        // A page of -1 is saved as page 0 with offset 0; page 3 on a 1080-pixel-wide screen saves
        // offset 3240.
        BookMarkDataMan.getBookDataMan().markBookPosition(path, chapterIndex, Math.max(page, 0) * UIHelper.getScreenWidth(this), Math.max(page, 0));
    }

    /**
     * The chapter is loaded: scroll to the wanted page. Its page count may still be the previous
     * chapter's here, so the last page waits for refreshPageInfo.
     */
    @Override
    public void success() {
        if (page >= 0) {
            // For example, page 2 on a 720-pixel screen scrolls to x 1440.
            webView.smoothScrollTo(page * UIHelper.getScreenWidth(this), 0);
        }
    }

    /**
     * An anchor of the chapter lies this many CSS pixels from its start.
     */
    @Override
    public void initOffset(int left) {
        // Whole dip screen widths before the anchor give its page, so left 1000 on a 360-dip
        // screen gives page 2.
        goPage(left / UIHelper.getScreenWidthDip(this));
    }
}
