/*
 * Part of the stand-in servers (not the product's servers): the frame codec of the chat,
 * attachment and offline-file protocols, written from what the client sends and reads.
 * A frame is a 2-byte length (counting itself and what follows up to the status), a 2-byte
 * command, a 4-byte sequence number, a 4-byte session id, the body, then a 4-byte status.
 * Numbers are big-endian; a "long" field is 4 bytes, unsigned.
 */
package bqstub;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

final class Frames
{
    static final int HEADER = 12;

    static final int BEGIN = 1;

    static final int MORE = 2;

    static final int END = 4;

    static final int CHUNK = 1400;

    private Frames()
    {
    }

    /** One received frame: its header and body. */
    static final class Frame
    {
        final int cmd;

        final long seq;

        final long session;

        final ByteBuffer body;

        Frame(byte[] whole)
        {
            ByteBuffer bb = ByteBuffer.wrap(whole);
            int len = bb.getShort() & 0xFFFF;
            cmd = bb.getShort();
            seq = bb.getInt() & 0xFFFFFFFFL;
            session = bb.getInt() & 0xFFFFFFFFL;
            body = ByteBuffer.wrap(whole, HEADER, len - HEADER).slice();
        }

        long u32()
        {
            return body.getInt() & 0xFFFFFFFFL;
        }

        String text(int len)
        {
            byte[] b = new byte[len];
            body.get(b);
            int end = 0;
            while (end < len && b[end] != 0)
            {
                end++;
            }
            return new String(b, 0, end, StandardCharsets.UTF_8);
        }
    }

    static Frame read(DataInputStream in) throws IOException
    {
        int len = in.readUnsignedShort();
        if (len < HEADER)
        {
            throw new IOException("bad frame length " + len);
        }
        byte[] whole = new byte[len + 4];
        whole[0] = (byte) (len >> 8);
        whole[1] = (byte) len;
        in.readFully(whole, 2, whole.length - 2);
        return new Frame(whole);
    }

    static byte[] frame(int cmd, long seq, long session, byte[] body)
    {
        ByteBuffer bb = ByteBuffer.allocate(HEADER + body.length + 4);
        bb.putShort((short) (HEADER + body.length));
        bb.putShort((short) cmd);
        bb.putInt((int) seq);
        bb.putInt((int) session);
        bb.put(body);
        bb.putInt(0);
        return bb.array();
    }

    static void write(OutputStream out, int cmd, long seq, long session, byte[] body) throws IOException
    {
        synchronized (out)
        {
            out.write(frame(cmd, seq, session, body));
            out.flush();
        }
    }

    /** Writes a packet command: chunks of at most CHUNK bytes flagged BEGIN, MORE and END. */
    static void writePacket(OutputStream out, int cmd, long seq, long session, byte[] payload) throws IOException
    {
        synchronized (out)
        {
            int count = Math.max(1, (payload.length + CHUNK - 1) / CHUNK);
            for (int i = 0; i < count; i++)
            {
                int from = i * CHUNK;
                int len = Math.min(CHUNK, payload.length - from);
                int flags = (i == 0 ? BEGIN : 0) | (i == count - 1 ? END : MORE);
                ByteBuffer body = ByteBuffer.allocate(2 + len);
                body.putShort((short) flags);
                body.put(payload, from, len);
                out.write(frame(cmd, seq, session, body.array()));
            }
            out.flush();
        }
    }

    /** Builds a body of 4-byte numbers, fixed text fields and raw bytes. */
    static final class Body
    {
        private final ByteArrayOutputStream bos = new ByteArrayOutputStream();

        private final DataOutputStream out = new DataOutputStream(bos);

        Body u32(long v) throws IOException
        {
            out.writeInt((int) v);
            return this;
        }

        Body u16(int v) throws IOException
        {
            out.writeShort(v);
            return this;
        }

        Body text(String s, int len) throws IOException
        {
            byte[] field = new byte[len];
            byte[] src = s.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(src, 0, field, 0, Math.min(len, src.length));
            out.write(field);
            return this;
        }

        Body bytes(byte[] b) throws IOException
        {
            out.write(b);
            return this;
        }

        byte[] get()
        {
            return bos.toByteArray();
        }
    }
}
