/*
 * Owns one socket to a server. connect replaces any earlier socket, write sends whole messages
 * with writes serialized on the output stream, and readFrame reads one length-prefixed frame at a
 * time. nextSeq gives increasing request numbers that start at 1 after resetSeq. The connected
 * flag changes only through setConnected and close; connect itself never sets it. Subclasses
 * supply the command ids and what disConnect and relogin do.
 */
package com.ixvitro.bqpublic.manager.thread;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * One TCP connection to a server of this protocol: it numbers the requests, writes messages and
 * reads whole frames. Subclasses give the command ids and what a lost link does.
 */
public abstract class Communicator
{
    /**
     * Applies only to setting up the connection; no read timeout is set, so readFrame can block
     * for as long as the peer sends nothing.
     */
    public static final int CONNECT_TIMEOUT_MS = 10000;

    private Socket socket;

    private DataInputStream in;

    private OutputStream out;

    private long seq;

    private volatile boolean connected;

    public synchronized void connect(String host, int port) throws IOException
    {
        // Closes any earlier socket and clears connected, so the flag stays false until a subclass
        // calls setConnected.
        close();
        Socket s = new Socket();
        s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
        // The fields are set only after connect succeeds; if it throws, they stay null from close,
        // and write and readFrame then fail with "not connected".
        socket = s;
        in = new DataInputStream(s.getInputStream());
        out = s.getOutputStream();
    }

    public synchronized long nextSeq()
    {
        // Pre-increment, so the first number after resetSeq is 1; synchronized so that two threads
        // never get the same number.
        return ++seq;
    }

    protected synchronized void resetSeq()
    {
        seq = 0;
    }

    public void write(byte[] data) throws IOException
    {
        // The field is copied into a local so that a concurrent close setting it to null cannot
        // slip in between the check and the write.
        OutputStream os = out;
        if (os == null)
        {
            throw new IOException("not connected");
        }
        // Locking on the stream keeps messages from several threads from interleaving their bytes.
        synchronized (os)
        {
            os.write(data);
            os.flush();
        }
    }

    /**
     * Reads one frame: the length-counted part and the status after it.
     */
    public byte[] readFrame() throws IOException
    {
        DataInputStream is = in;
        if (is == null)
        {
            throw new IOException("not connected");
        }
        // A big-endian two-byte length from 0 to 65535.
        int len = is.readUnsignedShort();
        if (len < 2)
        {
            throw new IOException("bad frame length " + len);
        }
        // The frame holds the 2 length bytes, len bytes and 2 status bytes; for len 10 the array
        // has 14 bytes and 12 are read after the length.
        byte[] frame = new byte[len + 4];
        // Writes the length back in big-endian order, so the frame handed on starts exactly as it
        // did on the wire.
        frame[0] = (byte) (len >> 8);
        frame[1] = (byte) len;
        // readFully blocks until every byte has arrived, or throws EOFException if the stream ends
        // first.
        is.readFully(frame, 2, frame.length - 2);
        return frame;
    }

    protected synchronized void close()
    {
        connected = false;
        if (socket != null)
        {
            try
            {
                socket.close();
            }
            catch (IOException e)
            {
                // A failed close is only printed; the fields below are cleared anyway.
                e.printStackTrace();
            }
            socket = null;
            in = null;
            out = null;
        }
    }

    public boolean isConnected()
    {
        // connected is volatile, so this read needs no lock.
        return connected;
    }

    protected void setConnected(boolean connected)
    {
        this.connected = connected;
    }

    public abstract void disConnect();

    /**
     * The link was lost: log in again.
     */
    public abstract void relogin();

    public abstract short getHeartCmd();

    public abstract short getMaxCmd();

    public abstract short getNoneCmd();

    public abstract short getLogoutCmd();

    public abstract short getLoginCmd();
}
