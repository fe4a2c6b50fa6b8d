/*
 * Keeps the e-book module's local state and its calls to the book server, all through one shared
 * instance from getBookDataMan. Small records are stored as JSON text or ints through the
 * inherited getPref/savePref, under keys built from a fixed prefix plus a book id. These records
 * are the read-book id list, each book's reading position and language choice, its bookmarks, and
 * the cached index and mall lists. Whole books and chapter texts are written as files under
 * BOOK_PATH, named from book and chapter ids. Network methods pass a URL, a request argument, the
 * caller's listener and a converter to the inherited handle; the converter turns the response JSON
 * into the result object and returns null or an empty list on a parse error.
 */
package com.tormevex.ebook.data;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.EncryptUtil;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.ebase.data.Book;
import com.tormevex.ebase.data.BookChapter;
import com.tormevex.ebook.BookMark;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BookDataMan extends SuperDataMan {
    private static BookDataMan bookDataMan;
    /**
     * In-memory copy of the read-book id list. It stays empty until getReadedBook loads it from
     * preferences, so isReadedBook reports false for every id before that call.
     */
    private List<String> readedBooks = new ArrayList<String>();

    //是否有权限编辑
    public static boolean editable = false;

    public static boolean editableAtLocal;

    /**
     * Fixed absolute cache directory; getFile and isExistFile build every cache file path as this
     * directory plus "/" plus a name.
     */
    public static final String BOOK_PATH = "/sdcard/tatatimes/tushu/book";

    /**
     * Deletes each direct entry of the cache directory and leaves the directory itself; nothing
     * happens when the path is missing or is not a directory.
     */
    public void deleteCache() {
        File file = new File(BOOK_PATH);
        if (file.exists() && file.isDirectory()) {
            File fs[] = file.listFiles();
            for (File f : fs) {
                f.delete();
            }
        }
    }

    /**
     * Private so that instances come only from getBookDataMan.
     */
    private BookDataMan() {

    }


    public boolean isReadedBook(String bookId) {
        return readedBooks.contains(bookId);
    }

    public List<String> getReadedBook() {

        String str = getPref("config_book_readed_bookinfo", "[]");
        // Replaces the in-memory list with a freshly parsed one so later isReadedBook calls see
        // the stored ids; with nothing stored, the "[]" default gives an empty list.
        readedBooks = ETMan.getMananger().getGson().fromJson(str, List.class);
        return readedBooks;
    }

    //缓存首页的书列表
    public void putCacheLastIndexBook(BooksList booksList) {
        String str = ETMan.getMananger().getGson().toJson(booksList);
        savePref("config_book_index", str);
    }

    //保存用户对某本书的语言选择
    public void saveLanguageType(Long bookid, int type) {
        savePref("config_book_languagetype_" + bookid, type);
    }

    //获取用户对某本书的语言选择
    public int getLanguageType(Long bookid) {
        // Returns 2 when no choice has been saved for this id; the key is the prefix plus the id,
        // e.g. config_book_languagetype_42 for book 42.
        return getPref("config_book_languagetype_" + bookid, 2);
    }

    //是否已经做为首次默认推荐
    public boolean isFirstDefaultShelf() {
        // True until saveNotFirstDefaultShelf stores 1, because a missing key reads as the default
        // 0.
        return getPref("config_default_shelf", 0) == 0;
    }

    public void saveNotFirstDefaultShelf() {
        savePref("config_default_shelf", 1);
    }

    //获取cache中存储的首页书列表
    public BooksList getCacheLastIndexBook() {
        // The "{}" default makes Gson build a BooksList with default field values rather than
        // return null when nothing is cached.
        String str = getPref("config_book_index", "{}");
        return ETMan.getMananger().getGson().fromJson(str, BooksList.class);
    }

    //获取本地存储的书信息
    public BookInfo getlocalBookInfo(String bookId) {
        String str = getPref("config_book_bookinfo_" + bookId, "{}");
        return ETMan.getMananger().getGson().fromJson(str, BookInfo.class);
    }

    //获取书的阅读记录
    public BookInfo getBookInfo(String bookId) {
        // Reads the same key as getlocalBookInfo; markBookPosition and addReadedBook are the
        // writers of this JSON.
        String str = getPref("config_book_bookinfo_" + bookId, "{}");
        return ETMan.getMananger().getGson().fromJson(str, BookInfo.class);
    }

    public void markBookPosition(final String bookId, final int index, final double offset, final int page) {

        // The read-modify-write of the stored BookInfo runs on a new thread so the caller is not
        // blocked; when two calls for one book overlap, the value saved last is the one kept.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BookInfo info = getBookInfo(bookId);
                if (info == null) {
                    // A fresh record is built from a null Book when no stored one could be parsed,
                    // so only the position fields are filled.
                    info = new BookInfo(null);
                }
                info.setLastPos(index);
                info.setOffset(offset);
                info.setPage(page);

                String str = ETMan.getMananger().getGson().toJson(info);
                savePref("config_book_bookinfo_" + bookId, str);
            }

        }).start();
    }


    public void addReadedBook(String bookId, Book book){
        String str = getPref("config_book_readed_bookinfo", "[]");
        // getReadedBook also reassigns readedBooks to this same list object, so adding to
        // readedBooks below adds to ids before ids is serialized.
        List<String> ids = getReadedBook();
        if(!readedBooks.contains(bookId)) {
            readedBooks.add(bookId);
            str = ETMan.getMananger().getGson().toJson(ids);
            savePref("config_book_readed_bookinfo", str);
            // Only for a newly added id, and only when no info record exists yet, is an initial
            // BookInfo built from the Book; an existing saved position is not overwritten.
            if (getPref("config_book_bookinfo_" + bookId, null) == null) {
                BookInfo info = new BookInfo(book);
                str = ETMan.getMananger().getGson().toJson(info);
                savePref("config_book_bookinfo_" + bookId, str);
            }
        }
    }

    public void pullBookByBookId(Long bookId, HttpModuleHandleListener listener) {
        String url = "http://books.example/api/api.s?h=QuerySimpleDetailBookHandler&id="+bookId;
        Book d = new Book();
        // The response is parsed as BookData; any exception while parsing makes the converter
        // return null.
        handle(url, d, listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                BookData data = null;
                try {
                    data= ETMan.getMananger().getGson().fromJson(json, BookData.class);
                }catch(Exception e){}
                return data;
            }
        });

    }

    public void pullBookChapterByUrl(Long chapterId, HttpModuleHandleListener listener) {

        String url = "http://books.example/api/api.s?h=QueryEncriptDetailBookChapterHandler&id="+chapterId;
        Book d = new Book();
        handle(url, d, listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                BookChapterData data = null;
                try {
                    // Any exception in parsing, Base64 decoding or decryption, including a null
                    // data or datas, turns the whole result into null rather than returning partly
                    // decrypted text.
                    data= ETMan.getMananger().getGson().fromJson(json, BookChapterData.class);
                    //各语言内容为加密后的Base64串，需解密
                    String content = data.getDatas().getBiContent();
                    if (!TextUtils.isEmpty(content)) {
                        byte[] cont = EncryptUtil.decodeBase64(content);
                        content = EncryptUtil.decrypt(cont);
                        if (data != null && data.getDatas() != null) {
                            data.getDatas().setBiContent(content);
                        }
                    }
                    // The BiContent, EnContent and ChContent fields are treated alike: decode
                    // Base64, decrypt, and store the plain text back into the same field; an empty
                    // field is left as it is.
                    content = data.getDatas().getEnContent();
                    if (!TextUtils.isEmpty(content)) {
                        byte[] cont = EncryptUtil.decodeBase64(content);
                        content = EncryptUtil.decrypt(cont);
                        if (data != null && data.getDatas() != null) {
                            data.getDatas().setEnContent(content);
                        }
                    }
                    content = data.getDatas().getChContent();
                    if (!TextUtils.isEmpty(content)) {
                        byte[] cont = EncryptUtil.decodeBase64(content);
                        content = EncryptUtil.decrypt(cont);
                        if (data != null && data.getDatas() != null) {
                            data.getDatas().setChContent(content);
                        }
                    }
                }catch(Exception e){
                    data =null;
                }
                return data;
            }
        });

    }

    public void pullBookIndex( HttpModuleHandleListener listener) {
        // pullBookIndex and pullBookMall call the same handler but parse the response into
        // different types, BooksList here and BookMall there.
        String url = "http://books.example/api/api.s?h=QueryBookIndexHandler";
        Book d = new Book();
        handle(url, d, listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                BooksList data = null;
                try {
                    data= ETMan.getMananger().getGson().fromJson(json, BooksList.class);
                }catch(Exception e){}
                return data;
            }
        });

    }

    //保存最近一次书城列表
    public void putCacheBookMall(BookMall data) {
        String str = ETMan.getMananger().getGson().toJson(data);
        savePref("cache_book_mall", str);
    }

    public BookMall getCacheBookMall() {
        // Unlike the "{}" default used for the index list, an empty default lets this return null
        // when no mall has been cached.
        String str = getPref("cache_book_mall", "");
        if (TextUtils.isEmpty(str)) return null;
        return ETMan.getMananger().getGson().fromJson(str, BookMall.class);
    }
    public void pullBookMall( HttpModuleHandleListener listener) {
        String url = "http://books.example/api/api.s?h=QueryBookIndexHandler";
        Book d = new Book();
        handle(url, d, listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                BookMall data = null;
                try {
                    data= ETMan.getMananger().getGson().fromJson(json, BookMall.class);
                }catch(Exception e){}
                return data;
            }
        });

    }


    public void pullBookTxtMall( HttpModuleHandleListener listener) {
        // Same response handling as pullBookMall, sent to the txt index handler.
        String url = "http://books.example/api/api.s?h=QueryBookTxtIndexHandler";
        Book d = new Book();
        handle(url, d, listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                BookMall data = null;
                try {
                    data= ETMan.getMananger().getGson().fromJson(json, BookMall.class);
                }catch(Exception e){}
                return data;
            }
        });

    }

    /**
     * Synchronized lazy creation, so concurrent first calls share one instance.
     */
    public static synchronized BookDataMan getBookDataMan() {
        if (bookDataMan == null) {
            bookDataMan = new BookDataMan();

        }
        return bookDataMan;
    }

    /**
     * Creates the cache directory, with any missing parents, before files under it are written or
     * read.
     */
    private void checkCacheBase() {
        File file = new File(BookDataMan.BOOK_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
    }


    public static boolean isExistFile(String fileName) {
        // For example, isExistFile("book_42.txt") checks /sdcard/tatatimes/tushu/book/book_42.txt.
        String path = BOOK_PATH + "/" + fileName;
        File f = new File(path);
        return f.exists();
    }

    public static String getFile(String fileName) {
        return BookDataMan.BOOK_PATH + "/" + fileName;
    }

    public void putCacheBook(Book book) {
        //书至少有一个章节时才进行缓存
        if (book == null || book.getChapters() == null || book.getChapters().size() < 1) return;
        // The directory must exist before writing; the whole Book is stored as JSON in
        // book_<id>.txt, e.g. book_42.txt.
        checkCacheBase();
        String fileName = getFile("book_" + book.getId() + ".txt");
        String str = ETMan.getMananger().getGson().toJson(book);
        FileUtil.writeFileString(str, fileName);
    }

    public Book getCacheBook(Long bookId) {
        checkCacheBase();
        String fileName = getFile("book_" + bookId + ".txt");
        String str = FileUtil.getStrByFile(fileName);
        Book book = null;
        try {
            // A malformed file gives null through the caught JsonSyntaxException.
            book = ETMan.getMananger().getGson().fromJson(str, Book.class);
        } catch (JsonSyntaxException e) {

        }
        return book;
    }


    public void listCategoryIndex(HttpModuleHandleListener listener) {
        String url = "http://books.example/api/api.s?&h=QueryBookCategoryIndexHandler";
        HashMap paramData = new HashMap();

        handle(url, paramData, listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List<BookCategoryItem> data = null;
                try {
                    // The response is read as a generic map and ReflectionUtil builds
                    // BookCategoryItem objects from it; any failure gives an empty list rather
                    // than null.
                    data = ReflectionUtil.fillMapByReflect(BookCategoryItem.class, ETMan.getMananger().getGson().fromJson(json, HashMap.class));
                } catch (Exception e) {
                    data = new ArrayList<BookCategoryItem>();
                }
                return data;
            }
        });
    }

    public void listTxtCategoryIndex(HttpModuleHandleListener listener) {
        String url = "http://books.example/api/api.s?&h=QueryBookTxtCategoryIndexHandler";
        HashMap paramData = new HashMap();

        handle(url, paramData, listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List<BookCategoryItem> data = null;
                try {
                    // Same conversion as listCategoryIndex, against the txt category handler.
                    data = ReflectionUtil.fillMapByReflect(BookCategoryItem.class, ETMan.getMananger().getGson().fromJson(json, HashMap.class));
                } catch (Exception e) {
                    data = new ArrayList<BookCategoryItem>();
                }
                return data;
            }
        });
    }

    public void listHotwords(HttpModuleHandleListener listener) {
        String url = "http://books.example/api/api.s?&h=QueryBookHotWordHandler";
        HashMap paramData = new HashMap();

        handle(url, paramData, listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List<BookCategoryItem> data = null;
                try {
                    // Hot words are mapped into the same BookCategoryItem type as categories, with
                    // the same empty-list fallback.
                    data = ReflectionUtil.fillMapByReflect(BookCategoryItem.class, ETMan.getMananger().getGson().fromJson(json, HashMap.class));
                } catch (Exception e) {
                    data = new ArrayList<BookCategoryItem>();
                }
                return data;
            }
        });
    }


    public void queryBooksBySimpleCategory(final String category, int pageIndex, HttpModuleHandleListener listener) {
        // The page number goes in the URL, and the category goes as a URL-encoded "code" argument;
        // Java always supports UTF-8, so the catch does not run in practice.
        String url = "http://books.example/api/api.s?h=QueryBookBySimpleCategoryHandler&page=" + pageIndex;
        List<NameValuePair> rawArgs = new ArrayList<NameValuePair>();
        try {
            rawArgs.add(new BasicNameValuePair("code", URLEncoder.encode(category, "utf-8")));
        } catch (UnsupportedEncodingException e) {
        }
        handle(url, rawArgs, listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                BooksList books = null;
                try {
                    books = ETMan.getMananger().getGson().fromJson(json, BooksList.class);
                } catch (JsonSyntaxException e) {
                }
                return books;
            }
        });

    }
    public void queryTxtBooksBySimpleCategory(final String category, int pageIndex, HttpModuleHandleListener listener) {
        // Same request shape as queryBooksBySimpleCategory, sent to the txt handler.
        String url = "http://books.example/api/api.s?h=QueryBookTxtBySimpleCategoryHandler&page=" + pageIndex;
        List<NameValuePair> rawArgs = new ArrayList<NameValuePair>();
        try {
            rawArgs.add(new BasicNameValuePair("code", URLEncoder.encode(category, "utf-8")));
        } catch (UnsupportedEncodingException e) {
        }
        handle(url, rawArgs, listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                BooksList books = null;
                try {
                    books = ETMan.getMananger().getGson().fromJson(json, BooksList.class);
                } catch (JsonSyntaxException e) {
                }
                return books;
            }
        });

    }

    public void queryBooksByCategory(final String category, int pageIndex, HttpModuleHandleListener listener) {
        Book data = new Book();
        String url = "";
        try {
            // Here page and the encoded keyword k are both placed in the URL itself; on an
            // encoding error the listener gets onFail(null, null) and no request is made.
            url = "http://books.example/api/api.s?h=QueryBookByCategoryHandler&page=" + pageIndex + "&k=" + URLEncoder.encode(category, "utf-8");
        } catch (UnsupportedEncodingException e) {
            listener.onFail(null, null);
            return;
        }
        handle(url, data, listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                BooksList books = null;
                try {
                    books = ETMan.getMananger().getGson().fromJson(json, BooksList.class);
                } catch (JsonSyntaxException e) {
                }
                return books;
            }
        });

    }

    public void queryBookHots(HttpModuleHandleListener listener) {
        Book data = new Book();
        String url = "http://books.example/api/api.s?h=QueryHotBooksHandler";
        handle(url, data, listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                BooksList books = null;
                try {
                    books = ETMan.getMananger().getGson().fromJson(json, BooksList.class);
                } catch (JsonSyntaxException e) {
                }
                return books;
            }
        });

    }

    public void queryDefaultShelfBook(HttpModuleHandleListener listener) {
        // Sends an empty argument list; the response is parsed like the other book lists.
        String url = "http://books.example/api/api.s?h=QueryDuShuDefaultShelfHandler";
        List<NameValuePair> rawArgs = new ArrayList<NameValuePair>();

        handle(url, rawArgs, listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                BooksList books = null;
                try {
                    books = ETMan.getMananger().getGson().fromJson(json, BooksList.class);
                } catch (JsonSyntaxException e) {
                }
                return books;
            }
        });

    }

    public void queryBook(String keyword, int pageIndex, HttpModuleHandleListener listener) {
        String url = "http://books.example/api/api.s?h=QueryBookByKeywordHandler";
        List<NameValuePair> rawArgs = new ArrayList<NameValuePair>();
        try {
            // Unlike the category queries, both the encoded keyword and the page travel as
            // arguments rather than in the URL.
            rawArgs.add(new BasicNameValuePair("k", URLEncoder.encode(keyword, "utf-8")));
            rawArgs.add(new BasicNameValuePair("page", String.valueOf(pageIndex)));
        } catch (UnsupportedEncodingException e) {
        }
        handle(url, rawArgs, listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                BooksList books = null;
                try {
                    books = ETMan.getMananger().getGson().fromJson(json, BooksList.class);
                } catch (JsonSyntaxException e) {
                }
                return books;
            }
        });


    }

    public void putCacheChapterContent(Long bookId, Long chapterId, BookChapter content) {
        checkCacheBase();
        // Nothing is written when both the main and EnContent texts are empty. Otherwise the main
        // text always goes to book_<book>_<chapter>.tata, and ChContent and BiContent go to _ch
        // and _bi files only when present; e.g. book 12, chapter 5 gives book_12_5.tata,
        // book_12_5_ch.tata and book_12_5_bi.tata. EnContent gets no file of its own.
        if (TextUtils.isEmpty(content.getContent()) && TextUtils.isEmpty(content.getEnContent())) return;
        if (!TextUtils.isEmpty(content.getChContent())) {
            String fileName = getFile("book_" + bookId + "_" + chapterId + "_ch.tata");
            FileUtil.writeFileString(content.getChContent(), fileName);
        }
        if (!TextUtils.isEmpty(content.getBiContent())) {
            String fileName = getFile("book_" + bookId + "_" + chapterId + "_bi.tata");
            FileUtil.writeFileString(content.getBiContent(), fileName);
        }
        String fileName = getFile("book_" + bookId + "_" + chapterId + ".tata");
        FileUtil.writeFileString(content.getContent(), fileName);

    }


    public boolean isExistBookChapterCache(Long bookId, Long chapterId) {
        // Only the main .tata file is checked, since the _ch and _bi files are optional.
        String fileName = getFile("book_" + bookId + "_" + chapterId + ".tata");
        return (new File(fileName)).exists();
    }

    public String getCacheChapterContent(Long bookId, BookChapter b) {
        String fileName;
        String allTrans;
        // b.getChapter() supplies the chapter id in the file names, matching the chapterId that
        // cacheAllBookChapters passes to putCacheChapterContent.
        fileName = getFile("book_" + bookId + "_" + b.getChapter() + ".tata");
        String content = FileUtil.getStrByFile(fileName);
        if (!TextUtils.isEmpty(content)) {
            b.setContent(content);
        }
        fileName = getFile("book_" + bookId + "_" + b.getChapter() + "_ch.tata");
        allTrans = FileUtil.getStrByFile(fileName);
        if (!TextUtils.isEmpty(allTrans)) {
            b.setChContent(allTrans);
        }
        fileName = getFile("book_" + bookId + "_" + b.getChapter() + "_bi.tata");
        allTrans = FileUtil.getStrByFile(fileName);
        if (!TextUtils.isEmpty(allTrans)) {
            b.setBiContent(allTrans);
        }


        // Fields of b are set only from non-empty files, so a missing file leaves the existing
        // value in place; the return value is the main text as read.
        return content;

    }

    //缓存所有章节的内容
    public void cacheAllBookChapters(final Book book) {
        if (book == null) {
            return;
        }
        // The book detail request and the per-chapter requests below are all started without
        // waiting for one another; each callback caches its own result, and failures are ignored.
        getBookDataMan().pullBookByBookId(book.getId(), new HttpModuleHandleListener() {
            @Override
            public void onFail(Object req, String errMsg) {

            }

            @Override
            public void onComplete(Object req, Object result) {
                BookData data = (BookData) result;
                if (data != null && data.getDatas() != null) {
                    getBookDataMan().putCacheBook(data.getDatas());
                }
            }
        });
        if (book.getChapters() != null) {
            for (final BookChapter chapter : book.getChapters()) {
                getBookDataMan().pullBookChapterByUrl(chapter.getChapter(), new HttpModuleHandleListener() {
                    @Override
                    public void onFail(Object req, String errMsg) {

                    }
                    @Override
                    public void onComplete(Object req, Object result) {
                        BookChapterData articleData = (BookChapterData) result;
                        if (articleData != null && articleData.getDatas() != null) {
                            // A chapter is cached only when its decrypted response has main
                            // content; otherwise a toast is shown and nothing is written.
                            if (!TextUtils.isEmpty(articleData.getDatas().getContent())) {
                                chapter.initContent(articleData.getDatas());
                                getBookDataMan().putCacheChapterContent(book.getId(), chapter.getChapter(), chapter);
                            } else {
                                ToastUtils.show("读取文章数据失败");
                            }
                        }
                    }
                });
            }
        }


    }

    //得到书的书签列表，如果没有返回一个空列表
    public List<BookMark> getBookMarks(String bookId) {

        String ids = getPref("bookmarks_ids_" + bookId, "");
        // With nothing stored, this returns a new empty list that can be changed, which
        // addBookMarks then appends to.
        List<BookMark> data = new ArrayList<BookMark>();
        if (!TextUtils.isEmpty(ids)) {
            // Stored marks come back from Gson as generic maps; they are wrapped under the key
            // "datas" so ReflectionUtil.fillMapByReflect can build BookMark objects from them.
            List<String> markIds = ETMan.getMananger().getGson().fromJson(ids, List.class);
            HashMap paramData = new HashMap();
            paramData.put("datas", markIds);

            data = ReflectionUtil.fillMapByReflect(BookMark.class, paramData);
        }
        return data;
    }

    //判断书中指定位置是否存在书签
    public boolean containBookMarks(String bookId, int index, int page) {

        // A bookmark is identified by its index and page pair; label and offset play no part in
        // the match.
        for (BookMark mark : getBookMarks(bookId)) {
            int tmpIndex = mark.getIndex();
            int tmpPage = mark.getPage();
            if (index == tmpIndex && page == tmpPage) {
                return true;
            }
        }
        return false;
    }

    //删除书中指定位置的书签
    public void removeBookMarks(String bookId, int index, int page) {

        // Every mark with the same index and page is removed, then the full list is saved back
        // even when nothing matched.
        List<BookMark> data = getBookMarks(bookId);
        Iterator<BookMark> iterator = data.iterator();
        while (iterator.hasNext()) {
            BookMark mark = iterator.next();
            int tmpIndex = mark.getIndex();
            int tmpPage = mark.getPage();
            if (index == tmpIndex && page == tmpPage) {
                iterator.remove();
            }
        }
        saveBookMarks(bookId, data);
    }

    public void addBookMarks(String bookId, String label, int index, int page, double minY){
        // A mark is skipped if one with the same index and page already exists, so two calls for
        // one position store one mark; the stored list is read once here and again below.
        if (!containBookMarks(bookId, index, page)) {

            List<BookMark> data = getBookMarks(bookId);
            BookMark mark = new BookMark();
            mark.setIndex(index);
            mark.setPage(page);
            mark.setLabel(label);
            mark.setOffset(minY);
            data.add(mark);
            saveBookMarks(bookId, data);
        }
    }

    private void saveBookMarks(String bookId, List<BookMark> marks){
        String ids;
        // The whole list is rewritten as one JSON array under bookmarks_ids_<bookId>, the key
        // getBookMarks reads.
        ids = ETMan.getMananger().getGson().toJson(marks);
        savePref("bookmarks_ids_" + bookId, ids);

    }

}
