package com.ixvitro.bqpublic.manager.attach;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A pooled connection to the attachment server, and whether it is in use and logged in.
 */
public class SocketUnit
{
    public Socket socket;

    public boolean isBusy;

    public boolean isLogined;

    public long releaseTime;

    public SocketUnit(String ip, int port) throws IOException
    {
        socket = new Socket();
        socket.connect(new InetSocketAddress(ip, port), SocketPool.SOCKET_TIME_OUT);
        socket.setSoTimeout(SocketPool.SOCKET_TIME_OUT);
        releaseTime = System.currentTimeMillis();
    }

    @Override
    public String toString()
    {
        return "SocketUnit [socket=" + socket + ", isBusy=" + isBusy + ", isLogined=" + isLogined + "]";
    }
}
