/*
 * Base for tables that store one model type under a text id. put and delete use the given database
 * or, when it is null, the app's writable one; query wraps the raw cursor in a ModelCursor for the
 * model class, reading the subclass's column names. Any version change drops the table and creates
 * it anew, so its stored rows are lost.
 */
package com.zalletro.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalletro.App;
import com.zalletro.db.DbTable;
import com.zalletro.db.ModelCursor;
import com.zalletro.model.StorableModel;

public abstract class ModelTable<T extends StorableModel> implements DbTable {
    
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_TYPE = "TEXT PRIMARY KEY";
    
    public ModelTable() {
    }
    
    protected abstract String[] getColumnNames();
    
    protected abstract Class<T> getModelClass();
    
    /**
     * Subclasses add their non-id columns here; by default none are added.
     */
    protected void setExtValues(T model, ContentValues values) {}
    
    public final void put(T model, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, model.getId());
        setExtValues(model, values);
        
        if(db == null) {
            db = App.databaseHelper().getWritableDatabase();
        }
        
        // replace overwrites a row that already has this id instead of failing on the primary key.
        db.replace(getTableName(), null, values);
    }
    
    public final void delete(T model, SQLiteDatabase db) {
        if(db == null) {
            db = App.databaseHelper().getWritableDatabase();
        }
        
        db.delete(getTableName(), COLUMN_ID + " = ?", new String[]{model.getId()});
    }
    
    public ModelCursor<T> queryAllOrderedBy(String ordering) {
        // A null where clause and null arguments select every row.
        return query(null, null, ordering);
    }
    
    public ModelCursor<T> query(String where, String[] whereStrings, String ordering) {
        SQLiteDatabase db = App.databaseHelper().getReadableDatabase();
        Cursor c = db.query(getTableName(), getColumnNames(), where, whereStrings, null, null, ordering);
        return new ModelCursor<T>(c, getModelClass());
    }
    
    @Override
    public void clearTable() {
        SQLiteDatabase db = App.databaseHelper().getReadableDatabase();
        db.delete(getTableName(), null, null);
    }
    
    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The version numbers are not used: every upgrade, including from -1 for a table not yet
        // recorded, ends with an empty table.
        db.execSQL("DROP TABLE IF EXISTS " + getTableName());
        onCreateTable(db);
    }
    
}
