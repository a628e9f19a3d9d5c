package com.ixvitro.bqpublic.activity.iupdate;

import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.SingleChat;

import java.util.List;

/**
 * Hears of stored messages; called on the thread that stored them.
 */
public interface IMsgNotice
{
    /**
     * New chats, oldest first; isSend for the user's own.
     */
    public void noticeChat(List<Chat> chats, boolean isSend);

    public void noticeSingleChat(List<SingleChat> singleChats, boolean isSend, boolean isRead);

    /**
     * A sent message was acknowledged (isSuccess) or failed.
     */
    public void noticeMsgSendState(Chat chat, SingleChat sc, boolean isSuccess);
}
