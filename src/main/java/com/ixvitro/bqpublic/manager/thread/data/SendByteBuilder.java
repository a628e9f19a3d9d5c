package com.ixvitro.bqpublic.manager.thread.data;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Builds a raw payload, without framing, in the byte order and sizes of SendMessageBuilder.
 */
public class SendByteBuilder
{
    private final ByteArrayOutputStream bos = new ByteArrayOutputStream();

    private final DataOutputStream dos = new DataOutputStream(bos);

    public void addNode(int value) throws IOException
    {
        dos.writeInt(value);
    }

    /**
     * The low 32 bits.
     */
    public void addNode(long value) throws IOException
    {
        dos.writeInt((int) value);
    }

    public void addNode(byte[] value) throws IOException
    {
        dos.write(value);
    }

    public byte[] getBytes() throws IOException
    {
        return bos.toByteArray();
    }
}
