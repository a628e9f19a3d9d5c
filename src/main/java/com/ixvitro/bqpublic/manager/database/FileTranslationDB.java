/*
 * Maps FileTranslation objects to rows of the filetranslation table and back, keyed by the
 * autoincrement id column, so the removeItem and updateItem calls inherited from KeyedDB act on
 * ft.id. Lookups and deletions by chatId go through the field helpers of AbstractDB instead.
 * addItem writes the new row id back into the FileTranslation, which later calls such as
 * updateFileTranslation and setIsDownById need in order to reach that row. The three flags are
 * stored as integers and read back as true only when the stored value is 1.
 */
package com.ixvitro.bqpublic.manager.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvitro.bqpublic.entity.FileTranslation;

import java.util.List;

/**
 * The files of the user's messages, keyed by id; chatId is the singlechat row they belong to.
 */
public class FileTranslationDB extends KeyedDB<FileTranslation>
{
    protected static final String TABLE_NAME = "filetranslation";
    protected static final String ID = "id";
    protected static final String NAME = "name";
    protected static final String FILE_PATH = "filePath";
    protected static final String TYPE = "type";
    protected static final String SIZE = "size";
    protected static final String CHATID = "chatId";
    protected static final String FILEID = "fileid";
    protected static final String BASE_CHATID = "baseChatId";
    protected static final String FILELEN = "filelen";
    protected static final String IS_READ = "isread";
    protected static final String IS_ON_SERVER = "isOnServer";
    /**
     * The string is the column name in the created table; because the table is created only if it
     * does not exist, changing this string would not rename the column in a table that already
     * exists.
     */
    protected static final String IS_DOWNLOADED = "isDonwloaded";
    protected static final String THUMB_FILE_PATH = "thumbFilePath";

    public static String getCreateSQL()
    {
        // SQLite accepts long and varchar as type names: the long columns get numeric affinity and
        // the varchar ones text affinity.
        return "create table if not exists " + TABLE_NAME + "(" + ID + " integer primary key autoincrement," + NAME
                + " varchar," + FILE_PATH + " varchar," + TYPE + " varchar," + SIZE + " long," + CHATID + " integer,"
                + FILEID + " long," + BASE_CHATID + " integer," + FILELEN + " long," + IS_READ + " integer,"
                + IS_ON_SERVER + " integer," + IS_DOWNLOADED + " integer," + THUMB_FILE_PATH + " varchar);";
    }

    /**
     * Returns the first item getItemsByField gives for that chatId, or null when no row has it;
     * any further rows with the same chatId are ignored.
     */
    public FileTranslation findFileTranslationByChatId(long chatId)
    {
        List<FileTranslation> items = getItemsByField(CHATID, "" + chatId);
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * Sets the new row's id into ft.
     */
    public long insert(FileTranslation ft)
    {
        return addItem(ft);
    }

    /**
     * Deletes every row with that chatId, not only the one that findFileTranslationByChatId
     * returns.
     */
    public void deleteFileTranslationByChatId(long chatId)
    {
        removeItemsByField(CHATID, "" + chatId);
    }

    public void updateFileTranslation(FileTranslation ft)
    {
        // KeyedDB matches on the id column, so ft.id must be the row id that addItem set or that
        // cursorToItem read.
        updateItem(ft);
    }

    public void setIsDownById(long id, boolean isDownloaded)
    {
        // The flag is written as the text "1" or "0"; the column has integer affinity, so SQLite
        // stores the integer, which cursorToItem then tests against 1.
        updateItemField(id, IS_DOWNLOADED, isDownloaded ? "1" : "0");
    }

    public void setIsOnServerById(long id, boolean isOnServer)
    {
        updateItemField(id, IS_ON_SERVER, isOnServer ? "1" : "0");
    }

    @Override
    public long addItem(FileTranslation ft)
    {
        // SQLiteDatabase.insert returns -1 on failure, so ft.id becomes -1 in that case.
        ft.id = sdb.insert(TABLE_NAME, null, itemToContentValues(ft));
        return ft.id;
    }

    @Override
    public FileTranslation cursorToItem(Cursor c)
    {
        FileTranslation ft = new FileTranslation();
        ft.id = c.getLong(c.getColumnIndex(ID));
        ft.name = c.getString(c.getColumnIndex(NAME));
        ft.filePath = c.getString(c.getColumnIndex(FILE_PATH));
        ft.type = c.getString(c.getColumnIndex(TYPE));
        ft.size = c.getLong(c.getColumnIndex(SIZE));
        ft.chatId = c.getLong(c.getColumnIndex(CHATID));
        ft.fileid = c.getLong(c.getColumnIndex(FILEID));
        ft.baseChatId = c.getLong(c.getColumnIndex(BASE_CHATID));
        ft.filelen = c.getLong(c.getColumnIndex(FILELEN));
        // Any stored value other than 1 reads back as false.
        ft.isread = c.getInt(c.getColumnIndex(IS_READ)) == 1;
        ft.isOnServer = c.getInt(c.getColumnIndex(IS_ON_SERVER)) == 1;
        ft.isDownloaded = c.getInt(c.getColumnIndex(IS_DOWNLOADED)) == 1;
        ft.thumbFilePath = c.getString(c.getColumnIndex(THUMB_FILE_PATH));
        return ft;
    }

    @Override
    public ContentValues itemToContentValues(FileTranslation ft)
    {
        // ID is not put, so an insert lets the autoincrement pick the id, and updateItem leaves
        // the row's id unchanged.
        ContentValues cv = new ContentValues();
        cv.put(NAME, ft.name);
        cv.put(FILE_PATH, ft.filePath);
        cv.put(TYPE, ft.type);
        cv.put(SIZE, ft.size);
        cv.put(CHATID, ft.chatId);
        cv.put(FILEID, ft.fileid);
        cv.put(BASE_CHATID, ft.baseChatId);
        cv.put(FILELEN, ft.filelen);
        // A boolean in ContentValues is bound as 1 or 0, which matches the ==1 test in
        // cursorToItem.
        cv.put(IS_READ, ft.isread);
        cv.put(IS_ON_SERVER, ft.isOnServer);
        cv.put(IS_DOWNLOADED, ft.isDownloaded);
        cv.put(THUMB_FILE_PATH, ft.thumbFilePath);
        return cv;
    }

    @Override
    protected String getKeyField()
    {
        // removeItem, updateItem and updateItemField all match rows on this column.
        return ID;
    }

    @Override
    protected long getKey(FileTranslation ft)
    {
        return ft.id;
    }

    @Override
    protected String getTableName()
    {
        return TABLE_NAME;
    }
}
