/*
 * Implements removal and updates for tables whose rows are matched by one key column: each
 * subclass names the column and reads the key from an item, and the key is compared as its decimal
 * string. Every row whose key column holds that value is affected.
 */
package com.ixvitro.bqpublic.manager.database;

import android.content.ContentValues;

/**
 * A table whose rows are removed and updated by one key column.
 */
public abstract class KeyedDB<T> extends AbstractDB<T>
{
    protected abstract String getKeyField();

    protected abstract long getKey(T item);

    @Override
    public void removeItem(T item)
    {
        removeItemsByField(getKeyField(), "" + getKey(item));
    }

    @Override
    public void updateItem(T item)
    {
        updateItemByField(getKeyField(), "" + getKey(item), itemToContentValues(item));
    }

    @Override
    public void updateItemField(Long key, String field, String value)
    {
        ContentValues values = new ContentValues();
        values.put(field, value);
        // key is a boxed Long, so passing null throws a NullPointerException here.
        updateItemByField(getKeyField(), key.toString(), values);
    }
}
