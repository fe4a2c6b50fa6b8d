/*
 * Hands out DbContext objects for two kinds of database. One is the app-private sw.db, managed by
 * DBConnection. The other is a file opened directly by path, by default security/db/data.db on
 * external storage. getSystemDbContext gets the helper's writable database on each call, which
 * reopens it after a DbContext has closed it.
 */
package com.tormevex.ebook.db;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.tormevex.base.ETApplication;

/**
 * 访问Android系统自带SQLite的工具类
 * 
 */
public class DbSupport {

    /**
     * 系统使用的数据库名称。
     */
    public static final String SYSTEM_DATABASE_NAME = "sw.db";
    /**
     * 默认版本号。
     */
    public static final int SYSTEM_DATABASE_VERSION = 1;


    public static final String DB_PATH = "/security/db/data.db";

    private String dbPath;

    private DBConnection dbConnection;

    public DbSupport(){
        // The default path is fixed when the object is built. setDbPath changes it for later
        // getDefaultDB and getDefaultDbContext calls.
        dbPath=Environment.getExternalStorageDirectory()+DB_PATH;
        dbConnection = new DBConnection(ETApplication.getInstance());
    }

    /**
     * 系统默认数据库上下文.
     *
     * @return the system db context
     */
    public DbContext getSystemDbContext() {
        // getWritableDatabase returns the helper's database if it is still open, or opens it again
        // if not. This is why each call gets a usable context.
        return new DbContext(dbConnection.getWritableDatabase());
    }

    public DbContext getDefaultDbContext() {
        return new DbContext(getDefaultDB());
    }

    public DbContext getDbContext(String dbPath) {
        return new DbContext(getDB(dbPath));
    }

    public SQLiteDatabase getDefaultDB() {
        return getDB(dbPath);
    }

    public SQLiteDatabase getDB(String dbPath) {
        // Opens read-write without the create flag, so a missing file makes openDatabase throw
        // instead of creating it.
        return SQLiteDatabase.openDatabase(dbPath, null,
                SQLiteDatabase.OPEN_READWRITE);
    }




    public String getDbPath() {
        return dbPath;
    }

    public void setDbPath(String dbPath) {
        this.dbPath = dbPath;
    }
}
