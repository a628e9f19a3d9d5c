package com.ixvitro.bqpublic.manager.chat;

/**
 * A message that has been read, by its server id.
 */
public class ReadStateItemData
{
    public long sid;

    public ReadStateItemData(long sid)
    {
        this.sid = sid;
    }
}
