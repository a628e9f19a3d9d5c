package com.ixvitro.bqpublic.manager.thread.data;

import java.io.IOException;

/**
 * One chunk of a packet command: the header, the BEGIN/MORE/END flags, then the chunk.
 */
public class PacketMessage extends Message
{
    /** Bytes before a chunk in a frame: length, command, sequence, session and the flags. */
    public static final int CHUNK_OFFSET = 2 + 2 + 4 + 4 + 2;

    private short mType;

    private byte[] mData;

    public PacketMessage(byte[] data, short mType, short mCmd)
    {
        this.mData = data;
        this.mType = mType;
        this.mCmd = mCmd;
    }

    public short getmType()
    {
        return mType;
    }

    @Override
    protected void setSubByte(SendMessageBuilder sb) throws IOException
    {
        sb.addNode(mType);
        sb.addNode(mData);
    }
}
