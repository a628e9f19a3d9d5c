package com.ixvitro.bqpublic.manager.attach;

import com.ixvitro.bqpublic.entity.FileTranslation;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One file transfer, run by AttachDownloadThreadPool: it opens its streams in initStream, then
 * sends or receives from byte rate on, reporting progress, until done or stopped.
 */
public abstract class AbsFileMsg
{
    private static final int BUFFER_SIZE = 8192;

    protected FileTranslation ft;

    protected long senderId;

    protected String recvIds;

    /** How many receivers recvIds names. */
    protected long toCount;

    /** Bytes already transferred: where the transfer goes on. */
    protected long rate;

    /** The last progress reported, in percent. */
    protected int realRate;

    protected DataInputStream is;

    protected OutputStream os;

    protected volatile boolean isStop;

    protected long startTime;

    protected long sleepTime;

    protected long lastSleepTime;

    protected boolean isRecv;

    /**
     * A receive.
     */
    public AbsFileMsg(FileTranslation ft, long senderId)
    {
        this.ft = ft;
        this.senderId = senderId;
        this.isRecv = true;
        this.startTime = System.currentTimeMillis();
    }

    /**
     * A send to the comma-separated ids in recvIds.
     */
    public AbsFileMsg(FileTranslation ft, long senderId, String recvIds)
    {
        this.ft = ft;
        this.senderId = senderId;
        this.recvIds = recvIds;
        this.toCount = recvIds == null || recvIds.length() == 0 ? 0 : recvIds.split(",").length;
        this.startTime = System.currentTimeMillis();
    }

    public abstract void sendFile();

    public abstract void recvFile() throws IOException;

    public abstract void initStream() throws IOException;

    /**
     * Runs before sendFile.
     */
    protected void doBeforeSend()
    {
    }

    public boolean isSmallPic()
    {
        return false;
    }

    /**
     * Sends in from byte rate to its end; false when stopped first.
     */
    protected boolean sendSocketData(InputStream in) throws IOException
    {
        long skipped = 0;
        while (skipped < rate)
        {
            long n = in.skip(rate - skipped);
            if (n <= 0)
            {
                throw new IOException("file shorter than " + rate);
            }
            skipped += n;
        }
        byte[] buf = new byte[BUFFER_SIZE];
        int len;
        while ((len = in.read(buf)) > 0)
        {
            if (isStop)
            {
                return false;
            }
            os.write(buf, 0, len);
            rate += len;
            reportProgress(ft.size);
        }
        os.flush();
        return true;
    }

    /**
     * Receives totalSize - rate bytes into out; false when stopped first.
     */
    protected boolean writeSocketData(OutputStream out, long totalSize) throws IOException
    {
        byte[] buf = new byte[BUFFER_SIZE];
        while (rate < totalSize)
        {
            if (isStop)
            {
                return false;
            }
            int len = is.read(buf, 0, (int) Math.min(buf.length, totalSize - rate));
            if (len < 0)
            {
                throw new IOException("closed after " + rate + " of " + totalSize + " bytes");
            }
            out.write(buf, 0, len);
            rate += len;
            reportProgress(totalSize);
        }
        out.flush();
        return true;
    }

    /**
     * The progress in percent, 0 for an empty file.
     */
    int getPercent()
    {
        return ft.size <= 0 ? 0 : (int) (rate * 100 / ft.size);
    }

    private void reportProgress(long total)
    {
        int percent = total <= 0 ? 100 : (int) (rate * 100 / total);
        if (percent != realRate)
        {
            realRate = percent;
            AttachRecvManage.getAttachInstance().noticeUpdateProgress(ft.id, percent, Integer.parseInt(ft.type), !isRecv,
                    isSmallPic());
        }
    }
}
