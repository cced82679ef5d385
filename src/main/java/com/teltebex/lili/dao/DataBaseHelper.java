/*
 * Opens the local SQLite database "lili.db" at version 1 and creates its single table, which has
 * an autoincrement id and two text columns, star and json.
 */
package com.teltebex.lili.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.teltebex.lili.dao.DataBase.CommentTagEntry;

/**
 * 本地数据库，目前只有评价标签缓存表 comment_tag
 */
public class DataBaseHelper extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "lili.db";
	public static final int DATABASE_VERSION = 1;

	private static final String SQL_CREATE_COMMENT_TAG = "create table " + CommentTagEntry.TABLE_NAME + " ("
			+ CommentTagEntry._ID + " integer primary key autoincrement, "
			+ CommentTagEntry.COLUMN_NAME_STAR + " text, "
			+ CommentTagEntry.COLUMN_NAME_JSON + " text)";

	public DataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_COMMENT_TAG);
	}

	/**
	 * 表里只是缓存，升级时直接重建
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A version increase discards every cached row: the table is dropped, then rebuilt empty
		// by onCreate.
		db.execSQL("drop table if exists " + CommentTagEntry.TABLE_NAME);
		onCreate(db);
	}
}
