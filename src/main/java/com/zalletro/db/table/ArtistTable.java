/*
 * Stores artists in a table named Artist whose rows hold only the id, at table version 0. One
 * shared instance is created on first use under a class lock, and put writes only the id because
 * setExtValues adds nothing.
 */
package com.zalletro.db.table;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.zalletro.db.SqlHelper;
import com.zalletro.model.Artist;

public class ArtistTable extends ModelTable<Artist> {

    /**
     * Entry i gives the type of COLUMNS[i].
     */
    private static final String[] COLUMN_TYPES = new String[] {
        COLUMN_ID_TYPE
    };
    
    private static final String[] COLUMNS = new String[] {
        COLUMN_ID
    };
    
    private static ArtistTable sInstance = null;
    
    private ArtistTable() {
    }
    
    public static ArtistTable getInstance() {
        // Locking on the class keeps two threads from each creating an instance.
        synchronized (ArtistTable.class) {
            if(sInstance == null) {
                sInstance = new ArtistTable();
            }
            return sInstance;
        }
    }
    
    @Override
    protected Class<Artist> getModelClass() {
        return Artist.class;
    }

    @Override
    protected String[] getColumnNames() {
        return COLUMNS;
    }

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        db.execSQL(SqlHelper.sqlCreate(getTableName(), COLUMNS, COLUMN_TYPES));
    }

    @Override
    protected void setExtValues(Artist model, ContentValues values) {
    }

    @Override
    public String getTableName() {
        return "Artist";
    }
    
    @Override
    public int getTableVersion() {
        // Raising this changes the summed database version, and the helper then drops and
        // recreates this table, losing its rows.
        return 0;
    }

}
