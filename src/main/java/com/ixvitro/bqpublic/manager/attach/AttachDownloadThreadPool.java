/*
 * Runs file transfers on a pool of THREAD_COUNT daemon threads and tracks them in two collections
 * guarded by the tasks monitor: tasks, every task from submit until it is removed, cancelled or
 * cleared, and running, those whose runner is executing now. Each run opens the streams, then
 * receives or sends by isRecv; an IOException or RuntimeException is logged and a retry is
 * scheduled through sleep. submit is the only place that adds to tasks, so it holds at most one
 * task per file id and class.
 */
package com.ixvitro.bqpublic.manager.attach;

import com.ixvitro.bqpublic.entity.FileTranslation;

import org.apache.log4j.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs file transfers on a few threads. A task stays known from its start until it is removed:
 * while it runs its rate is its progress in percent, while it sleeps or is stopped the negative
 * of that. A sleeping task runs again after SLEEP_MS; a stopped one when it is asked for again.
 */
public class AttachDownloadThreadPool
{
    private static final Logger logger = Logger.getLogger(AttachDownloadThreadPool.class);

    /**
     * Also the most transfers that run at once; further runners wait in the executor's queue.
     */
    public static final int THREAD_COUNT = 3;

    public static final long SLEEP_MS = 10000;

    private final List<AbsFileMsg> tasks = new ArrayList<AbsFileMsg>();

