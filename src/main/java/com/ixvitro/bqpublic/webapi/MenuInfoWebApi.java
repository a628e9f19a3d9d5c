package com.ixvitro.bqpublic.webapi;

/**
 * The message of a content menu, by the menu's sid: a chat as JSON.
 */
public class MenuInfoWebApi extends HomePageInfoWebApi
{
    public MenuInfoWebApi()
    {
        super("app!getMenuInfo.do");
    }

    public void setMenuId(long menuId)
    {
        setParam("menuid", String.valueOf(menuId));
    }
}
