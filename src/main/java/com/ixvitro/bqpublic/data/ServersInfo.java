package com.ixvitro.bqpublic.data;

import android.net.Uri;

/**
 * Where the servers are. The chat, attachment and offline-file servers are filled in from the web
 * API;
 * serverHost is the app's server setting (SystemSetting), which, when set, replaces the host of
 * the addresses named in the code.
 */
public class ServersInfo
{
    public static String chatServerIp;

    public static int chatServerPort;

    public static String attachServerIp;

    public static int attachServerPort;

    public static String offlinefileServer;

    public static int offlinefileServer_port;

    /** "host" or "host:port"; null keeps the addresses as the code names them. */
    public static String serverHost;

    /**
     * Points a URL named in the code at serverHost, when that is set.
     */
    public static String url(String url)
    {
        if (serverHost == null || serverHost.trim().length() == 0)
        {
            return url;
        }
        Uri uri = Uri.parse(url);
        return uri.buildUpon().encodedAuthority(serverHost.trim()).build().toString();
    }
}
