/*
 * Stores a text message's content in the textmessage table, one row per chatId. The inherited
 * ChatDetailDB code finds, removes and updates the row through that chatId.
 */
package com.ixvitro.bqpublic.manager.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvitro.bqpublic.entity.TextMessage;

public class TextMessageDB extends ChatDetailDB<TextMessage>
{
    protected static final String TABLE_NAME = "textmessage";
    protected static final String CONTENT = "content";

    public static String getCreateSQL()
    {
        // There is no primary key, so chatId is not unique here.
        return "create table if not exists " + TABLE_NAME + "(" + CHATID + " integer," + CONTENT + " varchar);";
    }

    public TextMessage findTextMessageByChatId(long chatId)
    {
        // Returns the first row for that chatId, or null when there is none.
        return findByChatId(chatId);
    }

    @Override
    protected long getChatId(TextMessage item)
    {
        return item.chatId;
    }

    @Override
    public TextMessage cursorToItem(Cursor c)
    {
        TextMessage m = new TextMessage();
        m.chatId = c.getLong(c.getColumnIndex(CHATID));
        m.content = c.getString(c.getColumnIndex(CONTENT));
        return m;
    }

    @Override
    public ContentValues itemToContentValues(TextMessage m)
    {
        ContentValues cv = new ContentValues();
        // The chatId written here is the key that later lookups and updates match on.
        cv.put(CHATID, m.chatId);
        cv.put(CONTENT, m.content);
        return cv;
    }

    @Override
    protected String getTableName()
    {
        return TABLE_NAME;
    }
}
