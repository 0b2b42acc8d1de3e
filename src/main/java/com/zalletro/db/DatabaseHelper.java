/*
 * Opens the app's SQLite database and keeps a schema version per table. The version handed to
 * SQLiteOpenHelper is a base number plus every table's own version, so raising any table's version
 * makes the next open call onUpgrade. A meta table stores each table's version by name; onUpgrade
 * compares it with the table's current version and upgrades only the tables that differ, then
 * rebuilds the meta table.
 */
package com.zalletro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalletro.Constants;
import com.zalletro.db.table.ArtistTable;
import com.zalletro.db.table.TrackTable;

public class DatabaseHelper extends SQLiteOpenHelper {
    
    /**
     * Base part of the summed version: with Track at 3 and Artist at 0 the database version is 2 +
     * 3 + 0 = 5.
     */
    private static final int LOCALDB_VERSION = 2;
    
    /**
     * Tables are created and upgraded in this order.
     */
    private static final DbTable[] TABLES = new DbTable[] {
        TrackTable.getInstance(),
        ArtistTable.getInstance()
    };
        
    private static final String TABLE_META = "DbTableMeta";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_VERSION = "version";
    
    private static final String[] TABLE_META_COLUMNS = new String[] {
            COLUMN_NAME,
            COLUMN_VERSION
    };
    
    private static final String[] TABLE_META_COLUMN_TYPES = new String[] {
            "TEXT PRIMARY KEY",
            "INTEGER"
    };
    
    public DatabaseHelper(Context context) {
        super(context, Constants.DATABASE_NAME, null, getVersion());
    }
    
    private static int getVersion() {
        int total = LOCALDB_VERSION;
        for(DbTable table : TABLES) {
            total += table.getTableVersion();
        }
        return total;
    }
    
    @Override
    public void onOpen(SQLiteDatabase db) {
        db.setLockingEnabled(true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createMetaTable(db);
        
        for(DbTable table : TABLES) {
            table.onCreateTable(db);
        }
    }
    
    private void createMetaTable(SQLiteDatabase db) {
        // Dropping first lets onUpgrade call this again to rebuild the meta table from scratch.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_META);
        db.execSQL(SqlHelper.sqlCreate(TABLE_META, TABLE_META_COLUMNS, TABLE_META_COLUMN_TYPES));

        for(DbTable table : TABLES) {
            putTableVersion(db, table);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for(DbTable table : TABLES) {
            int oldTableVersion = getTableVersion(db, table);
            int currentVersion = table.getTableVersion();
            // A table with no meta row gets -1, which never equals a real version, so it is
            // upgraded too.
            if(oldTableVersion != currentVersion) {
                table.onUpgradeTable(db, oldTableVersion, currentVersion);
                putTableVersion(db, table);
            }
        }
        // Leaves the meta table holding exactly one row per entry in TABLES at its current
        // version, dropping rows for tables no longer listed.
        createMetaTable(db);
    }
    
    
    private static int getTableVersion(SQLiteDatabase db, DbTable table) {
        Cursor c = db.query(TABLE_META,
                new String[] {COLUMN_VERSION},
                COLUMN_NAME + " = ?",
                new String[] {table.getTableName()},
                null,
                null,
                null);
        try {
            // The name is the primary key, so at most one row can match.
            if(c.moveToNext()) {
                return c.getInt(0);
            } else {
                // the table is not in TableMeta yet, so its old version does not exist
                // this means we should init it
                return -1;
            }
        } finally {
            c.close();
        }
    }
    
    public static void putTableVersion(SQLiteDatabase db, DbTable table) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, table.getTableName());
        values.put(COLUMN_VERSION, table.getTableVersion());
        // replace inserts the row or overwrites the one already stored under this name.
        db.replace(TABLE_META, null, values);
    }

}
