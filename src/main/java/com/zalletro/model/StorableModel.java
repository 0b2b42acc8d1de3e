package com.zalletro.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * This interface represents all model classes that can be stored to
 * persistent storage
 *
 */
public interface StorableModel {

	/**
	 * This method is used by any class implementing StorableModel to determine
	 * how that object should handle a cursor pointing to a record in the database.  For
	 * example, an implementing class should define fields and read values from the cursor.
	 * It can be used to automate the reading/writing of data to and from the database.
	 */
	public interface CursorWriter {
		
		public void write(Cursor c);
	}
	
	/**
	 * Key that identifies this object's record in storage.
	 */
	public String getId();
	
	/**
	 * Callers may run several puts inside one transaction on the same database.
	 */
	public void put(SQLiteDatabase db);
	
	/**
	 * The returned writer fills this same instance from the current cursor row.
	 */
	public CursorWriter getCursorWriter();
}
