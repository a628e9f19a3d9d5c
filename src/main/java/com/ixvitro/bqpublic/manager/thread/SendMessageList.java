package com.ixvitro.bqpublic.manager.thread;

import com.ixvitro.bqpublic.manager.attach.SMessageAttachLogin;
import com.ixvitro.bqpublic.manager.login.SMessageLoginAck;
import com.ixvitro.bqpublic.manager.thread.data.CallBackTask;
import com.ixvitro.bqpublic.manager.thread.data.IMessageCallBack;
import com.ixvitro.bqpublic.manager.thread.data.Message;
import com.ixvitro.bqpublic.manager.thread.data.PacketMessage;
import com.ixvitro.bqpublic.manager.thread.data.SendPacket;
import com.ixvitro.bqpublic.server.data.global.SMessageAck;

import org.apache.log4j.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The session with the chat server: login, the queue that writes requests in order off the
 * caller's thread, and the callbacks that wait for the replies, matched by sequence number.
 */
public class SendMessageList
{
    private static final Logger logger = Logger.getLogger(SendMessageList.class);

    /** A request with no reply after this long has failed. */
    public static final long REPLY_TIMEOUT_MS = 15000;

    /** The client kind sent at login. */
    public static final short SOURCE_TYPE = 4;

    /** Set when the link has been torn down, cleared by a successful login. */
    public static boolean isReLogin = false;

    private static SendMessageList bqInstance;

    private final Communicator communicator;

    private final Map<Long, CallBackTask> callBackTasks = new ConcurrentHashMap<Long, CallBackTask>();

    private final ExecutorService writer = Executors.newSingleThreadExecutor(daemon("send"));

    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(daemon("reply-timeout"));

    private volatile long sessionId;

    public SendMessageList(Communicator communicator)
    {
        this.communicator = communicator;
    }

    public static synchronized SendMessageList getBQInstance()
    {
        if (bqInstance == null)
        {
            bqInstance = new SendMessageList(new BQCommunicator());
        }
        return bqInstance;
    }

    private static ThreadFactory daemon(final String name)
    {
        return new ThreadFactory()
        {
            public Thread newThread(Runnable r)
            {
                Thread t = new Thread(r, name);
                t.setDaemon(true);
                return t;
            }
        };
    }

    public Communicator getCommunicator()
    {
        return communicator;
    }

    /**
     * Connects and logs in on the calling thread. When the server accepts, the session starts and
     * the thread that reads the server's messages runs; otherwise the link is closed.
     */
    public synchronized SMessageLoginAck login(String host, int port, String username, String password)
            throws IOException
    {
        communicator.connect(host, port);
        SMessageAttachLogin login = new SMessageAttachLogin(username, password, SOURCE_TYPE);
        login.setmCmd(communicator.getLoginCmd());
        login.setmSecuritySeq(communicator.nextSeq());
        SMessageLoginAck ack = new SMessageLoginAck();
        try
        {
            communicator.write(login.getByte());
            ack.convertBytes(communicator.readFrame());
        }
        catch (IOException e)
        {
            communicator.close();
            throw e;
        }
        if (ack.mState == SMessageLoginAck.STATE_OK)
        {
            sessionId = ack.mSession;
            communicator.setConnected(true);
            isReLogin = false;
            new BQHandlerMessageThread(this).start();
        }
        else
        {
            communicator.close();
        }
        return ack;
    }

    /**
     * Queues a request; its callback, if any, hears of the reply or of the failure.
     */
    public void send(final Message message)
    {
        final long seq = communicator.nextSeq();
        message.setmSecuritySeq(seq);
        message.setmSessionID(sessionId);
        write(seq, message.getmCmd(), message.getmCallback(), new Writer()
        {
            public void write() throws IOException
            {
                communicator.write(message.getByte());
            }
        });
    }

    /**
     * Queues a packet command: every chunk carries the same sequence number, and one reply
     * answers the whole.
     */
    public void send(final SendPacket packet)
    {
        final long seq = communicator.nextSeq();
        write(seq, packet.getmCmd(), packet.getmCallback(), new Writer()
        {
            public void write() throws IOException
            {
                for (PacketMessage pm : packet.getPacketMessages())
                {
                    pm.setmSecuritySeq(seq);
                    pm.setmSessionID(sessionId);
                    communicator.write(pm.getByte());
                }
            }
        });
    }

    private interface Writer
    {
        void write() throws IOException;
    }

    private void write(final long seq, int cmd, final IMessageCallBack callback, final Writer w)
    {
        if (callback != null)
        {
            callBackTasks.put(seq, new CallBackTask(seq, cmd, callback));
        }
        writer.execute(new Runnable()
        {
            public void run()
            {
                if (!communicator.isConnected())
                {
                    fail(seq);
                    return;
                }
                try
                {
                    w.write();
                }
                catch (IOException e)
                {
                    logger.warn("send failed: " + e);
                    fail(seq);
                    linkLost();
                    return;
                }
                timer.schedule(new Runnable()
                {
                    public void run()
                    {
                        fail(seq);
                    }
                }, REPLY_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            }
        });
    }

    private void fail(long seq)
    {
        CallBackTask task = callBackTasks.remove(seq);
        if (task != null)
        {
            task.getCallback().doSendFailure();
        }
    }

    /**
     * Hands a frame to the request it answers; false when no request waits for this sequence.
     */
    boolean onReply(long seq, byte[] frame)
    {
        CallBackTask task = callBackTasks.remove(seq);
        if (task == null)
        {
            return false;
        }
        task.getCallback().doSendSuccess(frame);
        return true;
    }

    /**
     * Sends a heartbeat; no answer in time means the link is lost.
     */
    public void sendHeartBeat()
    {
        SMessageAck heartBeat = new SMessageAck(0, communicator.getHeartCmd());
        heartBeat.setmCallback(new IMessageCallBack()
        {
            public void doSendFailure()
            {
                linkLost();
            }

            public void doSendSuccess(byte[] data)
            {
            }

            public void handleResult(byte[] result)
            {
            }
        });
        send(heartBeat);
    }

    /**
     * The reader or a write found the link broken; a link closed on purpose is not relogged.
     */
    void linkLost()
    {
        if (communicator.isConnected())
        {
            communicator.relogin();
        }
    }

    /**
     * Closes the link; every request still waiting fails.
     */
    public void disConnect()
    {
        communicator.disConnect();
        List<Long> pending = new ArrayList<Long>(callBackTasks.keySet());
        for (Long seq : pending)
        {
            fail(seq);
        }
    }
}
