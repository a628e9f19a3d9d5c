package com.ixvitro.bqpublic.entity;

import java.util.ArrayList;

/**
 * A button of the public menu bar; a level-1 button may hold level-2 ones.
 */
public class Menu
{
    /** The server's id. */
    public long sid;

    public short rank;

    /** 1 for the bar, 2 for a sub-menu. */
    public short level;

    /** The parent's sid. */
    public long parentId;

    public String name;

    /** 1 opens linkUrl; 0 fetches the menu's message by sid. */
    public short type;

    public String linkUrl;

    public ArrayList<Menu> subMenus;

    public void addSubMenu(Menu menu)
    {
        if (subMenus == null)
        {
            subMenus = new ArrayList<Menu>();
        }
        subMenus.add(menu);
    }

    @Override
    public String toString()
    {
        return "Menu [sid=" + sid + ", rank=" + rank + ", level=" + level + ", parentId=" + parentId + ", name=" + name
                + ", type=" + type + ", linkUrl=" + linkUrl + ", subMenus=" + subMenus + "]";
    }
}
