/*
 * Part of the stand-in servers (not the product's servers): what the stand-in keeps — the site's
 * settings and content from stubs/data, the visitor accounts it registers, the messages it holds
 * for each user and those users sent. Shared by the web, chat and file stand-ins.
 */
package bqstub;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

final class Site
{
    /** A visitor account: the id the app logs in with, and the user's number on the chat server. */
    static final class Account
    {
        final String visitorId;

        final String password;

        final long userId;

        Account(String visitorId, String password, long userId)
        {
            this.visitorId = visitorId;
            this.password = password;
            this.userId = userId;
        }
    }

    /** A message held for a user: its sid and the bytes the client reads. */
    static final class Held
    {
        final long sid;

        final byte[] payload;

        Held(long sid, byte[] payload)
        {
            this.sid = sid;
            this.payload = payload;
        }
    }

    /** What a user sent: a text, or a file by its id and name. */
    static final class Sent
    {
        final long userId;

        final long sid;

        final String content;

        Sent(long userId, long sid, String content)
        {
            this.userId = userId;
            this.sid = sid;
            this.content = content;
        }

        @Override
        public String toString()
        {
            return "user " + userId + " sid " + sid + ": " + content;
        }
    }

    final File dataDir;

    final File storeDir;

    final Properties props = new Properties();

    final Map<String, Account> accounts = new LinkedHashMap<String, Account>();

    final Map<Long, List<Held>> history = new LinkedHashMap<Long, List<Held>>();

    final Map<Long, List<byte[]>> offline = new LinkedHashMap<Long, List<byte[]>>();

    final List<Sent> sent = new ArrayList<Sent>();

    final AtomicLong sids = new AtomicLong(1000);

    final AtomicLong userIds = new AtomicLong(5000);

    final AtomicLong openCount = new AtomicLong();

    Site(File dataDir, File storeDir) throws IOException
    {
        this.dataDir = dataDir;
        this.storeDir = storeDir;
        InputStream in = new FileInputStream(new File(dataDir, "site.properties"));
        try
        {
            props.load(in);
        }
        finally
        {
            in.close();
        }
    }

    String get(String key)
    {
        return props.getProperty(key);
    }

    long vchatUserId()
    {
        return Long.parseLong(get("vchat_user_id"));
    }

    boolean isExpired()
    {
        return LocalDate.now().isAfter(LocalDate.parse(get("expires")));
    }

    String readData(String name) throws IOException
    {
        File f = new File(dataDir, name);
        return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : null;
    }

    synchronized Account register()
    {
        long userId = userIds.incrementAndGet();
        Account a = new Account("v" + userId, Long.toHexString(Double.doubleToLongBits(Math.random())), userId);
        accounts.put(a.visitorId, a);
        return a;
    }

    synchronized Account account(String visitorId)
    {
        return accounts.get(visitorId);
    }

    synchronized Account accountById(long userId)
    {
        for (Account a : accounts.values())
        {
            if (a.userId == userId)
            {
                return a;
            }
        }
        return null;
    }

    synchronized List<Account> allAccounts()
    {
        return new ArrayList<Account>(accounts.values());
    }

    synchronized void hold(long userId, Held held)
    {
        List<Held> list = history.get(userId);
        if (list == null)
        {
            list = new ArrayList<Held>();
            history.put(userId, list);
        }
        list.add(held);
    }

    synchronized List<Held> heldAfter(long userId, long sid)
    {
        List<Held> result = new ArrayList<Held>();
        List<Held> list = history.get(userId);
        if (list != null)
        {
            for (Held h : list)
            {
                if (h.sid > sid)
                {
                    result.add(h);
                }
            }
        }
        return result;
    }

    synchronized void queueOffline(long userId, byte[] frame)
    {
        List<byte[]> list = offline.get(userId);
        if (list == null)
        {
            list = new ArrayList<byte[]>();
            offline.put(userId, list);
        }
        list.add(frame);
    }

    synchronized List<byte[]> takeOffline(long userId)
    {
        List<byte[]> list = offline.remove(userId);
        return list == null ? new ArrayList<byte[]>() : list;
    }

    synchronized void recordSent(Sent s)
    {
        sent.add(s);
        System.out.println("[chat] " + s);
    }

    synchronized List<Sent> sentMessages()
    {
        return new ArrayList<Sent>(sent);
    }

    static String md5(String s)
    {
        return md5(s.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] b)
    {
        try
        {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b))
            {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }

    static String md5(File f) throws IOException
    {
        return md5(Files.readAllBytes(f.toPath()));
    }
}
