/*
 * Tests BookDataMan against the stub BookServer. Every pull and query takes a listener that is
 * answered asynchronously, so each call gets a fresh Result, and Result.get runs the Robolectric
 * main looper until an answer comes. The tests cover book and chapter parsing with their
 * translated texts, the mall and category indexes, paged queries, and the file and preference
 * caches written under BOOK_PATH. They also cover how a 404, an unreachable host and malformed
 * bodies reach the listener; to reach their own servers they set the http.proxyPort system
 * property and restore it afterwards.
 */
package com.tormevex.ebook.data;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.ebase.data.Book;
import com.tormevex.ebase.data.BookChapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import stub.server.BookServer;

@RunWith(RobolectricTestRunner.class)
public class BookDataManTest {
    /**
     * This is the shared singleton, so caches written by one test stay visible to the others
     * unless their files are deleted.
     */
    private BookDataMan man;

    /** Records what the data manager hands to its listener on the main thread. */
    static class Result implements HttpModuleHandleListener {
        /**
         * Both callbacks set done, but only onFail sets failed, so after a failure value stays
         * null.
         */
        boolean done, failed;
        Object value;

        public void onFail(Object req, String msg) {
            failed = done = true;
        }

        public void onComplete(Object req, Object result) {
            value = result;
            done = true;
        }

        /**
         * The loop idles the main looper and sleeps 10 ms up to 500 times, about five seconds,
         * before it asserts that an answer came. It returns null both on failure and when the
         * manager completed with null, so callers check failed to tell the two apart.
         */
        Object get() throws InterruptedException {
            for (int i = 0; i < 500 && !done; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("no answer", done);
            return value;
        }
    }

    @Before
    public void setUp() {
        BookServer.startForTests();
        man = BookDataMan.getBookDataMan();
    }

    private Book book(long id) throws Exception {
        Result r = new Result();
        man.pullBookByBookId(id, r);
        // The answer for one book is a BookData wrapper whose getDatas holds the book itself.
        return ((BookData) r.get()).getDatas();
    }

    private BookChapter chapter(long id) throws Exception {
        Result r = new Result();
        man.pullBookChapterByUrl(id, r);
        return ((BookChapterData) r.get()).getDatas();
    }

    private List<Long> ids(Result r) throws Exception {
        List<Long> ids = new ArrayList<Long>();
        for (Book b : ((BooksList) r.get()).getDatas()) ids.add(b.getId());
        return ids;
    }

    /**
     * The list is formatted like "[101, 102]" so a whole list of ids compares in one assertion.
     */
    private String ids(List<Book> books) {
        List<Long> ids = new ArrayList<Long>();
        for (Book b : books) ids.add(b.getId());
        return ids.toString();
    }

    @Test
    public void bookDetailAndDecodedChapter() throws Exception {
        Book b = book(101);
        assertEquals("The Time Machine", b.getTitle());
        assertEquals("小说", b.getCategory());
        assertEquals(3, b.getChapters().size());
        assertTrue(b.getBiContent() != 0 && b.getChContent() != 0);
        // pos gives the index of chapter 10102 in the chapter list, which is 1, the second
        // chapter. With three chapters, index 3 and index -1 both fall outside the range and give
        // null.
        assertEquals(1, b.pos(10102L));
        assertEquals("The Return", b.chapterTitle(2));
        assertNull(b.chapterByIndex(3));
        assertNull(b.chapterTitle(-1));

        BookChapter c = chapter(10101);
        // The raw content keeps its HTML, the English text is the same without tags, and the
        // bilingual text joins English and Chinese with one space.
        assertEquals("<p>The machine stood in the workshop.</p>", c.getContent());
        assertEquals("The machine stood in the workshop.", c.getEnContent());
        assertEquals("机器立在工作间里。", c.getChContent());
        assertEquals("The machine stood in the workshop. 机器立在工作间里。", c.getBiContent());
        // Chapter 10103 has no Chinese text, so getChContent stays null.
        assertNull(chapter(10103).getChContent());
    }

