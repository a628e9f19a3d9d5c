/*
 * Generic base for the per-table classes. It holds one SQLiteDatabase and builds shared query,
 * delete and update helpers on the table name that a subclass returns from getTableName. Lookups
 * and deletes use a field=? clause with the value bound as an argument, and query results come
 * back as lists built by the subclass's cursorToItem. Callers that need several writes to commit
 * together wrap them in beginTransaction, setTransactionSuccessful and endTransaction, in that
 * order.
 */
package com.ixvitro.bqpublic.manager.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 表抽象父类
 *
 */
public abstract class AbstractDB<T> implements IMessageTable<T> {
    protected SQLiteDatabase sdb;

    public AbstractDB(SQLiteDatabase db) {
        this.sdb = db;
    }

    /**
     * Uses the shared helper's writable database, so every instance built this way works on the
     * same per-account database.
     */
    public AbstractDB() {
        this.sdb = DatabaseHelper.getDatabaseHelper().getWritableDatabase();
    }

    public void beginTransaction() {
        sdb.beginTransaction();
    }

    public void setTransactionSuccessful() {
        sdb.setTransactionSuccessful();
    }

    public void endTransaction() {
        sdb.endTransaction();
    }

    /**
     * Inserts items one at a time through addItem with no transaction of its own; wrap the call in
     * the transaction methods if the batch must succeed or fail as a whole.
     */
    public void addItems(List<T> items) {
        for (T item : items)
            addItem(item);
    }

    public List<T> getAllItem() {
        Cursor c = sdb.query(getTableName(), null, null, null, null, null,
                null);
        return getResultFromCursor(c);
    }

    public List<T> getItemsByField(String field, String value) {
        String whereClause = field + "=" + "?";
        String[] whereArgs = {value};
        Cursor c = sdb.query(getTableName(), null, whereClause, whereArgs,
                null, null, null);
        return getResultFromCursor(c);
    }

    /**
     * Reads from the cursor's current position to the end and then closes it, so the caller must
     * not use the cursor afterwards. An empty result gives an empty list.
     */
    protected List<T> getResultFromCursor(Cursor c) {
        List<T> items = new ArrayList<T>();
        while (c.moveToNext()) {
            items.add(cursorToItem(c));
        }
        c.close();
        return items;
    }

    public void removeItemsByField(String field, String value) {
        String whereClause = field + "=" + "?";
        String[] whereArgs = {value};

        sdb.delete(getTableName(), whereClause, whereArgs);
    }

    /**
     * 通过批量id删除item
     */
    public void removeItemsByField(String field, List<String> ids) {
        // If any delete throws, the exception is printed and setTransactionSuccessful is skipped,
        // so endTransaction rolls back every delete in the batch.
        sdb.beginTransaction();
        try {
            for (String id : ids) {
                removeItemsByField(field, id);
            }
            sdb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sdb.endTransaction();
        }

    }

    protected void updateItemByField(String field, String value,
                                     ContentValues values) {
        String whereClause = field + "=" + "?";
        String[] whereArgs = {value};
        sdb.update(getTableName(), values, whereClause, whereArgs);
    }

    public void updateMultipleItems(List<T> items) {
        for (T item : items) {
            updateItem(item);
        }
    }

    protected abstract String getTableName();
}
