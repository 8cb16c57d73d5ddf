/*
 * Wraps the widget note table in the SQLite database opened through MySQLiteHelper, with one row
 * per widget id. Callers construct it, call open, use createNote, getNote or deleteNote, and then
 * call close. Every query method depends on open having set the database field first.
 */
package com.ap.WidgetTest;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class NotesDataSource {

	// Database fields
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	/**
	 * The order here fixes the indices that cursorToNote reads: 0 is the id, 1 the title, 2 the
	 * content and 3 the color.
	 */
	private String[] allColumns = { MySQLiteHelper.WIDGET_ID,
			MySQLiteHelper.NOTE_TITLE, MySQLiteHelper.NOTE_CONTENT, MySQLiteHelper.NOTE_COLOR };

	public NotesDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Works as an upsert. With exactly one row for the id, it updates title, content and color and
	 * returns the number of rows changed. Otherwise it inserts a row and returns the new row id,
	 * or -1 on failure, cast to int.
	 */
	public int createNote(MyNote myNote) {
		Log.d("DEBUG", "Added a row" + myNote.getNote());
		ContentValues values = new ContentValues();
		String SQLQuery = "SELECT * FROM " + MySQLiteHelper.MY_NOTES  + " WHERE " + MySQLiteHelper.WIDGET_ID + " = " + myNote.getId();
		Cursor mCursor = database.rawQuery(SQLQuery, null);
		int result;
		/* First we'll check if the table has a row where the WIDGET_ID matchs myNote.getId
		 * If the cursor returned from our raw query has a count = 1 then we know an entry has been found
		 * If so, we'll do an update instead of a create
		*/
		if (mCursor.getCount() == 1) {
			values.put(MySQLiteHelper.NOTE_TITLE, myNote.getTitle());
			values.put(MySQLiteHelper.NOTE_CONTENT, myNote.getNote());
			values.put(MySQLiteHelper.NOTE_COLOR, myNote.getColor());
			mCursor.moveToFirst();
			mCursor.close();
			result = database.update(MySQLiteHelper.MY_NOTES, values, MySQLiteHelper.WIDGET_ID + " = ?", new String[] { String.valueOf(myNote.getId()) });
		}
		else {
			mCursor.close();
			values.put(MySQLiteHelper.WIDGET_ID, myNote.getId());
			values.put(MySQLiteHelper.NOTE_TITLE, myNote.getTitle());
			values.put(MySQLiteHelper.NOTE_CONTENT, myNote.getNote());
			values.put(MySQLiteHelper.NOTE_COLOR, myNote.getColor());
			result = (int) database.insert(MySQLiteHelper.MY_NOTES, null,
					values);
		}
		return result;
      }

	/**
	 * With no matching row the loop never runs and a blank MyNote is returned; with several rows,
	 * the last one read wins.
	 */
	public MyNote getNote (long id) {
		Cursor cursor = database.query(MySQLiteHelper.MY_NOTES,
	    		allColumns, MySQLiteHelper.WIDGET_ID + " = " + id, null,
	    		null, null, null);
	    
		cursor.moveToFirst();
		MyNote newNote = new MyNote();
	    while (!cursor.isAfterLast()) {
	    	newNote = cursorToNote(cursor);
	    	cursor.moveToNext();
	    }
	    // make sure to close the cursor
	    cursor.close();
	    return newNote;
	}
	
	/**
	 * Returns the number of rows removed, which is 0 if the widget had no note.
	 */
	public int deleteNote (int id) {
		int numDeleted = database.delete(MySQLiteHelper.MY_NOTES,  MySQLiteHelper.WIDGET_ID + " = " + id, null);
		return numDeleted;
	}

	/**
	 * Reads by position, so it relies on the cursor having the columns in allColumns order.
	 */
	private MyNote cursorToNote(Cursor cursor) {
		MyNote newNote = new MyNote();
		newNote.setId(cursor.getInt(0));
		newNote.setTitle(cursor.getString(1));
		newNote.setNote(cursor.getString(2));
		newNote.setColor(cursor.getInt(3));
		return newNote;
	}
}