    @Test
    public void mallsIndexesAndHotWords() throws Exception {
        Result r = new Result();
        man.pullBookMall(r);
        List<BookMallCategory> mall = ((BookMall) r.get()).getDatas();
        assertEquals("小说", mall.get(0).showType());
        assertEquals("novel", mall.get(0).getType());
        assertEquals("[101, 102, 104, 105, 106]", ids(mall.get(0).getBookIds()));
        r = new Result();
        man.pullBookTxtMall(r);
        mall = ((BookMall) r.get()).getDatas();
        assertEquals("[103, 107]", ids(mall.get(0).getBookIds()));
        assertEquals("名著", mall.get(1).showType());

        r = new Result();
        man.listCategoryIndex(r);
        // The category index answers with a plain list, not a wrapper, hence the different cast.
        List<BookCategoryItem> items = (List<BookCategoryItem>) r.get();
        assertEquals(4, items.size());
        assertEquals("小说", items.get(1).getCategory());
        assertEquals("mystery", items.get(1).getCode());
        assertEquals("悬疑", items.get(1).getTitle());
        r = new Result();
        man.listTxtCategoryIndex(r);
        items = (List<BookCategoryItem>) r.get();
        assertEquals("poetry", items.get(2).getCode());
        r = new Result();
        man.listHotwords(r);
        assertEquals("Fox", ((List<BookCategoryItem>) r.get()).get(1).getCategory());
    }

    @Test
    public void queriesPageByPage() throws Exception {
        Result r = new Result();
        // Pages are numbered from 0: "novel" page 0 holds 101 to 105, page 1 holds 106 and 107,
        // and page 2 is empty.
        man.queryBooksByCategory("novel", 0, r);
        assertEquals("[101, 102, 103, 104, 105]", ids(r).toString());
        r = new Result();
        man.queryBooksByCategory("novel", 1, r);
        assertEquals("[106, 107]", ids(r).toString());
        r = new Result();
        man.queryBooksByCategory("novel", 2, r);
        assertTrue(ids(r).isEmpty());

        r = new Result();
        man.queryBooksBySimpleCategory("mystery", 0, r);
        assertEquals("[104, 105, 106]", ids(r).toString());
        r = new Result();
        man.queryTxtBooksBySimpleCategory("mystery", 0, r);
        assertEquals("[107]", ids(r).toString());
        r = new Result();
        man.queryBookHots(r);
        assertEquals("[101, 104, 110]", ids(r).toString());
        r = new Result();
        man.queryDefaultShelfBook(r);
        assertEquals("[101, 108, 110]", ids(r).toString());
        r = new Result();
        man.queryBook("狐狸", 0, r);
        assertEquals("[110]", ids(r).toString());
    }

