package com.ixvitro.bqpublic.manager.thread.data;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Builds one framed message: a 2-byte length, the nodes, then a 4-byte status. The length counts
 * itself and the nodes, not the status. All numbers are big-endian; a long node carries its low
 * 32 bits, and a string node fills a fixed field with its UTF-8 bytes, zero-padded.
 */
public class SendMessageBuilder
{
    /** Bytes of the status value that getBytes appends after the length-counted part. */
    public static final int STATUS_LEN = 4;

    public static final int STATUS_OK = 0;

    private final ByteArrayOutputStream bos = new ByteArrayOutputStream();

    private final DataOutputStream dos = new DataOutputStream(bos);

    public void addNode(short value) throws IOException
    {
        dos.writeShort(value);
    }

    public void addNode(int value) throws IOException
    {
        dos.writeInt(value);
    }

    public void addNode(long value) throws IOException
    {
        dos.writeInt((int) value);
    }

    public void addNode(String value, int len) throws IOException
    {
        byte[] field = new byte[len];
        if (value != null)
        {
            byte[] src = value.getBytes("UTF-8");
            System.arraycopy(src, 0, field, 0, Math.min(src.length, len));
        }
        dos.write(field);
    }

    public void addNode(byte[] value) throws IOException
    {
        dos.write(value);
    }

    public byte[] getBytes() throws IOException
    {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(frame);
        out.writeShort(2 + bos.size());
        bos.writeTo(out);
        out.writeInt(STATUS_OK);
        return frame.toByteArray();
    }
}
