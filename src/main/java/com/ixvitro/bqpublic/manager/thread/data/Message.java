/*
 * Base for protocol messages. getByte serialises one through SendMessageBuilder: an optional
 * header of command, security sequence and session id, then the payload the subclass appends in
 * setSubByte. convertFromByte reads a received header from a DataParser.
 */
package com.ixvitro.bqpublic.manager.thread.data;

import com.ixvitro.bqpublic.manager.thread.data.IMessageCallBack;

import java.io.IOException;

public abstract class Message
{
    protected short mlen;

    protected short mCmd;

    protected long mSeqNum;

    protected long mSecuritySeq;

    protected long mSessionID;

    /**
     * Null after the no-argument constructor until setmCallback is called.
     */
    private IMessageCallBack mCallback;

    public Message(IMessageCallBack mCallBack)
    {
        this.mCallback = mCallBack;
    }

    public Message()
    {
    }

    protected short getMlen()
    {
        return mlen;
    }

    protected void setMlen(short mlen)
    {
        this.mlen = mlen;
    }

    public short getmCmd()
    {
        return mCmd;
    }

    public void setmCmd(short mCmd)
    {
        this.mCmd = mCmd;
    }

    public long getmSeqNum()
    {
        return mSeqNum;
    }

    public void setmSeqNum(long mSeqNum)
    {
        this.mSeqNum = mSeqNum;
    }

    protected long getmSessionID()
    {
        return mSessionID;
    }

    public void setmSessionID(long mSessionID)
    {
        this.mSessionID = mSessionID;
    }

    public IMessageCallBack getmCallback()
    {
        return mCallback;
    }

    public void setmCallback(IMessageCallBack mCallBack)
    {
        this.mCallback = mCallBack;
    }

    public void setmSecuritySeq(long mSecuritySeq)
    {
        this.mSecuritySeq = mSecuritySeq;
    }

    protected boolean isAddSuperNode()
    {
        return true;
    }

    protected abstract void setSubByte(SendMessageBuilder sb) throws IOException;

    public byte[] getByte() throws IOException
    {
        SendMessageBuilder sb = new SendMessageBuilder();
        // A subclass returning false here gets only its own payload, with no header.
        if (isAddSuperNode())
        {
            // The header order is command, security sequence, session id; setSubByte appends after
            // these three.
            sb.addNode(mCmd);
            sb.addNode(mSecuritySeq);
            sb.addNode(mSessionID);
        }
        setSubByte(sb);
        return sb.getBytes();
    }

    protected void convertFromByte(DataParser dp)
    {
        // The parser must sit at the header start; fields are consumed in this order (length,
        // command, sequence, session id), so reordering these lines misreads every later field.
        mlen = dp.parseShort();
        mCmd = dp.parseShort();
        mSeqNum = dp.parseLong();
        mSessionID = dp.parseLong();
    }

    @Override
    public String toString()
    {
        return "Message [mlen=" + mlen + ", mCmd=" + mCmd + ", mSeqNum=" + mSeqNum + ", mSessionID=" + mSessionID
                + "]";
    }
}
