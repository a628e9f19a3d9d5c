package com.ixvitro.bqpublic.activity.iupdate;

import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.webapi.data.ErrorData;

/**
 * Hears of a message fetched from the web API: the home message or a menu's.
 */
public interface IWebMsgNotice
{
    public void getChatMessage(Chat chat);

    public void getMessageError(ErrorData errorData);
}
