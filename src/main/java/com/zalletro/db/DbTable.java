/*
 * Contract each table gives the database helper: create, upgrade, name, version and row clearing.
 */
package com.zalletro.db;

import android.database.sqlite.SQLiteDatabase;

public interface DbTable {

    public void onCreateTable(SQLiteDatabase db);
    
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion);
    
    public String getTableName();
    
    public int getTableVersion();
    
    public void clearTable();

}
