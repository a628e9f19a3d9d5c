/*
 * Stores an image message's link and size in the imagemessage table, tied to its chat through the
 * chatId column of ChatDetailDB. Each row also gets its own autoincrement _id, which addItem
 * copies into the message and cursorToItem reads back. Lookup, removal and updates still match on
 * chatId, so they act on the rows of a whole chat rather than on one _id.
 */
package com.ixvitro.bqpublic.manager.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvitro.bqpublic.entity.ImageMessage;

public class ImageMessageDB extends ChatDetailDB<ImageMessage>
{
    protected static final String TABLE_NAME = "imagemessage";
    protected static final String ID = "_id";
    protected static final String LINK = "link";
    protected static final String SIZE = "size";

    public static String getCreateSQL()
    {
        return "create table if not exists " + TABLE_NAME + "(" + ID + " integer primary key autoincrement," + CHATID
                + " integer," + LINK + " varchar," + SIZE + " long);";
    }

    public ImageMessage findImageMessageByChatId(long chatId)
    {
        // Returns the first row with that chatId, or null when there is none.
        return findByChatId(chatId);
    }

    /**
     * Sets the new row's id into the message.
     */
    @Override
    public long addItem(ImageMessage m)
    {
        // super.addItem returns the rowid from sdb.insert, which equals _id, or -1 when the insert
        // fails.
        m.id = super.addItem(m);
        return m.id;
    }

    @Override
    protected long getChatId(ImageMessage item)
    {
        return item.chatId;
    }

    @Override
    public ImageMessage cursorToItem(Cursor c)
    {
        ImageMessage m = new ImageMessage();
        m.id = c.getLong(c.getColumnIndex(ID));
        m.chatId = c.getLong(c.getColumnIndex(CHATID));
        m.link = c.getString(c.getColumnIndex(LINK));
        m.size = c.getLong(c.getColumnIndex(SIZE));
        return m;
    }

    @Override
    public ContentValues itemToContentValues(ImageMessage m)
    {
        ContentValues cv = new ContentValues();
        // _id is not put, so the autoincrement assigns it and updates leave it unchanged.
        cv.put(CHATID, m.chatId);
        cv.put(LINK, m.link);
        cv.put(SIZE, m.size);
        return cv;
    }

    @Override
    protected String getTableName()
    {
        return TABLE_NAME;
    }
}
