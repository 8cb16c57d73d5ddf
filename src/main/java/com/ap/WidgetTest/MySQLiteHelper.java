/*
 * Defines the SQLite schema for the notes table and lets SQLiteOpenHelper create it on first open;
 * when the stored version differs from DATABASE_VERSION it drops and recreates the table,
 * discarding every saved note.
 */
package com.ap.WidgetTest;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MySQLiteHelper extends SQLiteOpenHelper 
{
	public static final String COLUMN_ID = "_id";
	/**
	 * These column names are non-final, but DATABASE_CREATE is built from them once at class
	 * initialisation, so reassigning them later would not change the created schema.
	 */
	public static String MY_NOTES = "mynotes";
	/**
	 * The unique not-null constraint on this column allows at most one row per widget id.
	 */
	public static String WIDGET_ID = "widget_id";
	public static String NOTE_TITLE = "title";
	public static String NOTE_CONTENT = "note";
	public static String NOTE_COLOR = "color";

	private static final String DATABASE_NAME = "mynotes.db";
	/**
	 * Raising this number makes the next open call onUpgrade, which wipes all stored notes.
	 */
	private static final int DATABASE_VERSION = 3;

	// Database creation sql statement
	private static final String DATABASE_CREATE = 
			"create table " + MY_NOTES + 
			"( " + COLUMN_ID + " integer primary key autoincrement, " +
			WIDGET_ID + " integer unique not null , " +
			NOTE_TITLE + " text , " +
			NOTE_CONTENT + " text , " +
			NOTE_COLOR + " integer);";

	public MySQLiteHelper(Context context) 
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) 
	{
		database.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		Log.w(MySQLiteHelper.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		// The old table must be dropped first, because the create statement has no "if not exists"
		// and would fail on an existing table.
		db.execSQL("DROP TABLE IF EXISTS " + MY_NOTES);
		onCreate(db);
	}

}
