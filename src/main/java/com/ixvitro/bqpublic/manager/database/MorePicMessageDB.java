/*
 * Stores each article of a multi-article message as its own row, all sharing the message's chatId.
 * findMorePicMessageByChatId sorts by the autoincrement _id, which gives insertion order.
 * cursorToItem does not read _id, so the items carry no row id. removeItem and updateItem from
 * ChatDetailDB match on chatId, so they act on all articles of the message at once.
 */
package com.ixvitro.bqpublic.manager.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvitro.bqpublic.entity.MorePicMessage;

import java.util.List;

/**
 * The articles of a message with several, kept in the order they were added: the head first.
 */
public class MorePicMessageDB extends ChatDetailDB<MorePicMessage>
{
    protected static final String TABLE_NAME = "morepicmessage";
    protected static final String ID = "_id";
    protected static final String TITLE = "title";
    protected static final String COVER = "cover";
    protected static final String LINK = "link";

    public static String getCreateSQL()
    {
        return "create table if not exists " + TABLE_NAME + "(" + ID + " integer primary key autoincrement," + CHATID
                + " integer," + TITLE + " varchar," + COVER + " varchar," + LINK + " varchar);";
    }

    public List<MorePicMessage> findMorePicMessageByChatId(long chatId)
    {
        // For example, if the head and two more articles get _id 5, 6 and 7, the list comes back
        // head, second, third, whatever order SQLite stores them in.
        Cursor c = sdb.query(TABLE_NAME, null, CHATID + "=?", new String[] { "" + chatId }, null, null, ID);
        return getResultFromCursor(c);
    }

    @Override
    protected long getChatId(MorePicMessage item)
    {
        return item.chatId;
    }

    @Override
    public MorePicMessage cursorToItem(Cursor c)
    {
        MorePicMessage m = new MorePicMessage();
        // _id is not read, so a loaded item cannot point to its own row.
        m.chatId = c.getLong(c.getColumnIndex(CHATID));
        m.title = c.getString(c.getColumnIndex(TITLE));
        m.cover = c.getString(c.getColumnIndex(COVER));
        m.link = c.getString(c.getColumnIndex(LINK));
        return m;
    }

    @Override
    public ContentValues itemToContentValues(MorePicMessage m)
    {
        ContentValues cv = new ContentValues();
        // _id is not put, so each insert receives the next autoincrement value, which keeps the
        // articles in insertion order.
        cv.put(CHATID, m.chatId);
        cv.put(TITLE, m.title);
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
