package com.ixvitro.bqpublic.manager.thread;

import org.apache.log4j.Logger;

public class ReLoginThread extends Thread
{
    private static final Logger logger = Logger.getLogger("");

    private static boolean isRun = false;

    public static boolean isCheck = false;

    private int tryCount;

    private static int add = 0;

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
            ReLoginThread thread = new ReLoginThread();
            thread.start();
        }
        else
        {
            reloginNow();
        }
    }

    @Override
    public void run()
    {
        // Clearing isRun lets the next startThread call start a new thread.
        isRun = false;
        isCheck = false;
    }

    private static void reloginNow()
    {
        add = 4;
    }
}