    /**
     * A subset of tasks: submit uses it to tell a transfer in progress from an idle one, and
     * rateOf to choose the sign.
     */
    private final Set<AbsFileMsg> running = new HashSet<AbsFileMsg>();

    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(THREAD_COUNT, new ThreadFactory()
    {
        public Thread newThread(Runnable r)
        {
            Thread t = new Thread(r, "file-transfer");
            // Daemon threads do not keep the process alive at exit.
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * The direction comes from msg.isRecv in the runner, so receive and send do the same.
     */
    public void receive(AbsFileMsg msg)
    {
        submit(msg);
    }

    public void send(AbsFileMsg msg)
    {
        submit(msg);
    }

    /**
     * A transfer of a file already known is not started twice: a running one is kept, and an
     * idle one is replaced by msg, which goes on from its rate.
     */
    private void submit(AbsFileMsg msg)
    {
        synchronized (tasks)
        {
            // Matching is by file id and exact class, so tasks of different classes for the same
            // file are kept side by side.
            AbsFileMsg known = find(msg.ft.id, msg.getClass());
            if (known != null)
            {
                if (running.contains(known))
                {
                    return;
                }
                // The replacement resumes where the old task stopped: with rate 4096, a send skips
                // the first 4096 bytes of the file and a receive reads only the bytes beyond them.
                msg.rate = known.rate;
                tasks.remove(known);
            }
            tasks.add(msg);
        }
        // Outside the lock so a queue wait never holds tasks; the runner checks again that msg is
        // still known.
        executor.execute(runner(msg));
    }

    private AbsFileMsg find(long ftId, Class<?> kind)
    {
        for (AbsFileMsg task : tasks)
        {
            if (task.ft.id == ftId && task.getClass() == kind)
            {
                return task;
            }
        }
        return null;
    }

    private Runnable runner(final AbsFileMsg msg)
    {
        return new Runnable()
        {
            public void run()
            {
                synchronized (tasks)
                {
                    // A runner queued or scheduled earlier may find its task cancelled, replaced
                    // by a newer submit, or stopped; it then does nothing, and a stopped task
                    // stays idle until submitted again.
                    if (!tasks.contains(msg) || msg.isStop)
                    {
                        return;
                    }
                    // Marked under the same lock as the check, so a concurrent submit for the same
                    // file and class sees it as running and is dropped.
                    running.add(msg);
                }
                try
                {
                    // Must come first: the send and receive loops use the streams it opens.
                    msg.initStream();
                    if (msg.isRecv)
                    {
                        msg.recvFile();
                    }
                    else
                    {
                        msg.doBeforeSend();
                        msg.sendFile();
                    }
                }
                catch (IOException e)
                {
                    logger.warn("transfer failed: " + e);
                    // Both kinds of failure retry after SLEEP_MS from the rate reached so far, for
                    // as long as the task stays known and is not stopped.
                    sleep(msg);
                }
                catch (RuntimeException e)
                {
                    logger.error("transfer failed", e);
                    sleep(msg);
                }
                finally
                {
                    synchronized (tasks)
                    {
                        // Cleared in finally so a finished or failed task counts as idle: rateOf
                        // then gives it a negative sign and submit may replace it.
                        running.remove(msg);
                    }
                }
            }
        };
    }

    /**
     * Only forgets the task; a running transfer is not stopped, and a pending runner returns when
     * it fires.
     */
    public void remove(AbsFileMsg msg)
    {
        synchronized (tasks)
        {
            tasks.remove(msg);
        }
    }

    /**
     * The task waits SLEEP_MS and runs again, unless it was removed or stopped meanwhile.
     */
    public void sleep(AbsFileMsg msg)
    {
        msg.lastSleepTime = System.currentTimeMillis();
        msg.sleepTime = SLEEP_MS;
        synchronized (tasks)
        {
            // A task removed meanwhile is not rescheduled; a stopped one is, but its runner
            // returns at once.
            if (!tasks.contains(msg))
            {
                return;
            }
        }
        executor.schedule(runner(msg), SLEEP_MS, TimeUnit.MILLISECONDS);
    }

    public void cancel(FileTranslation ft)
    {
        synchronized (tasks)
        {
            // Iterates a copy, since removing from tasks inside a for-each over it would throw
            // ConcurrentModificationException.
            for (AbsFileMsg task : new ArrayList<AbsFileMsg>(tasks))
            {
                if (task.ft.id == ft.id)
                {
                    // isStop makes a running loop return false before its next write and a pending
                    // runner skip the task.
                    task.isStop = true;
                    tasks.remove(task);
                }
            }
        }
    }

    /**
     * Pauses the transfers of a file; they stay known with their rate.
     */
    public void stop(long ftId)
    {
        synchronized (tasks)
        {
            for (AbsFileMsg task : tasks)
            {
                if (task.ft.id == ftId)
                {
                    task.isStop = true;
                }
            }
        }
    }

    public boolean isPicInDowning(long ftId, long fileId)
    {
        synchronized (tasks)
        {
            for (AbsFileMsg task : tasks)
            {
                // True for any known task with both ids, whether running, sleeping, stopped, or
                // finished but not yet removed.
                if (task.ft.id == ftId && task.ft.fileid == fileId)
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The progress of the file's transfer, other than a thumbnail; 0 with none.
     */
    public int getRate(long ftId)
    {
        return rateOf(ftId, false);
    }

    public int getSmallPicRate(long ftId)
    {
        return rateOf(ftId, true);
    }

    private int rateOf(long ftId, boolean smallPic)
    {
        synchronized (tasks)
        {
            for (AbsFileMsg task : tasks)
            {
                if (task.ft.id == ftId && (task instanceof SmallPicFileMsg) == smallPic)
                {
                    int percent = task.getPercent();
                    // With ft.size 200 and rate 50 the percent is 25: 25 while running and not
                    // stopped, -25 while sleeping, stopped or finished; at 0 percent both signs
                    // read 0.
                    return running.contains(task) && !task.isStop ? percent : -percent;
                }
            }
        }
        return 0;
    }

    public void removeFileMsgByBasechatId(long basechatId)
    {
        synchronized (tasks)
        {
            for (AbsFileMsg task : new ArrayList<AbsFileMsg>(tasks))
            {
                if (task.ft.baseChatId == basechatId)
                {
                    task.isStop = true;
                    tasks.remove(task);
                }
            }
        }
    }

    public void stopAllTask()
    {
        synchronized (tasks)
        {
            for (AbsFileMsg task : tasks)
            {
                // Sets isStop without removing, so each task stays known with its rate and a new
                // submit for the same file and class resumes it.
                task.isStop = true;
            }
        }
    }

    public void clearTasks()
    {
        synchronized (tasks)
        {
            // Forgets all tasks without setting isStop: a transfer already running goes on, while
            // queued or scheduled runners find their task gone and return.
            tasks.clear();
        }
    }
}
