/*
 * Keeps the user's favorite books in the SQLite table favorite_book. Each row holds the Book
 * serialized to JSON by the shared Gson instance, together with its book id, title and insert time
 * in milliseconds. A single lazily created instance comes from getDbDataManager, which also makes
 * sure the table exists. Every operation asks DbSupport for a fresh DbContext, because queryList
 * and executeSQL close the database once they finish. All methods except the table check and the
 * accessor are synchronized on the instance.
 */
package com.tormevex.ebook.db;

import com.tormevex.base.ETMan;
import com.tormevex.ebase.data.Book;
import com.tormevex.ebook.data.FavoriteBook;

import java.util.ArrayList;
import java.util.List;

public class BookHSQLDataMan extends DbSupport {
    /**
     * Null until the first getDbDataManager call, then reused for the life of the process.
     */
    private static BookHSQLDataMan dbDataManager;

    private BookHSQLDataMan() {
    }

    /**
     * The first call builds the instance and runs the table check once. Later calls return the
     * same object without checking again.
     */
    public static BookHSQLDataMan getDbDataManager() {
        if (dbDataManager == null) {
            dbDataManager = new BookHSQLDataMan();
            dbDataManager.checkFavoriteBook();
        }
        return dbDataManager;
    }

    public void checkFavoriteBook() {
        try {
            // Probe query: if favorite_book is missing, rawQuery throws, and the catch creates the
            // table. Any exception from the probe leads to the create attempt.
            getSystemDbContext().queryList("select id from favorite_book limit 1", new String[]{});
        } catch (Exception e) {
            getSystemDbContext()
                    .execSQL("create table favorite_book(id bigint auto_increment,bookId bigint(20),time bigint(20),title varchar(200)," +
                            "content text, primary key(id));");
        }
    }

    public synchronized List<FavoriteBook> listFavoriteBook() {
        // Column 1 is the time and column 2 the JSON. Ordering by the auto-increment id returns
        // favorites in insertion order.
        List<String[]> datas = getSystemDbContext().queryList("select id,time,content from favorite_book order by id,time", new String[]{});
        List<FavoriteBook> bs = new ArrayList<FavoriteBook>();
        for (String[] strs : datas) {
            String json = strs[2];
            Book b = ETMan.getMananger().getGson().fromJson(json, Book.class);

            FavoriteBook fb = new FavoriteBook();
            fb.setBook(b);
            // A null or non-numeric time would make parseLong throw and abort the whole listing.
            fb.setTime(Long.parseLong(strs[1]));

            bs.add(fb);
        }

        return bs;
    }

    public synchronized List<Book> listFavoriteSimpleBook() {
        // Newest first, because time is the insert timestamp written by saveFavoriteBook. Only the
        // deserialized Book objects are kept.
        List<String[]> datas = getSystemDbContext().queryList("select id,time,content from favorite_book order by time desc", new String[]{});
        List<Book> bs = new ArrayList<Book>();
        for (String[] strs : datas) {
            String json = strs[2];
            Book b = ETMan.getMananger().getGson().fromJson(json, Book.class);
            bs.add(b);
        }
        return bs;
    }

    public synchronized int listFavorBookSize() {
        // count(*) returns exactly one row with one column. If that value cannot be parsed, size
        // stays 0.
        List<String[]> datas = getSystemDbContext().queryList("select count(*) from favorite_book ", new String[]{});
        int size = 0;
        if (datas != null && datas.size() > 0) {
            String[] data = datas.get(0);
            String cSize = data[0];

            try {
                size = Integer.parseInt(cSize);
            } catch (NumberFormatException e) {
            }
        }

        return size;
    }

    public synchronized String listBookIds() {
        // Builds a comma-joined list of book ids, newest first, with a trailing comma. For
        // example, ids 7 then 3 give "7,3,"; an empty table gives "".
        List<String[]> datas = getSystemDbContext().queryList("select bookId,time from favorite_book order by time desc", new String[]{});
        StringBuilder id = new StringBuilder("");
        for (String[] data : datas) {
            id.append(data[0]).append(",");
        }
        return id.toString();
    }

    public synchronized void deleteFavoriteBook(Book book) {
        getSystemDbContext().executeSQL("delete from favorite_book where bookId = ?", new String[]{String.valueOf(book.getId())});
    }

    public synchronized void deleteFavoriteBook(List<String> bookIds) {
        // one bound placeholder per id
        StringBuilder ids = new StringBuilder("");
        for (String s : bookIds) {
            ids.append("?").append(",");
        }

        String sids = ids.toString();
        // Drops the trailing comma. For example, three ids give "?,?,?", which the next line
        // places inside in(...). An empty list leaves "in ()".
        sids = sids.endsWith(",") ? sids.substring(0, sids.length() - 1) : sids;

        String sql = "delete from favorite_book where bookId  in (" + sids + ")";
        getSystemDbContext().executeSQL(sql, bookIds.toArray(new String[0]));
    }

    public synchronized void saveFavoriteBook(Book book) {
        // A null book or a book without an id is ignored. isExistBook keeps the same bookId from
        // being stored twice.
        if (book != null && book.getId() != null) {
            if (!isExistBook(book.getId())) {
                String json = ETMan.getMananger().getGson().toJson(book);
                // The bound values follow the column order time, title, bookId, content. The
                // stored time is the moment of insertion.
                getSystemDbContext().executeSQL("insert into favorite_book(time,title ,bookId,content ) values(?,?,?,?)",
                        new String[]{String.valueOf(System.currentTimeMillis()), book.getTitle(), String.valueOf(book.getId()), json});
            }
        }
    }

    public synchronized boolean isExistBook(long bookId) {
        // bookId is a primitive long here, so it is concatenated into the SQL text rather than
        // bound as a parameter.
        String sql = "select id,time from favorite_book where bookId = " + bookId;
        List<String[]> datas = getSystemDbContext().queryList(sql, new String[]{});

        return datas != null && datas.size() > 0;
    }

}
