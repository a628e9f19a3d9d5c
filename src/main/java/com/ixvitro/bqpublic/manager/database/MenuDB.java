/*
 * Stores the menu bar as rows of the menu table, keyed by sid for removal and updates. The table
 * has no primary key or unique constraint, so addItem never replaces a row with the same sid.
 * Replacing the whole menu therefore needs deleteAllMenu first and then addItem for each button.
 * getMenuList reads the rows back in the order level first, then rank.
 */
package com.ixvitro.bqpublic.manager.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvitro.bqpublic.entity.Menu;

import java.util.ArrayList;

/**
 * The menu bar as last fetched: level-1 buttons and their level-2 ones, keyed by the server's sid.
 */
public class MenuDB extends KeyedDB<Menu>
{
    protected static final String TABLE_NAME = "menu";
    protected static final String SID = "sid";
    protected static final String RANK = "rank";
    protected static final String LEVEL = "level";
    protected static final String PARENT_ID = "parentId";
    protected static final String NAME = "name";
    protected static final String TYPE = "type";
    protected static final String LINK_URL = "linkUrl";

    public static String getCreateSQL()
    {
        // The short and long type names get numeric affinity in SQLite; rows have only the
        // implicit rowid.
        return "create table if not exists " + TABLE_NAME + "(" + SID + " long," + RANK + " short," + LEVEL + " short,"
                + PARENT_ID + " long," + NAME + " varchar," + TYPE + " short," + LINK_URL + " varchar);";
    }

    /**
     * Every menu, level by level, each level in rank order.
     */
    public ArrayList<Menu> getMenuList()
    {
        // Sorts ascending by level, then by rank, so a level-1 button with rank 2 comes before a
        // level-2 button with rank 1.
        Cursor c = sdb.query(TABLE_NAME, null, null, null, null, null, LEVEL + "," + RANK);
        // getResultFromCursor gives a List, which is copied into the ArrayList that callers
        // expect.
        return new ArrayList<Menu>(getResultFromCursor(c));
    }

    public void deleteAllMenu()
    {
        // A null where clause deletes every row.
        sdb.delete(TABLE_NAME, null, null);
    }

    @Override
    public long addItem(Menu menu)
    {
        // Returns the SQLite rowid of the new row, not the menu's sid; -1 means the insert failed.
        return sdb.insert(TABLE_NAME, null, itemToContentValues(menu));
    }

    @Override
    public Menu cursorToItem(Cursor c)
    {
        Menu menu = new Menu();
        menu.sid = c.getLong(c.getColumnIndex(SID));
        menu.rank = c.getShort(c.getColumnIndex(RANK));
        menu.level = c.getShort(c.getColumnIndex(LEVEL));
        menu.parentId = c.getLong(c.getColumnIndex(PARENT_ID));
        menu.name = c.getString(c.getColumnIndex(NAME));
        menu.type = c.getShort(c.getColumnIndex(TYPE));
        menu.linkUrl = c.getString(c.getColumnIndex(LINK_URL));
        return menu;
    }

    @Override
    public ContentValues itemToContentValues(Menu menu)
    {
        ContentValues cv = new ContentValues();
        cv.put(SID, menu.sid);
        cv.put(RANK, menu.rank);
        cv.put(LEVEL, menu.level);
        cv.put(PARENT_ID, menu.parentId);
        cv.put(NAME, menu.name);
        cv.put(TYPE, menu.type);
        cv.put(LINK_URL, menu.linkUrl);
        return cv;
    }

    @Override
    protected String getKeyField()
    {
        // Since sid is not unique in the table, removeItem and updateItem act on every row that
        // holds the same sid.
        return SID;
    }

    @Override
    protected long getKey(Menu menu)
    {
        return menu.sid;
    }

    @Override
    protected String getTableName()
    {
        return TABLE_NAME;
    }
}
