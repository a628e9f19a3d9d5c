package com.ixvitro.bqpublic.manager.thread.data;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * Reads what SendMessageBuilder and SendByteBuilder write, in order from the first byte.
 */
public class DataParser
{
    private final ByteBuffer buffer;

    public DataParser(byte[] data)
    {
        buffer = ByteBuffer.wrap(data);
    }

    public short parseShort()
    {
        return buffer.getShort();
    }

    /**
     * 4 bytes as an unsigned value, 0 to 2^32-1.
     */
    public long parseLong()
    {
        return buffer.getInt() & 0xFFFFFFFFL;
    }

    public int parseInt()
    {
        return buffer.getInt();
    }

    /**
     * A fixed field of len bytes, trailing NULs included.
     */
    public String parseString(int len)
    {
        byte[] field = parseBytes(len);
        try
        {
            return new String(field, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public byte[] parseBytes(int len)
    {
        byte[] field = new byte[len];
        buffer.get(field);
        return field;
    }

    public int remaining()
    {
        return buffer.remaining();
    }
}
