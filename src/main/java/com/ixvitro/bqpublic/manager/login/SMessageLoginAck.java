package com.ixvitro.bqpublic.manager.login;

import com.ixvitro.bqpublic.manager.thread.data.DataParser;
import com.ixvitro.bqpublic.manager.thread.data.Message;
import com.ixvitro.bqpublic.manager.thread.data.SendMessageBuilder;

import java.io.IOException;

/**
 * The chat server's answer to a login: the state, this user's id, the id of the file proxy peer
 * and the server's time in seconds; the header carries the session id.
 */
public class SMessageLoginAck extends Message
{
    public static final long STATE_OK = 0;

    /** The account does not exist or its password differs. */
    public static final long STATE_BAD_ACCOUNT = 1;

    public long mState;

    public long mUserId;

    public long mTo;

    public long mServerTime;

    public long mSession;

    @Override
    protected void setSubByte(SendMessageBuilder sb) throws IOException
    {
        sb.addNode(mState);
        sb.addNode(mUserId);
        sb.addNode(mTo);
        sb.addNode(mServerTime);
    }

    public void convertBytes(byte[] buf)
    {
        DataParser dp = new DataParser(buf);
        convertFromByte(dp);
        mSession = mSessionID;
        mState = dp.parseLong();
        mUserId = dp.parseLong();
        mTo = dp.parseLong();
        mServerTime = dp.parseLong();
    }
}
