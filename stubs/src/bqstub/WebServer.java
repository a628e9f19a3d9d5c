/*
 * Part of the stand-in servers (not the product's servers): the web API over HTTP, the update
 * check, the pages and files that messages link to, and the admin requests that push messages.
 * Every API request is checked: the MD5 of the checksum key and the other parameters sorted by
 * name ("&name=value" each) must match its checksum. Errors are {"errcode":N,"errmsg":"..."}; a
 * success never holds errcode.
 */
package bqstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

final class WebServer implements HttpHandler
{
    static final int ERR_CHECKSUM = 1;

    static final int ERR_SITE = 2;

    static final int ERR_NOT_FOUND = 3;

    static final int ERR_EXPIRED = 106;

    private final StandInServer stub;

    private final Site site;

    private final HttpServer server;

    WebServer(StandInServer stub, Site site, int port) throws IOException
    {
        this.stub = stub;
        this.site = site;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
    }

    void start()
    {
        server.start();
    }

    void stop()
    {
        server.stop(0);
    }

    int port()
    {
        return server.getAddress().getPort();
    }

    String hostPort()
    {
        return StandInServer.HOST + ":" + port();
    }

    public void handle(HttpExchange ex) throws IOException
    {
        try
        {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = params(ex);
            if (path.startsWith("/api/"))
            {
                reply(ex, 200, api(path.substring("/api/".length()), params), StandardCharsets.UTF_8);
            }
            else if (path.equals("/CheckQVersion"))
            {
                reply(ex, 200, checkVersion(params.get("version")), Charset.forName("GBK"));
            }
            else if (path.startsWith("/admin/"))
            {
                reply(ex, 200, stub.admin(path.substring("/admin/".length()), params), StandardCharsets.UTF_8);
            }
            else
            {
                serveFile(ex, path);
            }
        }
        catch (Exception e)
        {
            reply(ex, 500, String.valueOf(e), StandardCharsets.UTF_8);
        }
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException
    {
        Map<String, String> params = new TreeMap<String, String>();
        parse(ex.getRequestURI().getRawQuery(), params);
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) > 0)
        {
            body.write(buf, 0, len);
        }
        parse(body.toString("UTF-8"), params);
        return params;
    }

    private static void parse(String form, Map<String, String> params) throws IOException
    {
        if (form == null || form.isEmpty())
        {
            return;
        }
        for (String pair : form.split("&"))
        {
            int eq = pair.indexOf('=');
            if (eq > 0)
            {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    static String error(int code, String msg)
    {
        return "{\"errcode\":" + code + ",\"errmsg\":\"" + msg + "\"}";
    }

    static String quote(String s)
    {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private boolean checksumMatches(Map<String, String> params)
    {
        StringBuilder sorted = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet())
        {
            if (!e.getKey().equals("checksum"))
            {
                sorted.append('&').append(e.getKey()).append('=').append(e.getValue());
            }
        }
        String expected = Site.md5(site.get("checksum_key") + sorted);
        return expected.equalsIgnoreCase(String.valueOf(params.get("checksum")));
    }

    private String api(String name, Map<String, String> params) throws IOException
    {
        if (!checksumMatches(params))
        {
            return error(ERR_CHECKSUM, "checksum mismatch");
        }
        if (!site.get("siteid").equals(params.get("siteid")))
        {
            return error(ERR_SITE, "unknown site");
        }
        if (name.startsWith("app!") && site.isExpired())
        {
            return error(ERR_EXPIRED, "the service has expired");
        }
        if (name.equals("product!getSiteDomain.do"))
        {
            return "{\"ret\":\"0\",\"msg\":\"ok\",\"data\":" + quote(hostPort()) + "}";
        }
        if (name.equals("product!getUpdateServer.do"))
        {
            return "{\"host\":" + quote(StandInServer.HOST) + ",\"port\":" + port() + "}";
        }
        if (name.equals("app!getMenus.do"))
        {
            return content("menus.json");
        }
        if (name.equals("app!getHomeInfo.do"))
        {
            return content("home.json");
        }
        if (name.equals("app!getMenuInfo.do"))
        {
            String message = content("menu_" + Long.parseLong(params.get("menuid")) + ".json");
            return message != null ? message : error(ERR_NOT_FOUND, "no such menu");
        }
        if (name.equals("app!addOpenCount.do"))
        {
            return "{\"count\":" + site.openCount.incrementAndGet() + "}";
        }
        if (name.equals("app!getVchatInfo.do"))
        {
            return "{\"vchat_user_id\":" + site.vchatUserId() + ",\"chat_host\":" + quote(StandInServer.HOST)
                    + ",\"chat_port\":" + stub.chat.port() + ",\"attach_host\":" + quote(StandInServer.HOST)
                    + ",\"attach_port\":" + stub.attach.port() + ",\"file_host\":" + quote(StandInServer.HOST)
                    + ",\"file_port\":" + stub.offlineFile.port() + "}";
        }
        if (name.equals("app!userRegister.do"))
        {
            Site.Account a = site.register();
            System.out.println("[web] registered " + a.visitorId + " for " + params.get("uuid"));
            return "{\"visitor_id\":" + quote(a.visitorId) + ",\"password\":" + quote(a.password) + "}";
        }
        return error(ERR_NOT_FOUND, "no such api");
    }

    /** A content file of the data folder, its links pointing at this server; null if missing. */
    private String content(String name) throws IOException
    {
        String text = site.readData(name);
        return text == null ? null : text.replace("{host}", hostPort());
    }

    /** "0" no newer version, "-1" no version given, else "version|url|remark". */
    private String checkVersion(String version)
    {
        if (version == null || version.trim().isEmpty())
        {
            return "-1";
        }
        String latest = site.get("latest_version");
        if (compareVersions(version.trim(), latest) >= 0)
        {
            return "0";
        }
        return latest + "|http://" + hostPort() + "/apk/" + site.get("apk") + "|" + site.get("remark");
    }

    /** Compares dotted versions number by number: 1.10 is newer than 1.9. */
    static int compareVersions(String a, String b)
    {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++)
        {
            long p = i < x.length ? Long.parseLong(x[i]) : 0;
            long q = i < y.length ? Long.parseLong(y[i]) : 0;
            if (p != q)
            {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    /** Pages, pictures, voices and the update under the data folder. */
    private void serveFile(HttpExchange ex, String path) throws IOException
    {
        File file = new File(site.dataDir, path).getCanonicalFile();
        if (!file.getPath().startsWith(site.dataDir.getCanonicalPath()) || !file.isFile())
        {
            reply(ex, 404, "not found", StandardCharsets.UTF_8);
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        String type = path.endsWith(".html") ? "text/html; charset=UTF-8" : "application/octet-stream";
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    private static void reply(HttpExchange ex, int code, String body, Charset charset) throws IOException
    {
        byte[] data = body.getBytes(charset);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=" + charset.name());
        ex.sendResponseHeaders(code, data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }
}
