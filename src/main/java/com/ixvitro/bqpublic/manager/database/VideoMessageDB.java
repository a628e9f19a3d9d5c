/*
 * Stores a video message's name, description, picture link, video link and duration in the
 * videomessage table, tied to its chat through chatId. The table has no id column of its own, so
 * lookup, removal and updates work through chatId in ChatDetailDB. addItem returns the SQLite
 * rowid of the new row, or -1 when the insert fails.
 */
package com.ixvitro.bqpublic.manager.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvitro.bqpublic.entity.VideoMessage;

public class VideoMessageDB extends ChatDetailDB<VideoMessage>
{
    protected static final String TABLE_NAME = "videomessage";
    protected static final String NAME = "name";
    protected static final String DESCRIPTION = "description";
    protected static final String PIC_LINK = "picLink";
    protected static final String VIDEO_LINK = "videoLink";
    protected static final String DURATION = "duration";

    public static String getCreateSQL()
    {
        // duration has numeric affinity; there is no primary key, so rows have only the implicit
        // rowid.
        return "create table if not exists " + TABLE_NAME + "(" + CHATID + " integer," + NAME + " varchar,"
                + DESCRIPTION + " varchar," + PIC_LINK + " varchar," + VIDEO_LINK + " varchar," + DURATION + " long);";
    }

    public VideoMessage findVideoMessageByChatId(long chatId)
    {
        // Returns the first row with that chatId, or null when none exists.
        return findByChatId(chatId);
    }

    @Override
    protected long getChatId(VideoMessage item)
    {
        return item.chatId;
    }

    @Override
    public VideoMessage cursorToItem(Cursor c)
    {
        VideoMessage m = new VideoMessage();
        // Every column is read by name, so the order of columns in the create SQL does not matter
        // here.
        m.chatId = c.getLong(c.getColumnIndex(CHATID));
        m.name = c.getString(c.getColumnIndex(NAME));
        m.description = c.getString(c.getColumnIndex(DESCRIPTION));
        m.picLink = c.getString(c.getColumnIndex(PIC_LINK));
        m.videoLink = c.getString(c.getColumnIndex(VIDEO_LINK));
        m.duration = c.getLong(c.getColumnIndex(DURATION));
        return m;
    }

    @Override
    public ContentValues itemToContentValues(VideoMessage m)
    {
        ContentValues cv = new ContentValues();
        // The item is written whole, so updateItem overwrites every column of the matching rows.
        cv.put(CHATID, m.chatId);
        cv.put(NAME, m.name);
        cv.put(DESCRIPTION, m.description);
        cv.put(PIC_LINK, m.picLink);
        cv.put(VIDEO_LINK, m.videoLink);
        cv.put(DURATION, m.duration);
        return cv;
    }

    @Override
    protected String getTableName()
    {
        return TABLE_NAME;
    }
}
