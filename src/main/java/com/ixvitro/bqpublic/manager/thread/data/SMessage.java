package com.ixvitro.bqpublic.manager.thread.data;

/**
 * A message from the server that is parsed from its whole frame: the header, then the body that
 * subclasses read in setSubData.
 */
public abstract class SMessage
{
    protected short mLen;

    protected short mCmd;

    protected long mSeqNum;

    protected long mSessionID;

    public SMessage convertFromByte(byte[] data)
    {
        DataParser dp = new DataParser(data);
        mLen = dp.parseShort();
        mCmd = dp.parseShort();
        mSeqNum = dp.parseLong();
        mSessionID = dp.parseLong();
        setSubData(dp);
        return this;
    }

    protected abstract void setSubData(DataParser dp);
}
