package com.ixvitro.bqpublic.manager;

import com.ixvitro.bqpublic.manager.chat.ChatMessageManager;

/**
 * A message that came while the user was offline (20), in the layout of a received chat.
 */
public class GetOfflineMessageManager
{
    public void execute(byte[] data)
    {
        new ChatMessageManager().execute(data, (short) 0, true);
    }
}
