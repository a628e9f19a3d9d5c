/*
 * Stores a single-article message's title, summary, cover and link in the singlepicmessage table,
 * one row per chatId. The table has no id column of its own. Lookup, removal and updates all go
 * through chatId in ChatDetailDB, and the inherited addItem returns the SQLite rowid.
 */
package com.ixvitro.bqpublic.manager.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvitro.bqpublic.entity.SinglePicMessage;

public class SinglePicMessageDB extends ChatDetailDB<SinglePicMessage>
{
    protected static final String TABLE_NAME = "singlepicmessage";
    protected static final String TITLE = "title";
    protected static final String SUMMARY = "summary";
    protected static final String COVER = "cover";
    protected static final String LINK = "link";

    public static String getCreateSQL()
    {
        // Without a primary key or unique constraint, nothing stops two rows having the same
        // chatId; lookups then return only the first one.
        return "create table if not exists " + TABLE_NAME + "(" + CHATID + " integer," + TITLE + " varchar," + SUMMARY
                + " varchar," + COVER + " varchar," + LINK + " varchar);";
    }

    public SinglePicMessage findSinglePicMessageByChatId(long chatId)
    {
        // Returns null when no row holds that chatId.
        return findByChatId(chatId);
    }

    @Override
    protected long getChatId(SinglePicMessage item)
    {
        return item.chatId;
    }

    @Override
    public SinglePicMessage cursorToItem(Cursor c)
    {
        SinglePicMessage m = new SinglePicMessage();
        m.chatId = c.getLong(c.getColumnIndex(CHATID));
        m.title = c.getString(c.getColumnIndex(TITLE));
        m.summary = c.getString(c.getColumnIndex(SUMMARY));
        m.cover = c.getString(c.getColumnIndex(COVER));
        m.link = c.getString(c.getColumnIndex(LINK));
        return m;
    }

    @Override
    public ContentValues itemToContentValues(SinglePicMessage m)
    {
        ContentValues cv = new ContentValues();
        // chatId is the only link back to the chat, so it must be set before the message is
        // inserted.
        cv.put(CHATID, m.chatId);
        cv.put(TITLE, m.title);
        cv.put(SUMMARY, m.summary);
        cv.put(COVER, m.cover);
        cv.put(LINK, m.link);
        return cv;
    }

    @Override
    protected String getTableName()
    {
        return TABLE_NAME;
    }
}
