package com.ixvitro.bqpublic.manager;

import com.ixvitro.bqpublic.manager.chat.ChatMessageManager;

/**
 * A picture or voice message fetched from the server (0x4d), in the layout of a received chat.
 */
public class GetPicAudioManager
{
    public void execute(byte[] data)
    {
        new ChatMessageManager().execute(data, (short) 0, false);
    }
}
