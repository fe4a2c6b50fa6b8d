/*
 * Stores the shelf of imported local books in the local_book table, through the app database
 * context from DbSupport. getDbDataManager makes the single instance and makes sure the table
 * exists before any read or write. Saving deletes and then inserts by path, and deleting also
 * clears the path's mark in LocalBookMgr. Every method that touches the table is synchronized on
 * the instance.
 */
package com.tormevex.ebook.localbook.data;

import com.tormevex.ebook.db.DbSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * The imported local books, one row per file path in the local_book table of the app database.
 */
public class HSQLDataMan extends DbSupport {
    /**
     * Created lazily in getDbDataManager, guarded by the class lock.
     */
    private static HSQLDataMan dbDataManager;

    private HSQLDataMan() {
    }

    /**
     * The local_book table is checked or created on the first call.
     */
    public static synchronized HSQLDataMan getDbDataManager() {
        if (dbDataManager == null) {
            dbDataManager = new HSQLDataMan();
            dbDataManager.checkLocalBook();
        }
        return dbDataManager;
    }

    private void checkLocalBook() {
        try {
            // The probe query fails when the table is missing; any exception from it leads to the
            // create statement.
            getSystemDbContext().queryList("select id from local_book limit 1", new String[]{});
        } catch (Exception e) {
            getSystemDbContext().execSQL("create table local_book(id bigint auto_increment,path varchar(500),title varchar(200)," +
                    "image varchar(500),type varchar(20),time bigint(20), primary key(id));");
        }
    }

    /**
     * Newest import first.
     */
    public synchronized List<LocalBook> listLocalBooks() {
        List<String[]> datas = getSystemDbContext().queryList("select title,path,image,type from local_book order by time desc", new String[]{});
        List<LocalBook> books = new ArrayList<LocalBook>();
        for (String[] strs : datas) {
            // Columns come back in select order: title, path, image, type. The time column orders
            // the rows but is not read.
            books.add(new LocalBook(strs[0], strs[1], strs[2], strs[3]));
        }
        return books;
    }

    /**
     * A path imported again replaces its row, so it keeps one entry with the newest title and
     * cover.
     */
    public synchronized void saveLocalBook(LocalBook book) {
        getSystemDbContext().executeSQL("delete from local_book where path = ?", new String[]{book.getLocalPath()});
        // time is the save moment in milliseconds, which listLocalBooks sorts on.
        getSystemDbContext().executeSQL("insert into local_book(path,title,image,type,time) values(?,?,?,?,?)",
                new String[]{book.getLocalPath(), book.getTitle(), book.getMainImage(), book.getFileType(), String.valueOf(System.currentTimeMillis())});
    }

    /**
     * Also drops the path's mark, so the scan lists offer the file for import again.
     */
    public synchronized void deleteLocalBook(LocalBook book) {
        getSystemDbContext().executeSQL("delete from local_book where path = ?", new String[]{book.getLocalPath()});
        LocalBookMgr.getLocalBookMgr().removeLocalBookPath(book.getLocalPath());
    }
}
