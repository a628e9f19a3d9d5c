/*
 * The stand-in servers (not the product's servers): one program on loopback that serves
 * everything the app talks to — the web API and update check over HTTP (WebServer), the chat
 * server (ChatServer), the attachment server (AttachServer) and the offline-file server
 * (OfflineFileServer). Its data (site settings, menus, messages, pages) is read from stubs/data;
 * the files it receives are kept under a store folder of its own.
 *
 * Run: java -cp target/test-classes bqstub.StandInServer [--web PORT] [--chat PORT]
 *      [--attach PORT] [--file PORT] [--data DIR] [--store DIR] [--max-size BYTES]
 * Console lines: "push TYPE JSON" (to every registered visitor), "file PATH", "sent", "drop",
 * "quit". The same as HTTP requests to http://127.0.0.1:WEB/admin/push?type=..&content=..
 * [&user=VISITOR], /admin/file?path=.., /admin/sent, /admin/drop.
 */
package bqstub;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class StandInServer
{
    public static final String HOST = "127.0.0.1";

    /** Default ports; 0 picks free ones. */
    public static final int WEB_PORT = 18080;

    public static final int CHAT_PORT = 18081;

    public static final int ATTACH_PORT = 18082;

    public static final int FILE_PORT = 18083;

    public static final long MAX_FILE_SIZE = 20L * 1024 * 1024;

    final Site site;

    final WebServer web;

    final ChatServer chat;

    final AttachServer attach;

    final OfflineFileServer offlineFile;

    private final AtomicLong fileIds = new AtomicLong(900000);

    public StandInServer(int webPort, int chatPort, int attachPort, int filePort, File dataDir, File storeDir)
            throws IOException
    {
        site = new Site(dataDir, storeDir);
        chat = new ChatServer(site, chatPort);
        attach = new AttachServer(new FileStore(new File(storeDir, "attach"), MAX_FILE_SIZE), attachPort);
        offlineFile = new OfflineFileServer(new FileStore(new File(storeDir, "offline"), MAX_FILE_SIZE), filePort);
        web = new WebServer(this, site, webPort);
    }

    public StandInServer start()
    {
        web.start();
        thread(chat, "stub-chat-accept");
        thread(attach, "stub-attach-accept");
        thread(offlineFile, "stub-offline-file-accept");
        System.out.println("[stub] web " + web.port() + ", chat " + chat.port() + ", attach " + attach.port()
                + ", offline files " + offlineFile.port());
        return this;
    }

    private static void thread(Runnable r, String name)
    {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    public void stop() throws IOException
    {
        web.stop();
        chat.close();
        attach.close();
        offlineFile.close();
    }

    /** The largest file the attachment and offline-file servers take. */
    public void setMaxFileSize(long maxSize)
    {
        attach.store.maxSize = maxSize;
        offlineFile.store.maxSize = maxSize;
    }

    /** "host:port" of the web API, for the app's server setting. */
    public String webHost()
    {
        return web.hostPort();
    }

    public int webPort()
    {
        return web.port();
    }

    public int chatPort()
    {
        return chat.port();
    }

    public int attachPort()
    {
        return attach.port();
    }

    public int filePort()
    {
        return offlineFile.port();
    }

    /** Sends every registered visitor a message of the public account; see ChatServer.push. */
    public void push(int type, String json) throws IOException
    {
        for (Site.Account a : site.allAccounts())
        {
            chat.push(a.userId, type, json);
        }
    }

    /** Leaves every registered visitor the file as an offline file of the public account. */
    public void pushFile(File src) throws IOException
    {
        Map<String, String> p = new HashMap<String, String>();
        p.put("path", src.getPath());
        admin("file", p);
    }

    /** Where the offline-file stand-in keeps the file it received under the id. */
    public File offlineFile(long fileId)
    {
        return offlineFile.store.file(fileId);
    }

    /** Drops every link to the chat server, as a lost network would. */
    public void dropLinks() throws IOException
    {
        chat.dropLinks();
    }

    /** Whether the user has a link to the chat server. */
    public boolean isOnline(long userId)
    {
        return chat.isOnline(userId);
    }

    /** The messages and files the users sent, one a line. */
    public String sent() throws IOException
    {
        return admin("sent", new HashMap<String, String>());
    }

    /**
     * An admin request: push (type, content, user), file (path, user), sent, drop.
     */
    String admin(String name, Map<String, String> p) throws IOException
    {
        if (name.equals("push"))
        {
            StringBuilder sids = new StringBuilder();
            for (Site.Account a : receivers(p.get("user")))
            {
                sids.append(chat.push(a.userId, Integer.parseInt(p.get("type")), p.get("content"))).append('\n');
            }
            return sids.toString();
        }
        if (name.equals("file"))
        {
            File src = new File(p.get("path"));
            long fileId = fileIds.incrementAndGet();
            offlineFile.store.put(fileId, src);
            StringBuilder sids = new StringBuilder();
            for (Site.Account a : receivers(p.get("user")))
            {
                sids.append(chat.pushFile(a.userId, fileId, src.length(), src.getName())).append('\n');
            }
            return sids.toString();
        }
        if (name.equals("sent"))
        {
            StringBuilder sb = new StringBuilder();
            for (Site.Sent s : site.sentMessages())
            {
                sb.append(s).append('\n');
            }
            return sb.toString();
        }
        if (name.equals("drop"))
        {
            chat.dropLinks();
            return "dropped\n";
        }
        return "unknown admin request " + name + "\n";
    }

    private List<Site.Account> receivers(String visitorId)
    {
        List<Site.Account> list = new ArrayList<Site.Account>();
        if (visitorId == null)
        {
            list.addAll(site.allAccounts());
        }
        else if (site.account(visitorId) != null)
        {
            list.add(site.account(visitorId));
        }
        return list;
    }

    public static void main(String[] args) throws IOException
    {
        Map<String, String> opts = new HashMap<String, String>();
        for (int i = 0; i + 1 < args.length; i += 2)
        {
            opts.put(args[i], args[i + 1]);
        }
        File data = new File(opts.containsKey("--data") ? opts.get("--data") : "stubs/data");
        File store = opts.containsKey("--store") ? new File(opts.get("--store"))
                : Files.createTempDirectory("bqstub").toFile();
        StandInServer stub = new StandInServer(port(opts, "--web", WEB_PORT), port(opts, "--chat", CHAT_PORT),
                port(opts, "--attach", ATTACH_PORT), port(opts, "--file", FILE_PORT), data, store);
        if (opts.containsKey("--max-size"))
        {
            stub.setMaxFileSize(Long.parseLong(opts.get("--max-size")));
        }
        stub.start();
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = console.readLine()) != null && !line.trim().equals("quit"))
        {
            String[] parts = line.trim().split(" ", 3);
            Map<String, String> p = new HashMap<String, String>();
            if (parts[0].equals("push") && parts.length == 3)
            {
                p.put("type", parts[1]);
                p.put("content", parts[2]);
            }
            else if (parts[0].equals("file") && parts.length >= 2)
            {
                p.put("path", line.trim().substring(5));
            }
            System.out.print(stub.admin(parts[0], p));
        }
        stub.stop();
    }

    private static int port(Map<String, String> opts, String name, int dflt)
    {
        return opts.containsKey(name) ? Integer.parseInt(opts.get(name)) : dflt;
    }
}
