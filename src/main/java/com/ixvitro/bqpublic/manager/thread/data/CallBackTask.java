/*
 * Pairs a sent message's sequence number and command with the callback to run once its outcome is
 * known, optionally with a transaction id.
 */
package com.ixvitro.bqpublic.manager.thread.data;

import com.ixvitro.bqpublic.manager.thread.data.IMessageCallBack;

public class CallBackTask
{
    private long mSeq;

    private int mCmd;

    private IMessageCallBack callback;

    /**
     * Stays 0 when the three-argument constructor is used, and has no setter, so it is fixed at
     * construction.
     */
    private long transId;

    public CallBackTask(long mSeq, int mCmd, IMessageCallBack callback)
    {
        this.mSeq = mSeq;
        this.mCmd = mCmd;
        this.callback = callback;
    }

    public CallBackTask(long mSeq, int mCmd, long transId, IMessageCallBack callback)
    {
        this.mSeq = mSeq;
        this.mCmd = mCmd;
        this.transId = transId;
        this.callback = callback;
    }

    public IMessageCallBack getCallback()
    {
        return callback;
    }

    public void setCallback(IMessageCallBack callback)
    {
        this.callback = callback;
    }

    public int getmCmd()
    {
        return mCmd;
    }

    public void setmCmd(int mCmd)
    {
        this.mCmd = mCmd;
    }

    public long getmSeq()
    {
        return mSeq;
    }

    public void setmSeq(long mSeq)
    {
        this.mSeq = mSeq;
    }

    public long getTransId()
    {
        return transId;
    }

    @Override
    public String toString()
    {
        return "CallBackTask [mSeq=" + mSeq + ", mCmd=" + mCmd + ", transId=" + transId + ", callback=" + callback
                + "]";
    }
}
