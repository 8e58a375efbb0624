/*
 * Thin layer over SQLiteOpenHelper for tables whose columns are all TEXT apart from an
 * autoincrement integer id. Callers build the CREATE statement with CreateTableStringByID.
 * Inserts, updates and reads then pair column arrays with value arrays by index, and turn column
 * lists into "col = ?" conditions joined by AND.
 */
package com.bradetro.camlib.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Text tables with an id column first; rows come back as lists of strings in column and insertion
 * order. Values always go in as parameters.
 */
public class SQLiteHelper extends SQLiteOpenHelper {

    public SQLiteHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Only builds the text. Table "Bank", id "id" and cols {"code","name"} give "CREATE TABLE IF
     * NOT EXISTS Bank (id INTEGER PRIMARY KEY AUTOINCREMENT, code TEXT, name TEXT)".
     */
    public String CreateTableStringByID(String table, String idColumn, String[] cols) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " ("
                + idColumn + " INTEGER PRIMARY KEY AUTOINCREMENT");
        for (String col : cols) {
            sql.append(", ").append(col).append(" TEXT");
        }
        return sql.append(")").toString();
    }

    public void deleteAll(String table) {
        getWritableDatabase().delete(table, null, null);
    }

    public long insertintoTable(String table, String[] cols, String[] values) {
        // Returns the new rowid, or -1 when SQLite rejects the row.
        return getWritableDatabase().insert(table, null, getContentValues(cols, values));
    }

    public ContentValues getContentValues(String[] cols, String[] values) {
        ContentValues contentValues = new ContentValues();
        // Pairs columns and values by index. values must be at least as long as cols, and any
        // extra values are ignored.
        for (int i = 0; i < cols.length; i++) {
            contentValues.put(cols[i], values[i]);
        }
        return contentValues;
    }

    public List<List<String>> getTableData(String table) {
        return getTableDataByANDCond(table, new String[]{}, new String[]{});
    }

    public List<List<String>> getTableDataByANDCond(String table, String[] cols, String[] values) {
        List<List<String>> rows = new ArrayList<>();
        // Sorting on rowid returns rows in insertion order. An empty values array is passed as
        // null to match the null where clause.
        Cursor cursor = getReadableDatabase().query(table, null, where(cols), values.length == 0 ? null : values,
                null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                List<String> row = new ArrayList<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // SQL NULL becomes an empty string, so each row holds one entry per column.
                    row.add(cursor.isNull(i) ? "" : cursor.getString(i));
                }
                rows.add(row);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    public int updateByValues(String table, String[] setCols, String[] setValues, String[] whereCols, String[] whereValues) {
        // Returns the number of rows changed. With no whereCols the condition is null and every
        // row is updated.
        return getWritableDatabase().update(table, getContentValues(setCols, setValues), where(whereCols), whereValues);
    }

    /**
     * {"dist","mandal"} gives "dist = ? AND mandal = ?". An empty array gives null, meaning no
     * condition.
     */
    private static String where(String[] cols) {
        if (cols.length == 0) {
            return null;
        }
        StringBuilder where = new StringBuilder();
        for (String col : cols) {
            where.append(where.length() == 0 ? "" : " AND ").append(col).append(" = ?");
        }
        return where.toString();
    }
}
