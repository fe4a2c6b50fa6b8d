/*
 * Wraps one SQLiteDatabase and returns query results as lists of String arrays, one array per row,
 * with every column read as text. queryList, queryUnique and executeSQL close the database after
 * use, so a context serves one such call; execSQL leaves it open. If the database is already
 * closed, these methods do nothing and return an empty list or an empty string.
 */
package com.tormevex.ebook.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DbContext {
private SQLiteDatabase db;
	
	/** 构造函数
	 * 
	 */
	public DbContext(SQLiteDatabase db) {
		this.db = db;
	}
	
	/**
	 * Array slots follow the select-list order. Columns holding SQL NULL come back as null
	 * entries.
	 */
	public List<String[]> queryList(String sql,String[] params) {
		List<String[]> list = new ArrayList<String[]>();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery(sql, params);
			int columnCount = cursor.getColumnCount();				
			while (cursor.moveToNext()) {
				String[] result = new String[columnCount];
				for (int i = 0; i < columnCount; i++) {
					result[i] = cursor.getString(i);
				}
				list.add(result);
			}
			cursor.close();
			db.close();
		}			
		return list;
	}
	
	/**
	 * Returns the first column of the first row, or "" when the query yields no rows or the
	 * database is closed.
	 */
	public String queryUnique(String sql,String[] params) {
		String result = "";
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery(sql, params);							
			while (cursor.moveToNext()) {				
				result = cursor.getString(0);
				break;
			}
			cursor.close();
			db.close();
		}			
		return result;
	}
	
	/**
	 * 修复或修改数据库的方法
	 * @param sql
	 */
	public void executeSQL(String sql,String[] params) {
		if (db.isOpen()) {
			db.execSQL(sql,params);
			db.close();
		}
	}
	
	/**
	 * Unlike executeSQL, this leaves the database open, so the same context can still run
	 * statements afterwards.
	 */
	public void execSQL(String sql){
		if (db.isOpen()) {
			db.execSQL(sql);
		}
	}

	public SQLiteDatabase getDb() {
		return db;
	}

	public void setDb(SQLiteDatabase db) {
		this.db = db;
	}
	
}
