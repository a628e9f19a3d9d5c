package com.ixvitro.bqpublic.activity.iupdate;

import com.ixvitro.bqpublic.entity.Menu;
import com.ixvitro.bqpublic.webapi.data.ErrorData;

import java.util.ArrayList;

/**
 * Hears of a fetch of the menu bar.
 */
public interface IMenuUpdateNotice
{
    public void updateMenuSucc(ArrayList<Menu> menus);

    public void updateMenuFail(ErrorData errorData);
}
