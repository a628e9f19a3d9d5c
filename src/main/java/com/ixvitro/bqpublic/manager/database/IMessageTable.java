/*
 * Row operations that each table class provides: moving an item to and from ContentValues and a
 * Cursor row, and inserting, removing and updating items.
 */
package com.ixvitro.bqpublic.manager.database;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * What every table class does with its rows.
 */
public interface IMessageTable<T>
{
    public long addItem(T item);

    public T cursorToItem(Cursor c);

    public ContentValues itemToContentValues(T item);

    public void removeItem(T item);

    public void updateItem(T item);

    /**
     * The value is passed as a string even for numeric columns.
     */
    public void updateItemField(Long id, String field, String value);
}
