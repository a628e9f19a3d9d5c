/*
 * Stores a voice message's link, local path, size, duration and two integer flags in the
 * voicemessage table, keyed by chatId through ChatDetailDB. The flags are kept as the ints in
 * VoiceMessage, with no boolean conversion, so they read back exactly as they were written.
 * Lookup, removal and updates all match on chatId.
 */
package com.ixvitro.bqpublic.manager.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvitro.bqpublic.entity.VoiceMessage;

public class VoiceMessageDB extends ChatDetailDB<VoiceMessage>
{
    protected static final String TABLE_NAME = "voicemessage";
    protected static final String LINK = "link";
    protected static final String PATH = "path";
    protected static final String SIZE = "size";
    protected static final String DURATION = "duration";
    protected static final String IS_ON_SERVER = "isOnServer";
    protected static final String IS_READ = "isRead";

    public static String getCreateSQL()
    {
        // There is no id column or unique constraint; chatId is the only way to reach a row.
        return "create table if not exists " + TABLE_NAME + "(" + CHATID + " integer," + LINK + " varchar," + PATH
                + " varchar," + SIZE + " long," + DURATION + " long," + IS_ON_SERVER + " integer," + IS_READ
                + " integer);";
    }

    public VoiceMessage findVoiceMessageByChatId(long chatId)
    {
        // Returns the first row for that chatId, or null when there is none.
        return findByChatId(chatId);
    }

    @Override
    protected long getChatId(VoiceMessage item)
    {
        return item.chatId;
    }

    @Override
    public VoiceMessage cursorToItem(Cursor c)
    {
        VoiceMessage m = new VoiceMessage();
        m.chatId = c.getLong(c.getColumnIndex(CHATID));
        m.link = c.getString(c.getColumnIndex(LINK));
        m.path = c.getString(c.getColumnIndex(PATH));
        m.size = c.getLong(c.getColumnIndex(SIZE));
        m.duration = c.getLong(c.getColumnIndex(DURATION));
        // These are raw ints, so callers decide what each value means; a value other than 0 or 1
        // comes back unchanged.
        m.isOnServer = c.getInt(c.getColumnIndex(IS_ON_SERVER));
        m.isRead = c.getInt(c.getColumnIndex(IS_READ));
        return m;
    }

    @Override
    public ContentValues itemToContentValues(VoiceMessage m)
    {
        ContentValues cv = new ContentValues();
        cv.put(CHATID, m.chatId);
        cv.put(LINK, m.link);
        cv.put(PATH, m.path);
        cv.put(SIZE, m.size);
        cv.put(DURATION, m.duration);
        // Stored as given: whatever int the message holds is written.
        cv.put(IS_ON_SERVER, m.isOnServer);
        cv.put(IS_READ, m.isRead);
        return cv;
    }

    @Override
    protected String getTableName()
    {
        return TABLE_NAME;
    }
}
