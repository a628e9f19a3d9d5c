package com.ixvitro.bqpublic.manager.database;

import android.content.ContentValues;

import java.util.List;

/**
 * A table that holds the detail of chat rows, keyed by the chat's id in chatId.
 */
public abstract class ChatDetailDB<T> extends AbstractDB<T>
{
    protected static final String CHATID = "chatId";

    protected abstract long getChatId(T item);

    @Override
    public long addItem(T item)
    {
        return sdb.insert(getTableName(), null, itemToContentValues(item));
    }

    /**
     * The first detail of a chat, or null.
     */
    protected T findByChatId(long chatId)
    {
        List<T> items = getItemsByField(CHATID, "" + chatId);
        return items.isEmpty() ? null : items.get(0);
    }

    @Override
    public void removeItem(T item)
    {
        removeItemsByField(CHATID, "" + getChatId(item));
    }

    @Override
    public void updateItem(T item)
    {
        updateItemByField(CHATID, "" + getChatId(item), itemToContentValues(item));
    }

    @Override
    public void updateItemField(Long chatId, String field, String value)
    {
        ContentValues values = new ContentValues();
        values.put(field, value);
        updateItemByField(CHATID, chatId.toString(), values);
    }
}
