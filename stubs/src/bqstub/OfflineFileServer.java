/*
 * Part of the stand-in servers (not the product's servers): the offline-file server. Upload 25
 * answers with the bytes it already has and acks the rest with a positive value; download 29
 * sends the file from the offset asked. A new connection serves one transfer.
 */
package bqstub;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

final class OfflineFileServer extends TcpServer
{
    static final int UPLOAD = 25;

    static final int DOWNLOAD = 29;

    /** The download is not on the server. */
    static final int NOT_ON_SERVER = 2;

    /** How long the receivers that follow an upload request may take to arrive. */
    static final int RECEIVERS_WAIT_MS = 1000;

    final FileStore store;

    OfflineFileServer(FileStore store, int port) throws IOException
    {
        super(port, "stub-offline-file");
        this.store = store;
    }

    /**
     * Body of both: version, from, to, id, size high and low, start high and low, user (260),
     * password MD5 (36), checksum (33), type, client kind.
     */
    void serve(Socket socket)
    {
        try
        {
            InputStream raw = new BufferedInputStream(socket.getInputStream());
            DataInputStream in = new DataInputStream(raw);
            OutputStream out = socket.getOutputStream();
            Frames.Frame f = Frames.read(in);
            f.u32();
            f.u32();
            f.u32();
            long id = f.u32();
            long size = (f.u32() << 32) | f.u32();
            long start = (f.u32() << 32) | f.u32();
            f.text(260);
            f.text(36);
            String checksum = f.text(33);
            if (f.cmd == UPLOAD)
            {
                upload(f.seq, id, size, checksum, in, out);
            }
            else if (f.cmd == DOWNLOAD)
            {
                download(f.seq, id, start, out);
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

    /**
     * The receivers follow as 4-byte ids with no count: those that arrive in time are read. Then
     * the state and the bytes already here, the rest of the file, and an ack of 1 once it is whole.
     */
    private void upload(long seq, long id, long size, String checksum, DataInputStream in, OutputStream out)
            throws IOException
    {
        long until = System.currentTimeMillis() + RECEIVERS_WAIT_MS;
        while (in.available() < 4 && System.currentTimeMillis() < until)
        {
            sleep(10);
        }
        sleep(50);
        while (in.available() >= 4)
        {
            in.readInt();
        }
        int state = store.uploadState(id, size, checksum);
        long have = state == FileStore.TOO_LARGE ? store.maxSize : store.have(id);
        Frames.write(out, UPLOAD, seq, 0, new Frames.Body().u32(state).u32(have >> 32).u32(have).u16(1).get());
        if (state == FileStore.GO_ON || state == FileStore.RESTART)
        {
            boolean whole = store.receive(id, size, in, false);
            Frames.write(out, UPLOAD, seq, 0, new Frames.Body().u32(whole ? 1 : 0).get());
            System.out.println("[offline-file] file " + id + (whole ? " received" : " incomplete"));
        }
    }

    private void download(long seq, long id, long start, OutputStream out) throws IOException
    {
        File file = store.file(id);
        if (!file.isFile() || start > file.length())
        {
            Frames.write(out, DOWNLOAD, seq, 0, new Frames.Body().u32(NOT_ON_SERVER).get());
            return;
        }
        Frames.write(out, DOWNLOAD, seq, 0, new Frames.Body().u32(0).get());
        FileStore.send(file, start, out);
    }

    private static void sleep(long ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }
}