    @Test
    public void cachesWriteAndReadBack() throws Exception {
        Book b = book(110);
        // The book is written to the book_110.txt file that is deleted at the end, and
        // getCacheBook reads it back from there.
        man.putCacheBook(b);
        assertEquals("Little Fox", man.getCacheBook(110L).getTitle());
        assertEquals(2, man.getCacheBook(110L).getChapters().size());
        BookChapter c = b.chapterByIndex(0);
        // initContent copies the fetched texts into the book's own chapter, and the put then
        // writes the chapter files that isExistBookChapterCache finds.
        c.initContent(chapter(11001));
        man.putCacheChapterContent(110L, c.getChapter(), c);
        assertTrue(man.isExistBookChapterCache(110L, 11001L));
        // This chapter comes from the cached book without its texts. getCacheChapterContent
        // returns the HTML and also fills the Chinese and bilingual texts on it, as the next two
        // assertions show.
        BookChapter read = man.getCacheBook(110L).chapterByIndex(0);
        assertEquals("<p>The little fox woke up.</p>", man.getCacheChapterContent(110L, read));
        assertEquals("小狐狸醒了。", read.getChContent());
        assertEquals("The little fox woke up. 小狐狸醒了。", read.getBiContent());

        assertNull(man.getCacheBookMall());
        Result r = new Result();
        man.pullBookMall(r);
        man.putCacheBookMall((BookMall) r.get());
        assertEquals("童书", man.getCacheBookMall().getDatas().get(2).showType());
        // With nothing cached, the last index list is still a wrapper, whose datas is null.
        assertNull(man.getCacheLastIndexBook().getDatas());
        r = new Result();
        man.queryBookHots(r);
        man.putCacheLastIndexBook((BooksList) r.get());
        assertEquals(3, man.getCacheLastIndexBook().getDatas().size());

        // The position write lands later, so the loop polls up to 200 times 10 ms until page reads
        // 3; the stored position is b.pos(11002), which is 1.
        man.markBookPosition("110", b.pos(11002L), 0.5, 3);
        for (int i = 0; i < 200 && man.getBookInfo("110").getPage() != 3; i++) Thread.sleep(10);
        assertEquals(1, man.getlocalBookInfo("110").getLastPos());
        assertEquals(0.5, man.getBookInfo("110").getOffset(), 0);

        // A book whose language was never saved reads as 2.
        assertEquals(2, man.getLanguageType(110L));
        man.saveLanguageType(110L, 1);
        assertEquals(1, man.getLanguageType(110L));
        assertTrue(man.isFirstDefaultShelf());
        man.saveNotFirstDefaultShelf();
        assertFalse(man.isFirstDefaultShelf());
        man.addReadedBook("110", b);
        // Adding the same id twice keeps a single entry.
        man.addReadedBook("110", b);
        assertEquals("[110]", man.getReadedBook().toString());
        assertTrue(man.isReadedBook("110"));
        // A book read for the first time gets its record.
        man.addReadedBook("108", book(108));
        assertEquals(Long.valueOf(108), ReflectionHelpers.getField(man.getBookInfo("108"), "bookId"));

        Book all = book(101);
        // The chapters are cached in the background. Each expected file is polled up to 300 times
        // while the looper idles. Chapter 10103 has no Chinese text, so it gets no _ch file.
        man.cacheAllBookChapters(all);
        String[] files = {"book_101.txt", "book_101_10101.tata", "book_101_10101_ch.tata", "book_101_10101_bi.tata",
                "book_101_10102.tata", "book_101_10103.tata"};
        for (String f : files) {
            for (int i = 0; i < 300 && !BookDataMan.isExistFile(f); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue(f, BookDataMan.isExistFile(f));
        }
        assertFalse(BookDataMan.isExistFile("book_101_10103_ch.tata"));
        // The files are deleted so a later run starts without them cached.
        for (String f : files) new File(BookDataMan.getFile(f)).delete();
        for (String f : new String[]{"book_110.txt", "book_110_11001.tata", "book_110_11001_ch.tata", "book_110_11001_bi.tata"}) {
            new File(BookDataMan.getFile(f)).delete();
        }
    }

    @Test
    public void serverErrorsReachOnFail() throws Exception {
        Result r = new Result();
        // Book 999 is unknown to the server, and its 404 arrives through onFail.
        man.pullBookByBookId(999L, r);
        r.get();
        assertTrue("HTTP 404", r.failed);

        // Port 0 takes a free port, and closing the socket leaves a port that nothing listens on,
        // so requests through it cannot connect.
        ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        String port = String.valueOf(closed.getLocalPort());
        closed.close();
        String old = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", port);
        try {
            r = new Result();
            man.queryBookHots(r);
            r.get();
            assertTrue("unreachable", r.failed);
        } finally {
            System.setProperty("http.proxyPort", old);
        }
    }

    @Test
    public void malformedResponsesGiveNull() throws Exception {
        // The body sits in a one-element array so the handler reads whatever text the test swaps
        // in later.
        final String[] body = {"<html>busy</html>"};
        HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bad.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                byte[] b = body[0].getBytes("utf-8");
                ex.sendResponseHeaders(200, b.length);
                OutputStream out = ex.getResponseBody();
                out.write(b);
                out.close();
            }
        });
        bad.start();
        String old = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(bad.getAddress().getPort()));
        try {
            Result r = new Result();
            man.pullBookByBookId(101L, r);
            // A 200 answer that is not JSON completes with null instead of failing.
            assertNull(r.get());
            assertFalse(r.failed);
            r = new Result();
            man.queryBook("fox", 0, r);
            assertNull(r.get());
            r = new Result();
            man.listCategoryIndex(r);
            // The category index with a bad body gives an empty list, not null.
            assertTrue(((List) r.get()).isEmpty());
            // text that is no cipher text of the chapter key: the whole chapter is dropped
            body[0] = "{\"datas\":{\"id\":1,\"content\":\"x\",\"chContent\":\"bm90IGEgY2lwaGVy\"}}";
            r = new Result();
            man.pullBookChapterByUrl(1L, r);
            assertNull(r.get());
        } finally {
            System.setProperty("http.proxyPort", old);
            bad.stop(0);
        }

        new File(BookDataMan.BOOK_PATH).mkdirs();
        // A truncated JSON file in the book cache makes getCacheBook return null.
        FileUtil.writeFileString("{\"id\":", BookDataMan.getFile("book_998.txt"));
        assertNull(man.getCacheBook(998L));
        new File(BookDataMan.getFile("book_998.txt")).delete();
    }
}
