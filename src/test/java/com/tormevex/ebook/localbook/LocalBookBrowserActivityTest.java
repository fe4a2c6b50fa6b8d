/*
 * Robolectric tests for the reader activity, which loads one chapter of an epub or txt into a
 * WebView and pages it in screen-wide columns. It also offers a chapter list, bookmarks, font size
 * and night mode. open starts the activity with the path extra and waits until HTML was loaded or
 * the activity finishes; html reads that HTML back. Page numbers exist only after layOut replays
 * the page callbacks and reports a scroll width through the "Android" JavaScript interface, so the
 * tests call it after each chapter load and before reading pageText.
 */
package com.tormevex.ebook.localbook;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.ebook.R;
import com.tormevex.ebook.localbook.data.UIHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.tormevex.ebook.localbook.LocalBookFiles.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalBookBrowserActivityTest {
    private LocalBookBrowserActivity a;

    private void open(String path) throws Exception {
        a = Robolectric.buildActivity(LocalBookBrowserActivity.class, new Intent().putExtra("path", path)).setup().get();
        // A damaged file finishes the activity instead of loading data, which is why finishing
        // also ends the wait.
        waitFor(() -> a.isFinishing() || shadowOf(a.webView).getLastLoadDataWithBaseURL() != null);
    }

    private String html() {
        return shadowOf(a.webView).getLastLoadDataWithBaseURL().data;
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        a.findViewById(id).performClick();
    }

    /** What the page's scripts do once the chapter is laid out in n screen-wide columns. */
    private void layOut(int n) {
        WebViewClient client = shadowOf(a.webView).getWebViewClient();
        client.onPageStarted(a.webView, "", null);
        client.onPageFinished(a.webView, "");
        LocalBookWebView.JavaScriptInterface js = (LocalBookWebView.JavaScriptInterface) shadowOf(a.webView).getJavascriptInterface("Android");
        // A scroll width of n screen widths, in dip, is what makes the reader count n pages.
        js.setScrollWidthInterface(n * UIHelper.getScreenWidthDip(a));
        js.setCompleteInterface();
        // Idling lets any work that these callbacks queued on the main thread run before the page
        // text is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void epubAndTxtOpenAtTheFirstChapterAndMoveByChapterPageAndBookmark() throws Exception {
        reset();
        open(epub("alpha.epub", DAY1));
        assertTrue(html().contains("第一章正文"));
        assertEquals("第一章 开始", text(R.id.chapterText));

        click(R.id.catalogBtn);
        ListView chapters = (ListView) a.findViewById(R.id.chapterList);
        assertEquals(2, chapters.getAdapter().getCount());
        // Picking the second chapter loads its HTML and hides the chapter list.
        chapters.performItemClick(row(chapters, 1), 1, 1);
        assertTrue(html().contains("第二章正文"));
        assertEquals(View.GONE, chapters.getVisibility());
        layOut(3);
        assertEquals("1/3", text(R.id.pageText));
        click(R.id.nextPageBtn);
        assertEquals("2/3", text(R.id.pageText));

        click(R.id.addMarkBtn);
        ListView marks = (ListView) a.findViewById(R.id.bookMarkList);
        // The label joins the chapter title and the current page: chapter two, page 2.
        assertEquals("第二章 继续 第2页", ((com.tormevex.ebook.BookMark) marks.getAdapter().getItem(0)).getLabel());
        click(R.id.prevPageBtn);
        assertEquals("1/3", text(R.id.pageText));
        click(R.id.prevChapterBtn);
        assertTrue(html().contains("第一章正文"));
        click(R.id.bookMarkBtn);
        // The bookmark reloads chapter two, and after layout the reader returns to page 2 of 3.
        marks.performItemClick(row(marks, 0), 0, 0);
        assertTrue(html().contains("第二章正文"));
        layOut(3);
        assertEquals("2/3", text(R.id.pageText));
        // Chapter two is the last, so moving on only shows a toast.
        click(R.id.nextChapterBtn);
        assertEquals("已经是最后一章", ShadowToast.getTextOfLatestToast());

        // back from the first page lands on the last page of the chapter before
        click(R.id.prevPageBtn);
        // From page 2, the first back step reaches page 1 and the second crosses into chapter one,
        // which opens at its last page once laid out in four columns: 4/4.
        click(R.id.prevPageBtn);
        assertEquals("第一章 开始", text(R.id.chapterText));
        layOut(4);
        assertEquals("4/4", text(R.id.pageText));

        open(txt("amber.txt", DAY1));
        // A txt is wrapped in a head and paragraphs with '<' and '>' escaped, and its title is the
        // file name without extension.
        assertTrue(html().startsWith("<head>") && html().contains("<p>第一行 &lt;b&gt;</p>"));
        assertEquals("amber", text(R.id.chapterText));

        open(broken("broken.epub", DAY1));
        assertTrue(a.isFinishing());
        assertEquals("《broken》文件已损坏，无法打开", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReopenedBookStartsWhereItWasLeft() throws Exception {
        reset();
        String path = epub("alpha.epub", DAY1);
        open(path);
        click(R.id.nextChapterBtn);
        layOut(3);
        click(R.id.nextPageBtn);

        // Opening the same path again, with no reset between, resumes at chapter two, page 2.
        open(path);
        assertTrue(html().contains("第二章正文"));
        layOut(3);
        assertEquals("2/3", text(R.id.pageText));
    }

    @Test
    public void toolsToggleTheBookmarkAndSetFontSizeAndNight() throws Exception {
        reset();
        open(epub("alpha.epub", DAY1));
        layOut(2);
        ListView marks = (ListView) a.findViewById(R.id.bookMarkList);
        // The button toggles: the first click adds a bookmark and relabels it, the second removes
        // the bookmark with a toast.
        click(R.id.addMarkBtn);
        assertEquals(1, marks.getAdapter().getCount());
        assertEquals("删书签", text(R.id.addMarkBtn));
        click(R.id.addMarkBtn);
        assertEquals("已删除书签", ShadowToast.getTextOfLatestToast());
        assertEquals(0, marks.getAdapter().getCount());
        assertEquals("加书签", text(R.id.addMarkBtn));

        click(R.id.fontSizeBtn);
        // The new size, 21px, reaches the page through a loaded url.
        assertTrue(shadowOf(a.webView).getLastLoadedUrl().contains("fontSize=\"21px\""));
        // the chapter is shown again at the new size, so that its pages are counted again
        assertTrue(html().contains("font-size:21px;"));
        click(R.id.nightDayBtn);
        assertEquals("夜间", text(R.id.nightDayBtn));
        // Night mode relabels its button and loads a url carrying the night colour.
        assertTrue(shadowOf(a.webView).getLastLoadedUrl().contains("#8f969b"));
    }
}
