/*
 * Part of the stand-in servers (not the product's servers): the attachment server for pictures
 * and voice. Login 20000, download 20002 from the offset asked (type 2: the thumbnail), upload
 * 20004 with its states: go on from what is here, restart from 0, too large, already there.
 */
package bqstub;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

final class AttachServer extends TcpServer
{
    static final int LOGIN = 20000;

    static final int RECV = 20002;

    static final int SEND = 20004;

    /** Not here yet: the client asks again later. */
    static final int NOT_READY = 4;

    final FileStore store;

    AttachServer(FileStore store, int port) throws IOException
    {
        super(port, "stub-attach");
        this.store = store;
    }

    void serve(Socket socket)
    {
        try
        {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            OutputStream out = socket.getOutputStream();
            while (true)
            {
                Frames.Frame f = Frames.read(in);
                if (f.cmd == LOGIN)
                {
                    Frames.write(out, LOGIN, f.seq, 0, new Frames.Body().u32(0).get());
                }
                else if (f.cmd == RECV)
                {
                    recv(f, out);
                }
                else if (f.cmd == SEND)
                {
                    send(f, in, out);
                }
                else
                {
                    return;
                }
            }
        }
        catch (IOException e)
        {
            // the client closed the link
        }
        finally
        {
            try
            {
                socket.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /** Body: from, id, start, checksum (33), type. Answered with state, size, start, then the bytes. */
    private void recv(Frames.Frame f, OutputStream out) throws IOException
    {
        f.u32();
        long id = f.u32();
        long start = f.u32();
        f.text(33);
        int type = f.body.getShort();
        File file = type == 2 ? store.thumb(id) : store.file(id);
        if (!file.isFile() || start > file.length())
        {
            Frames.write(out, RECV, f.seq, 0, new Frames.Body().u32(NOT_READY).u32(0).u32(0).get());
            return;
        }
        Frames.write(out, RECV, f.seq, 0, new Frames.Body().u32(0).u32(file.length()).u32(start).get());
        FileStore.send(file, start, out);
    }

    /**
     * Body: from, receiver count, id, size, start, checksum (34), type; then the receivers as
     * 4-byte ids after a 2-byte length. Answered with state and the bytes already here; after the
     * bytes, an ack: 0 done, 1 not whole.
     */
    private void send(Frames.Frame f, DataInputStream in, OutputStream out) throws IOException
    {
        f.u32();
        f.u32();
        long id = f.u32();
        long size = f.u32();
        f.u32();
        String checksum = f.text(34);
        int type = f.body.getShort();
        int idsLen = in.readUnsignedShort();
        in.readFully(new byte[idsLen - 2]);
        int state = store.uploadState(id, size, checksum);
        long have = state == FileStore.TOO_LARGE ? store.maxSize : store.have(id);
        Frames.write(out, SEND, f.seq, 0, new Frames.Body().u32(state).u32(have).get());
        if (state == FileStore.GO_ON || state == FileStore.RESTART)
        {
            boolean whole = store.receive(id, size, in, type == 1);
            Frames.write(out, SEND, f.seq, 0, new Frames.Body().u32(whole ? 0 : 1).get());
            System.out.println("[attach] file " + id + (whole ? " received" : " incomplete"));
        }
    }
}
