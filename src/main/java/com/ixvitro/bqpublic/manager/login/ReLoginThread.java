package com.ixvitro.bqpublic.manager.login;

import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.manager.chat.MessageSyncManager;

import org.apache.log4j.Logger;

import java.io.IOException;

public class ReLoginThread extends Thread
{
    private static final Logger logger = Logger.getLogger("");

    private static boolean isRun = false;

    public static boolean isCheck = false;

    private int tryCount;

    private static int add = 0;

    /** Seconds between tries; reloginNow takes add of them off the next wait. */
    public static final int RETRY_SECONDS = 5;

    public static final int MAX_TRY = 10;

    /**
     * Only one thread is started while isRun is set. A call made while it is set goes to
     * reloginNow instead.
     */
    public static void startThread()
    {

        if (!isRun)
        {
            isRun = true;
            logger.info("start relogin thread...");
            new ReLoginThread().start();
        }
        else
        {
            reloginNow();
        }
    }

    /**
     * Logs in again with the session's account, a try every RETRY_SECONDS, until it is online or
     * MAX_TRY tries have failed. After a relogin the messages missed meanwhile are synced.
     */
    @Override
    public void run()
    {
        isCheck = true;
        try
        {
            while (tryCount < MAX_TRY && !GlobalData.isOnline() && GlobalData.USERNAME != null)
            {
                int wait = Math.max(0, RETRY_SECONDS - add);
                add = 0;
                Thread.sleep(wait * 1000L);
                tryCount++;
                if (SuperLoginThread.login(GlobalData.USERNAME, GlobalData.PASSWORD) == SMessageLoginAck.STATE_OK)
                {
                    new MessageSyncManager().sendSyncMsgListRequest();
                }
            }
        }
        catch (InterruptedException e)
        {
            logger.info("relogin interrupted");
        }
        catch (IOException e)
        {
            logger.warn("sync after relogin failed: " + e);
        }
        finally
        {
            // Clearing isRun lets the next startThread call start a new thread.
            isRun = false;
            isCheck = false;
        }
    }

    private static void reloginNow()
    {
        add = 4;
    }
}
