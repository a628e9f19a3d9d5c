package com.ixvitro.bqpublic.manager.chat;

import com.ixvitro.bqpublic.data.SystemSetting;
import com.ixvitro.bqpublic.manager.database.SingleChatDb;
import com.ixvitro.bqpublic.manager.thread.SendMessageList;
import com.ixvitro.bqpublic.manager.thread.data.DataParser;
import com.ixvitro.bqpublic.manager.thread.data.SendByteBuilder;
import com.ixvitro.bqpublic.manager.thread.data.SendPacket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fetches the messages the server holds beyond the sync point: the client asks for their sids
 * (211), the server lists them (212), the client asks for those it lacks (213), the server sends
 * them (214). A sid travels as its high and low halves; a list is preceded by its count.
 */
public class MessageSyncManager
{
    public static final long SYNC_ALL_BASECHAT = -1;

    public static final long SYNC_BASECHAT_EMPTY = -2;

    public static final short CMD_SYNC_SID_REQUEST = 211;

    public static final short CMD_SYNC_MSG_REQUEST = 213;

    private static final List<IReceivingMsgStateChanged> notifies = new CopyOnWriteArrayList<IReceivingMsgStateChanged>();

    public static void registerNotify(IReceivingMsgStateChanged notify)
    {
        notifies.add(notify);
    }

    /**
     * Receiving ended; hasMsg tells whether messages came.
     */
    public static void notifyEndRecvMsg(boolean hasMsg)
    {
        for (IReceivingMsgStateChanged notify : notifies)
        {
            notify.endReceivingMsg(hasMsg ? SYNC_ALL_BASECHAT : SYNC_BASECHAT_EMPTY);
        }
    }

    private static long getSyncPoint()
    {
        return Math.max(SystemSetting.getInstance().getMaxMessageSyncRecvSid(), new SingleChatDb().getMaxRevSid());
    }

    public void sendSyncMsgListRequest() throws IOException
    {
        for (IReceivingMsgStateChanged notify : notifies)
        {
            notify.startReceivingMsg();
        }
        List<Long> sids = new ArrayList<Long>();
        sids.add(getSyncPoint());
        send(CMD_SYNC_SID_REQUEST, sids);
    }

    /**
     * The sids the server holds beyond the sync point it was given.
     */
    public void executeSyncMsgSidList(byte[] data) throws IOException
    {
        long syncPoint = getSyncPoint();
        List<Long> missing = new ArrayList<Long>();
        for (long sid : parseSids(new DataParser(data)))
        {
            if (sid > syncPoint)
            {
                missing.add(sid);
            }
        }
        if (missing.isEmpty())
        {
            notifyEndRecvMsg(false);
        }
        else
        {
            send(CMD_SYNC_MSG_REQUEST, missing);
        }
    }

    /**
     * The messages asked for: a count, then each message's length and the message.
     */
    public void executeSyncChatMessage(byte[] data)
    {
        DataParser dp = new DataParser(data);
        int count = dp.parseInt();
        ChatMessageManager cmm = new ChatMessageManager();
        for (int i = 0; i < count; i++)
        {
            cmm.execute(dp.parseBytes(dp.parseInt()), (short) 0, true);
        }
        notifyEndRecvMsg(count > 0);
    }

    static List<Long> parseSids(DataParser dp)
    {
        List<Long> sids = new ArrayList<Long>();
        int count = dp.parseInt();
        for (int i = 0; i < count; i++)
        {
            sids.add((dp.parseLong() << 32) | dp.parseLong());
        }
        return sids;
    }

    private static void send(short cmd, final List<Long> sids)
    {
        SendPacket packet = new SendPacket()
        {
            @Override
            public byte[] getBytes() throws IOException
            {
                SendByteBuilder sb = new SendByteBuilder();
                sb.addNode(sids.size());
                for (long sid : sids)
                {
                    sb.addNode(sid >> 32);
                    sb.addNode(sid);
                }
                return sb.getBytes();
            }
        };
        packet.setmCmd(cmd);
        SendMessageList.getBQInstance().send(packet);
    }
}
