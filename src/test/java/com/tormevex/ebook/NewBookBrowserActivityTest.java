/*
 * Drives the reading screen without a real page renderer. Each test opens a chapter through one of
 * the static openers and builds the activity from the recorded intent. It then plays the page's
 * part itself by calling onPageFinished and the Android JavaScript bridge with a chosen scroll
 * width. Page turns are synthetic touch sequences sent to the WebView's touch listener, and the
 * shown chapter is read back from the last loadDataWithBaseURL data. Position, bookmarks, font
 * size, day/night and language are kept through BookDataMan, BookMarkDataMan and SystemDataMan, so
 * later readers and the asserts read them back.
 */
package com.tormevex.ebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tormevex.comment.CommentTestSupport;
import com.tormevex.ebase.data.Book;
import com.tormevex.ebook.data.BookDataMan;
import com.tormevex.ebook.data.SystemDataMan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import stub.server.BookServer;

import static com.tormevex.ebook.CatalogueTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewBookBrowserActivityTest {
    // Book 101 of the server stand-in, with shorter texts; chapter 3 has only its main text.
    static final String BOOK = "{\"id\":101,\"title\":\"The Time Machine\",\"chapters\":["
            + "{\"id\":10101,\"name\":\"The Workshop\",\"content\":\"<p>workshop</p>\",\"chContent\":\"工作间\",\"biContent\":\"workshop 工作间\"},"
            + "{\"id\":10102,\"name\":\"The Journey\",\"content\":\"<p>journey</p>\",\"chContent\":\"旅程\"},"
            + "{\"id\":10103,\"name\":\"The Return\",\"content\":\"<p>return</p>\"}]}";
    /**
     * A bare activity that the fetch-first openers start the reader from.
     */
    private FragmentActivity caller;

    @Before
    public void setUp() {
        BookServer.startForTests();
        // Empties BookDataMan's cache so data saved by an earlier test does not carry over.
        BookDataMan.getBookDataMan().deleteCache();
        caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /** The reader the activity started, once it has started one. */
    static NewBookBrowserActivity started(final Activity from) throws Exception {
        // peek waits without consuming, and get then takes the intent once it is there.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(NewBookBrowserActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(NewBookBrowserActivity.class, intent).setup().get();
    }

    /** A reader on chapter index of BOOK, three pages per chapter (960 px over a 320 px screen). */
    public static NewBookBrowserActivity reader(int index) throws Exception {
        Book book = new Gson().fromJson(BOOK, Book.class);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The reader is started from a throwaway activity with the parsed book and the chapter at
        // that index.
        NewBookBrowserActivity.openBookChapterActivity(book, book.chapterByIndex(index), from);
        NewBookBrowserActivity a = started(from);
        pageLaidOut(a, 960);
        return a;
    }

    /** The end of the load, then what the script it injects reports once the page is laid out. */
    static void pageLaidOut(NewBookBrowserActivity a, int scrollWidth) throws Exception {
        // Runs onPageFinished with an empty URL, then hands the width in before the completion
        // call, and idles the looper so posted work has run; the bridge is held as Object, so its
        // methods are found by reflection.
        shadowOf(a.mCurEpubWebView).getWebViewClient().onPageFinished(a.mCurEpubWebView, "");
        Object bridge = shadowOf(a.mCurEpubWebView).getJavascriptInterface("Android");
        bridge.getClass().getMethod("setScrollWidthInterface", int.class).invoke(bridge, scrollWidth);
        bridge.getClass().getMethod("setCompleteInterface").invoke(bridge);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String page(NewBookBrowserActivity a) {
        // The HTML most recently given to loadDataWithBaseURL, which is the chapter the reader is
        // showing.
        return shadowOf(a.mCurEpubWebView).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Down, move and up 100 ms apart at y 100: 300 to 100 turns forward, 100 to 300 turns back,
     * 300 to 290 is a short drag, and equal x values make a tap.
     */
    private static void swipe(NewBookBrowserActivity a, float fromX, float toX) {
        View.OnTouchListener l = shadowOf(a.mCurEpubWebView).getOnTouchListener();
        long t = SystemClock.uptimeMillis();
        l.onTouch(a.mCurEpubWebView, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        l.onTouch(a.mCurEpubWebView, MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, toX, 100, 0));
        l.onTouch(a.mCurEpubWebView, MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * The saved position is polled instead of read once, as the save may complete after the flip
     * returns.
     */
    private static void awaitSavedPage(final int index, final int page) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return BookDataMan.getBookDataMan().getBookInfo("101").getLastPos() == index
                        && BookDataMan.getBookDataMan().getBookInfo("101").getPage() == page;
            }
        });
    }

    @Test
    public void detailReadButtonOpensWhereReadingStopped() throws Exception {
        // Saves book 101 at chapter index 1, with 640 and page 2; the detail's read button must
        // reopen it there.
        BookMarkDataMan.getBookDataMan().markBookPosition("101", 1, 640, 2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewBookDetailNoUserActivity.class)
                .putExtra("book", new Gson().fromJson("{\"id\":101}", Book.class));
        Activity detail = Robolectric.buildActivity(NewBookDetailNoUserActivity.class, intent).setup().get();
        detail.findViewById(R.id.readBtn).performClick();

        NewBookBrowserActivity a = started(detail);
        // curHtmlPage is the chapter index, and the second chapter's HTML is loaded before layout.
        assertEquals(1, a.curHtmlPage);
        assertTrue(page(a).contains("He pulled the lever"));
        pageLaidOut(a, 960);
        // After layout at 960 px, the saved page 2 is restored. The scroll offset is 660, 20 px
        // past 2 × 320, and the flip-back test shows the same 20 px as 3 × 320 + 20 = 980.
        assertEquals(2.0, a.curPage, 0);
        assertEquals(660, a.mCurEpubWebView.getScrollX());
    }

    @Test
    public void opensAtChapterAndToastsFailedFetch() throws Exception {
        // An array flag lets the anonymous listener report failure to the test.
        final boolean[] failed = new boolean[1];
        NewBookBrowserActivity.WaitListener listener = new NewBookBrowserActivity.WaitListener() {
            public void success() {
            }

            public void fail() {
                failed[0] = true;
            }
        };
        // A book known only by its id is fetched first, and the chapter becomes the position.
        NewBookBrowserActivity.openByBookChapterId(new Gson().fromJson("{\"id\":101}", Book.class), 10103L, caller, listener);
        NewBookBrowserActivity a = started(caller);
        // Chapter id 10103 is the third chapter, index 2, and the reader saves it as chapter 2,
        // page 0.
        assertEquals(2, a.curHtmlPage);
        assertTrue(page(a).contains("He came back on a Thursday."));
        awaitSavedPage(2, 0);

        // The fetch for book 999 fails: the listener's fail runs, a toast shows and no reader is
        // started.
        NewBookBrowserActivity.openByBookId(999L, caller, null, listener);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return failed[0];
            }
        });
        assertEquals("加载错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(caller).getNextStartedActivity());
    }

    @Test
    public void flipsPagesAcrossChaptersAndSavesPosition() throws Exception {
        NewBookBrowserActivity a = reader(0);
        // A forward swipe goes from page 0 to page 1 within chapter 0, saved as (0, 1).
        swipe(a, 300, 100);
        assertEquals(1.0, a.curPage, 0);
        awaitSavedPage(0, 1);
        // A short slow drag snaps back.
        swipe(a, 300, 290);
        assertEquals(1.0, a.curPage, 0);

        // Pages go from 1 to 2, then past the last page to chapter 1, page 0, whose HTML is
        // loaded.
        swipe(a, 300, 100);
        swipe(a, 300, 100);
        assertEquals(1, a.curHtmlPage);
        assertEquals(0.0, a.curPage, 0);
        assertTrue(page(a).contains("<p>journey</p>"));
        awaitSavedPage(1, 0);

        // Back from chapter 1, page 0, loads chapter 0; curPage reaches 2, its last page, only
        // once the layout reports 960 px.
        swipe(a, 100, 300);
        assertEquals(0, a.curHtmlPage);
        assertTrue(page(a).contains("<p>workshop</p>"));
        pageLaidOut(a, 960);
        assertEquals(2.0, a.curPage, 0);

        // Fields are set directly to reach the edges: page 0 of chapter 0 toasts the first-page
        // message, and chapter 2, page 2, toasts the last-page one with curPage unchanged.
        a.curPage = 0;
        swipe(a, 100, 300);
        assertEquals("已经是第一页", ShadowToast.getTextOfLatestToast());
        a.curHtmlPage = 2;
        a.curPage = 2;
        swipe(a, 300, 100);
        assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());
        assertEquals(2.0, a.curPage, 0);
    }

    /** Back from a chapter's first page lands on the last page of the chapter before, once it is laid out. */
    @Test
    public void flipBackLandsOnThePreviousChaptersLastPage() throws Exception {
        NewBookBrowserActivity a = reader(1);
        // Chapter 0 is laid out here at 1280 px: 1280 / 320 = 4 pages, so the last is index 3,
        // scrolled to 3 × 320 + 20 = 980, with the label showing 4/4 after two spaces.
        swipe(a, 100, 300);
        pageLaidOut(a, 1280);
        assertEquals(0, a.curHtmlPage);
        assertEquals(3.0, a.curPage, 0);
        assertEquals(4, a.mTotalPage);
        assertEquals(980, a.mCurEpubWebView.getScrollX());
        assertEquals("The Workshop  4/4", ((TextView) a.findViewById(R.id.pageInfo)).getText().toString());
        awaitSavedPage(0, 3);
    }

    /** After a short drag snaps back, a tap shows the toolbars and a swipe the other way turns back. */
    @Test
    public void snapBackResetsTheDirection() throws Exception {
        NewBookBrowserActivity a = reader(0);
        // Forward to page 1, a short drag that snaps back, then a tap; 250 ms of looper time lets
        // the toolbar show.
        swipe(a, 300, 100);
        swipe(a, 300, 290);
        swipe(a, 150, 150);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(View.VISIBLE, a.findViewById(R.id.topToolbar).getVisibility());
        // The back swipe now goes from page 1 to page 0.
        swipe(a, 100, 300);
        assertEquals(0.0, a.curPage, 0);
    }

    @Test
    public void contentsListChaptersAndOpenTheTappedOne() throws Exception {
        NewBookBrowserActivity a = reader(1);
        a.findViewById(R.id.contentsBtn).performClick();
        // The adapter holds three chapters and the list four rows, the extra row being the header
        // at position 0.
        assertEquals(3, a.navigationAdapter.getCount());
        assertEquals(4, a.navigationList.getAdapter().getCount());
        TextView row = (TextView) a.navigationAdapter.getView(1, null, a.navigationList).findViewById(R.id.title);
        assertEquals("The Journey", row.getText().toString());
        // The current chapter, index 1, is drawn in a text colour different from the other rows.
        assertEquals(0xffff757a, row.getCurrentTextColor());
        TextView other = (TextView) a.navigationAdapter.getView(0, null, a.navigationList).findViewById(R.id.title);
        assertEquals(0xff333333, other.getCurrentTextColor());

        // The header row opens nothing; row 3 is chapter index 2.
        a.navigationList.performItemClick(null, 0, 0);
        assertFalse(a.isFinishing());
        // List position 3 opens chapter index 2 in a new reader, and the current one finishes.
        a.navigationList.performItemClick(null, 3, 3);
        NewBookBrowserActivity next = started(a);
        assertTrue(a.isFinishing());
        assertEquals(2, next.curHtmlPage);
        assertTrue(page(next).contains("He came back on a Thursday."));
    }

    @Test
    public void bookmarkButtonTogglesAndBookmarkTabJumps() throws Exception {
        NewBookBrowserActivity a = reader(0);
        // The mark is set on page 1 of chapter 0, and each tap on the button toggles both the mark
        // and its icon.
        swipe(a, 300, 100);
        ImageView button = (ImageView) a.findViewById(R.id.addBookMarkBtn);
        button.performClick();
        assertEquals(R.drawable.ebook_bookbrowser_shuqianed, icon(button));
        assertEquals(1, a.bookMarksAdapter.getCount());
        button.performClick();
        assertEquals(R.drawable.ebook_bookbrowser_shuqian, icon(button));
        assertEquals(0, a.bookMarksAdapter.getCount());
        // The third tap marks page 1 again, and the mark stays for the bookmark tab below.
        button.performClick();
        // Another page has no mark.
        swipe(a, 300, 100);
        assertEquals(R.drawable.ebook_bookbrowser_shuqian, icon(button));

        a.findViewById(R.id.shuqian).performClick();
        assertEquals(View.VISIBLE, a.bookMarksList.getVisibility());
        assertEquals(View.GONE, a.navigationList.getVisibility());
        // Chapter index 0, page 1, is labelled as chapter 1 of 3 and page 2 of 3, counting from
        // one.
        assertEquals("第1/3章-2/3页    The Workshop", a.bookMarksAdapter.getItem(0).getLabel());
        // Row 1 is bookmark 0, after the list's header. Tapping it selects the mark, saves (0, 1)
        // and reopens the reader, which after layout is on page 1 and shows the marked icon.
        a.bookMarksList.performItemClick(null, 1, 1);
        assertTrue(a.bookMarksAdapter.getItem(0).isSelected());
        awaitSavedPage(0, 1);
        NewBookBrowserActivity back = started(a);
        pageLaidOut(back, 960);
        assertEquals(1.0, back.curPage, 0);
        assertEquals(R.drawable.ebook_bookbrowser_shuqianed, icon((ImageView) back.findViewById(R.id.addBookMarkBtn)));
    }

    @Test
    public void fontSizeDayNightAndLanguageLastOverReopening() throws Exception {
        NewBookBrowserActivity a = reader(0);
        // fontSize3 sets 24 px both by script on the live page and in the CSS of the chapter it
        // reloads.
        a.findViewById(R.id.wordSizeBtn).performClick();
        assertTrue(a.wordSizePopupWindow.isShowing());
        a.wordSizePopupWindow.getContentView().findViewById(R.id.fontSize3).performClick();
        assertEquals("javascript:document.body.style.fontSize=\"24px\"; void 0", shadowOf(a.mCurEpubWebView).getLastLoadedUrl());
        // The chapter is shown again, so that its pages are counted at the new size.
        assertTrue(page(a).contains("font-size:24px;"));
        a.wordSizePopupWindow.getContentView().findViewById(R.id.wordSizeBg).performClick();
        assertFalse(a.wordSizePopupWindow.isShowing());

        // Night mode changes the text colour by script and switches the icon.
        a.findViewById(R.id.nightDayModelImage).performClick();
        assertEquals("javascript:document.body.style.color=\"#8f969b\"; void 0", shadowOf(a.mCurEpubWebView).getLastLoadedUrl());
        assertEquals(R.drawable.ebook_bookbrowser_yejian, icon(a.nightDayModelImage));

        // languageBi shows the chapter's biContent, and languageCh shows only its chContent.
        a.findViewById(R.id.languageBi).performClick();
        assertTrue(page(a).contains("workshop 工作间"));
        a.findViewById(R.id.languageCh).performClick();
        assertTrue(page(a).contains("工作间") && !page(a).contains("workshop"));
        // Chapter 3 has no Chinese text and shows its main text.
        a.changePage(0);
        a.changePage(0);
        assertTrue(page(a).contains("<p>return</p>"));

        // A new reader on chapter 1 picks up the stored Chinese language, the font size and the
        // night background.
        NewBookBrowserActivity again = reader(1);
        assertTrue(page(again).contains("旅程"));
        assertTrue(page(again).contains("font-size:24px;"));
        assertTrue(page(again).contains("background-color:#2b2b2b;"));
        assertEquals(R.drawable.ebook_bookbrowser_yejian, icon(again.nightDayModelImage));
        // Switching the first reader to languageMain stores language type 2 for book 101, and
        // day/night reads 1 after night mode was turned on.
        a.findViewById(R.id.languageMain).performClick();
        assertEquals(2, BookDataMan.getBookDataMan().getLanguageType(101L));
        assertEquals(1, SystemDataMan.getSystemDataMan().getDayNight());
    }

    @Test
    public void commentAddCommentAndBookButtons() throws Exception {
        NewBookBrowserActivity a = reader(1);
        a.findViewById(R.id.commentBtn).performClick();
        // The comment list is named by a class-name string and is given the current chapter id
        // with the source bookchapter.
        Intent comments = shadowOf(a).getNextStartedActivity();
        assertEquals("com.tormevex.comment.CommentListActivity", comments.getComponent().getClassName());
        assertEquals("10102", comments.getStringExtra("targetId"));
        assertEquals("bookchapter", comments.getStringExtra("source"));

        // Adding a comment runs with a logged-in user, and the popup shows the chapter name as its
        // title.
        CommentTestSupport.login();
        a.findViewById(R.id.addComment).performClick();
        View dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("The Journey", ((TextView) dialog.findViewById(R.id.titleText)).getText().toString());

        a.findViewById(R.id.bookBtn).performClick();
        // The book button's detail intent is awaited rather than read at once, and it carries book
        // 101.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(a).peekNextStartedActivity() != null;
            }
        });
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(NewBookDetailNoUserActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(Long.valueOf(101), ((Book) detail.getSerializableExtra("book")).getId());
    }

    @Test
    public void tapTogglesToolbar() throws Exception {
        NewBookBrowserActivity a = reader(0);
        View toolbar = a.findViewById(R.id.topToolbar);
        // A tap shows both toolbars once 250 ms of looper time has passed.
        swipe(a, 150, 150);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.bottomToolbar).getVisibility());
        // A second toggle within 300 ms of the first is dropped.
        swipe(a, 150, 150);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        // Waiting past the 300 ms window lets the next tap hide the toolbar.
        Thread.sleep(310);
        swipe(a, 150, 150);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(View.GONE, toolbar.getVisibility());
    }
}
