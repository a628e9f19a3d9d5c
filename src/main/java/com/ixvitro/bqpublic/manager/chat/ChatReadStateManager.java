package com.ixvitro.bqpublic.manager.chat;

import com.ixvitro.bqpublic.activity.chat.ChatModel;
import com.ixvitro.bqpublic.entity.SingleChat;
import com.ixvitro.bqpublic.manager.database.SingleChatDb;
import com.ixvitro.bqpublic.manager.thread.data.DataParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Read states from the server: the sids of the user's messages that have been read, as a count
 * and each sid's high and low halves.
 */
public class ChatReadStateManager
{
    /**
     * Messages read just now (215).
     */
    public void executeSet(byte[] data)
    {
        noticeRead(data);
    }

    /**
     * The read states asked for (218).
     */
    public void executeSync(byte[] data)
    {
        noticeRead(data);
    }

    private void noticeRead(byte[] data)
    {
        List<ReadStateItemData> items = new ArrayList<ReadStateItemData>();
        for (long sid : MessageSyncManager.parseSids(new DataParser(data)))
        {
            items.add(new ReadStateItemData(sid));
        }
        SingleChatDb scdb = new SingleChatDb();
        List<SingleChat> read = new ArrayList<SingleChat>();
        for (long id : scdb.getSingleChatIdsByRevSids(items))
        {
            read.add(scdb.findSingleChatById(id));
        }
        if (!read.isEmpty() && ChatModel.iMsgNotice != null)
        {
            ChatModel.iMsgNotice.noticeSingleChat(read, false, true);
        }
    }
}
