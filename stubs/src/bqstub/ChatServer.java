/*
 * Part of the stand-in servers (not the product's servers): a small chat server for the app's
 * protocol. It logs in the visitors the web stand-in registered, answers heartbeats, gives each
 * message a user sends a sid and time, holds messages for users who are offline and delivers them
 * at their next login (20, then 123), and answers sync requests (211/213) from what it holds.
 * push() sends a user a message as the public account would.
 */
package bqstub;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class ChatServer extends TcpServer
{
    static final int LOGIN = 4;

    static final int LOGOUT = 5;

    static final int HEART_BEAT = 7;

    static final int CHAT = 17;

    static final int OFFLINE_MSG = 20;

    static final int FILE_NOTICE = 41;

    static final int OFFLINE_END = 123;

    static final int SYNC_SID_REQUEST = 211;

    static final int SYNC_SID_LIST = 212;

    static final int SYNC_MSG_REQUEST = 213;

    static final int SYNC_MSG = 214;

    static final long STATE_OK = 0;

    static final long STATE_BAD_ACCOUNT = 1;

    private final Site site;

    private final Map<Long, Session> online = new ConcurrentHashMap<Long, Session>();

    private long nextSession = 100;

    ChatServer(Site site, int port) throws IOException
    {
        super(port, "stub-chat");
        this.site = site;
    }

    void close() throws IOException
    {
        server.close();
        for (Session s : online.values())
        {
            s.socket.close();
        }
    }

    /** Drops every link, as a lost network would. */
    void dropLinks() throws IOException
    {
        for (Session s : online.values())
        {
            s.socket.close();
        }
    }

    boolean isOnline(long userId)
    {
        return online.containsKey(userId);
    }

    private final class Session
    {
        final Socket socket;

        final OutputStream out;

        long userId = -1;

        long session;

        final Map<Integer, ByteArrayOutputStream> packets = new HashMap<Integer, ByteArrayOutputStream>();

        Session(Socket socket) throws IOException
        {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }
    }

    void serve(Socket socket)
    {
        Session s = null;
        try
        {
            s = new Session(socket);
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            while (true)
            {
                Frames.Frame f = Frames.read(in);
                if (f.cmd == LOGIN)
                {
                    login(s, f);
                }
                else if (s.userId < 0)
                {
                    return;
                }
                else if (f.cmd == HEART_BEAT)
                {
                    Frames.write(s.out, HEART_BEAT, f.seq, s.session, new Frames.Body().u32(0).get());
                }
                else if (f.cmd == LOGOUT)
                {
                    return;
                }
                else if (f.cmd == FILE_NOTICE)
                {
                    fileNotice(s, f);
                }
                else
                {
                    packet(s, f);
                }
            }
        }
        catch (IOException e)
        {
            // the link ended
        }
        finally
        {
            if (s != null && s.userId >= 0)
            {
                online.remove(s.userId, s);
            }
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

    /** Body: version, user name (260), MD5 of the password (36), client kind. */
    private void login(Session s, Frames.Frame f) throws IOException
    {
        f.u32();
        String user = f.text(260);
        String md5 = f.text(36);
        String visitorId = user.contains("@") ? user.substring(0, user.indexOf('@')) : user;
        Site.Account a = site.account(visitorId);
        boolean ok = a != null && Site.md5(a.password).equalsIgnoreCase(md5);
        synchronized (this)
        {
            s.session = ++nextSession;
        }
        Frames.Body body = new Frames.Body().u32(ok ? STATE_OK : STATE_BAD_ACCOUNT).u32(ok ? a.userId : 0)
                .u32(site.vchatUserId()).u32(System.currentTimeMillis() / 1000);
        Frames.write(s.out, LOGIN, f.seq, s.session, body.get());
        System.out.println("[chat] login " + user + (ok ? " accepted" : " refused"));
        if (!ok)
        {
            return;
        }
        s.userId = a.userId;
        Session old = online.put(a.userId, s);
        if (old != null)
        {
            old.socket.close();
        }
        List<byte[]> held = site.takeOffline(a.userId);
        synchronized (s.out)
        {
            for (byte[] frame : held)
            {
                s.out.write(frame);
            }
            s.out.write(Frames.frame(OFFLINE_END, 0, s.session, new byte[0]));
            s.out.flush();
        }
    }

    /** Body: from, to, file id, size high, size low, name (1024). Answered with a sid and time. */
    private void fileNotice(Session s, Frames.Frame f) throws IOException
    {
        f.u32();
        f.u32();
        long fileId = f.u32();
        long size = (f.u32() << 32) | f.u32();
        String name = f.text(1024);
        long sid = site.sids.incrementAndGet();
        site.recordSent(new Site.Sent(s.userId, sid, "file " + fileId + " " + name + " (" + size + " bytes)"));
        Frames.write(s.out, FILE_NOTICE, f.seq, s.session, sidBody(sid));
    }

    private static byte[] sidBody(long sid) throws IOException
    {
        return new Frames.Body().u32(sid >> 32).u32(sid).u32(System.currentTimeMillis() / 1000).get();
    }

    private void packet(Session s, Frames.Frame f) throws IOException
    {
        int flags = f.body.getShort();
        byte[] chunk = new byte[f.body.remaining()];
        f.body.get(chunk);
        ByteArrayOutputStream buf = s.packets.get(f.cmd);
        if ((flags & Frames.BEGIN) != 0 || buf == null)
        {
            buf = new ByteArrayOutputStream();
            s.packets.put(f.cmd, buf);
        }
        buf.write(chunk);
        if ((flags & Frames.END) == 0)
        {
            return;
        }
        s.packets.remove(f.cmd);
        ByteBuffer payload = ByteBuffer.wrap(buf.toByteArray());
        switch (f.cmd)
        {
            case CHAT:
                chat(s, f.seq, payload);
                break;
            case SYNC_SID_REQUEST:
                syncSids(s, f.seq, payload);
                break;
            case SYNC_MSG_REQUEST:
                syncMessages(s, f.seq, payload);
                break;
            default:
                System.out.println("[chat] command " + f.cmd + " from user " + s.userId + " ignored");
        }
    }

    /**
     * Payload: message type, site id, receiver count, the receivers, 0, content length, content, 0.
     * Answered with a sid and time.
     */
    private void chat(Session s, long seq, ByteBuffer p) throws IOException
    {
        p.getInt();
        p.getInt();
        int count = p.getInt();
        for (int i = 0; i < count; i++)
        {
            p.getInt();
        }
        p.getInt();
        byte[] content = new byte[p.getInt()];
        p.get(content);
        long sid = site.sids.incrementAndGet();
        site.recordSent(new Site.Sent(s.userId, sid, new String(content, StandardCharsets.UTF_8)));
        Frames.write(s.out, CHAT, seq, s.session, sidBody(sid));
    }

    private static long sid(ByteBuffer p)
    {
        return ((p.getInt() & 0xFFFFFFFFL) << 32) | (p.getInt() & 0xFFFFFFFFL);
    }

    /** Payload: 1 and the client's sync point. Answered with the sids held beyond it. */
    private void syncSids(Session s, long seq, ByteBuffer p) throws IOException
    {
        p.getInt();
        long since = sid(p);
        List<Site.Held> held = site.heldAfter(s.userId, since);
        Frames.Body body = new Frames.Body().u32(held.size());
        for (Site.Held h : held)
        {
            body.u32(h.sid >> 32).u32(h.sid);
        }
        Frames.writePacket(s.out, SYNC_SID_LIST, seq, s.session, body.get());
    }

    /** Payload: the sids wanted. Answered with those messages, each after its length. */
    private void syncMessages(Session s, long seq, ByteBuffer p) throws IOException
    {
        int count = p.getInt();
        java.util.Set<Long> wanted = new java.util.HashSet<Long>();
        for (int i = 0; i < count; i++)
        {
            wanted.add(sid(p));
        }
        List<Site.Held> held = site.heldAfter(s.userId, 0);
        Frames.Body body = new Frames.Body();
        int n = 0;
        for (Site.Held h : held)
        {
            if (wanted.contains(h.sid))
            {
                n++;
            }
        }
        body.u32(n);
        for (Site.Held h : held)
        {
            if (wanted.contains(h.sid))
            {
                body.u32(h.payload.length).bytes(h.payload);
            }
        }
        Frames.writePacket(s.out, SYNC_MSG, seq, s.session, body.get());
    }

    /**
     * Sends a user a message of the public account: type 0 text, 1 article, 2 articles, 3 picture,
     * 4 voice, 5 video, with the JSON of its fields. A user who is offline gets it at the next
     * login. Returns the message's sid.
     */
    long push(long userId, int type, String json) throws IOException
    {
        long sid = site.sids.incrementAndGet();
        byte[] content = json.getBytes(StandardCharsets.UTF_8);
        byte[] payload = new Frames.Body().u32(type).u32(site.vchatUserId()).u32(sid >> 32).u32(sid)
                .u32(System.currentTimeMillis() / 1000).u32(content.length).bytes(content).get();
        site.hold(userId, new Site.Held(sid, payload));
        Session s = online.get(userId);
        if (s != null)
        {
            Frames.writePacket(s.out, CHAT, 0, s.session, payload);
        }
        else
        {
            ByteArrayOutputStream frames = new ByteArrayOutputStream();
            Frames.writePacket(frames, OFFLINE_MSG, 0, 0, payload);
            site.queueOffline(userId, frames.toByteArray());
        }
        return sid;
    }

    /**
     * Tells a user that the public account left an offline file: sid, time, from, to, file id,
     * size and name.
     */
    long pushFile(long userId, long fileId, long size, String name) throws IOException
    {
        long sid = site.sids.incrementAndGet();
        byte[] body = new Frames.Body().u32(sid >> 32).u32(sid).u32(System.currentTimeMillis() / 1000)
                .u32(site.vchatUserId()).u32(userId).u32(fileId).u32(size >> 32).u32(size).text(name, 1024).get();
        Session s = online.get(userId);
        if (s != null)
        {
            Frames.write(s.out, FILE_NOTICE, 0, s.session, body);
        }
        else
        {
            site.queueOffline(userId, Frames.frame(FILE_NOTICE, 0, 0, body));
        }
        return sid;
    }
}
