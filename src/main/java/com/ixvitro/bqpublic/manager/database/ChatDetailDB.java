package com.ixvitro.bqpublic.manager.database;

import java.util.List;

/**
 * A table that holds the detail of chat rows, keyed by the chat's id in chatId.
 */
public abstract class ChatDetailDB<T> extends KeyedDB<T>
{
    protected static final String CHATID = "chatId";

    protected abstract long getChatId(T item);

    @Override
    protected String getKeyField()
    {
        return CHATID;
    }

    @Override
    protected long getKey(T item)
    {
        return getChatId(item);
    }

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
}
