/*
 * Maps tracks onto a table named Track that holds a title, artist, record company and an owned
 * flag besides the id. The instance is created lazily and shared. Its version 3 counts toward the
 * database version, and changing that number makes the helper drop and recreate the table.
 */
package com.zalletro.db.table;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.zalletro.db.SqlHelper;
import com.zalletro.model.Track;

public class TrackTable extends ModelTable<Track> {

    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_ARTIST = "artist";
    public static final String COLUMN_RECORD_COMPANY = "record_company";
    public static final String COLUMN_USER_OWNED = "user_owned";
    
    /**
     * Types line up by index with COLUMNS, so both arrays must change together; user_owned is the
     * one INTEGER column.
     */
    private static final String[] COLUMN_TYPES = new String[] {
        COLUMN_ID_TYPE,
        "TEXT",
        "TEXT",
        "TEXT",
        "INTEGER"
    };

    /**
     * This is also the projection query uses, so the cursor returns the columns in this order.
     */
    private static final String[] COLUMNS = new String[] {
        COLUMN_ID,
        COLUMN_TITLE,
        COLUMN_ARTIST,
        COLUMN_RECORD_COMPANY,
        COLUMN_USER_OWNED
    };
    
    private static TrackTable sInstance = null;
    
    private TrackTable() {
    }
    
    public static TrackTable getInstance() {
        synchronized (TrackTable.class) {
            if(sInstance == null) {
                sInstance = new TrackTable();
            }
            return sInstance;
        }
    }
    
    @Override
    protected Class<Track> getModelClass() {
        return Track.class;
    }

    @Override
    protected String[] getColumnNames() {
        return COLUMNS;
    }

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        db.execSQL(SqlHelper.sqlCreate(getTableName(), getColumnNames(), COLUMN_TYPES));
    }

    @Override
    protected void setExtValues(Track model, ContentValues values) {
        // Each key must match a column name above, or the replace in put fails on an unknown
        // column.
        values.put(COLUMN_TITLE, model.getTitle());
        values.put(COLUMN_ARTIST, model.getArtist());
        values.put(COLUMN_RECORD_COMPANY, model.getRecordCompany());
        values.put(COLUMN_USER_OWNED, model.getUserOwned());
    }
    
    protected int getExtVersion() {
        return 1;
    }

    @Override
    public String getTableName() {
        return "Track";
    }
    
    @Override
    public int getTableVersion() {
        return 3;
    }

}
