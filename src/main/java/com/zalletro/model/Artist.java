/*
 * Artist model whose name doubles as its id; it saves itself through the ArtistTable singleton and
 * reloads its name from a cursor row.
 */
package com.zalletro.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalletro.db.table.ArtistTable;

public class Artist implements StorableModel {

	private String mName;
	
	public Artist() { }
	
	public Artist(String artistName) {
		this.mName = artistName;	
	}
		
	@Override
	public String getId() {
		return mName;
	}
	
	public String getName() {
		return getId();
	}

	@Override
	public void put(SQLiteDatabase db) {
		ArtistTable.getInstance().put(this, db);
	}

	@Override
	public CursorWriter getCursorWriter() {
		return new ArtistCursorWriter();
	}
	
	public class ArtistCursorWriter implements CursorWriter {
		@Override
		public void write(Cursor c) {
			// Inner class, so this writes the enclosing Artist's name; an Artist made with the
			// no-argument constructor keeps a null name until this runs.
			mName = c.getString(c.getColumnIndex(ArtistTable.COLUMN_ID));
		}
	}
}
