/*
 * Builds a CREATE TABLE statement from parallel name and type arrays, so columnTypes must be at
 * least as long as columns; ("T", {"id","n"}, {"TEXT","INTEGER"}) gives "CREATE TABLE T (id TEXT,n
 * INTEGER)".
 */
package com.zalletro.db;

public class SqlHelper {
    
    public static String sqlCreate(String tablename, String[] columns, String[] columnTypes) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE " + tablename + " (");
        for(int i = 0; i < columns.length; i++) {
            if(i != 0) {
                builder.append(",");
            }
            builder.append(columns[i]);
            builder.append(" ");
            builder.append(columnTypes[i]);
        }
        builder.append(")");
        return builder.toString();
    }
}
