/*
 * Part of the stand-in servers (not the product's servers): a loopback TCP server that serves
 * each connection on a thread of its own.
 */
package bqstub;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

abstract class TcpServer implements Runnable
{
    protected final ServerSocket server;

    private final String name;

    TcpServer(int port, String name) throws IOException
    {
        this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.name = name;
    }

    int port()
    {
        return server.getLocalPort();
    }

    void close() throws IOException
    {
        server.close();
    }

    public void run()
    {
        while (!server.isClosed())
        {
            try
            {
                final Socket socket = server.accept();
                new Thread(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            serve(socket);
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
                }, name).start();
            }
            catch (IOException e)
            {
                return;
            }
        }
    }

    /** Serves one connection; the socket is closed afterwards. */
    abstract void serve(Socket socket);
}
