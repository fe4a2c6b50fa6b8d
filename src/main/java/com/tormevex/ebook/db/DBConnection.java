/*
 * Opens the app's own SQLite database sw.db at version 1 through SQLiteOpenHelper. When the file
 * is first created, it creates the news, favarite_category and wordbook tables. favorite_book is
 * not created here; BookHSQLDataMan adds it on demand.
 */
package com.tormevex.ebook.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBConnection extends SQLiteOpenHelper {


    public DBConnection(Context context) {
        super(context, DbSupport.SYSTEM_DATABASE_NAME, null, DbSupport.SYSTEM_DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // sqliteTable 创建
        db.execSQL("create table news(id bigint auto_increment,newsId int,title varchar(200),version int,content text,channel varchar(50),primary key(id));");
        db.execSQL("create table favarite_category(id bigint auto_increment,category varchar(200) ,primary key(id));");
        db.execSQL("create table wordbook(id bigint auto_increment,word varchar(200),time bigint(20)," +
                "content text, primary key(id));");
    }

    /**
     * Called only when SYSTEM_DATABASE_VERSION is higher than the stored version. It leaves
     * existing tables as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }


}
