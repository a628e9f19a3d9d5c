package com.ixvitro.bqpublic.server.data.chat;

import com.ixvitro.bqpublic.qs.data.BaseChatMessage;

/**
 * A chat message to the public account, in the layout of SendBroadcastMessage.
 */
public class SendChatMessage extends SendBroadcastMessage
{
    public SendChatMessage(BaseChatMessage chatMessage)
    {
        super(chatMessage);
    }
}
