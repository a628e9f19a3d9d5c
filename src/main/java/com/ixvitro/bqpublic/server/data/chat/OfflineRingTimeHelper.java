package com.ixvitro.bqpublic.server.data.chat;

import com.ixvitro.bqpublic.activity.chat.NewMsgNoticer;

/**
 * While offline messages come in, they are counted instead of noticed one by one; end notices
 * them once.
 */
public class OfflineRingTimeHelper
{
    private static OfflineRingTimeHelper instance;

    private int count;

    public static synchronized OfflineRingTimeHelper getInstance()
    {
        if (instance == null)
        {
            instance = new OfflineRingTimeHelper();
        }
        return instance;
    }

    /**
     * An offline message came in.
     */
    public synchronized void add()
    {
        count++;
    }

    /**
     * The offline messages have all come.
     */
    public synchronized void end()
    {
        if (count > 0)
        {
            NewMsgNoticer.getInstance().notice(count);
        }
        count = 0;
    }
}
