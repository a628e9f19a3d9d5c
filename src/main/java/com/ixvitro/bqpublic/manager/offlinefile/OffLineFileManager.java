package com.ixvitro.bqpublic.manager.offlinefile;

import com.ixvitro.bqpublic.activity.chat.ChatModel;
import com.ixvitro.bqpublic.activity.chat.NewMsgNoticer;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.FileTranslation;
import com.ixvitro.bqpublic.entity.SingleChat;
import com.ixvitro.bqpublic.manager.attach.SMessageFile;
import com.ixvitro.bqpublic.manager.database.ChatDB;
import com.ixvitro.bqpublic.manager.database.SingleChatDb;
import com.ixvitro.bqpublic.manager.thread.SendMessageList;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * File notices on the chat server: one received from the public account (41, or 288 for a file
 * that is fetched as sender 0), and the notice sent to the receivers of an uploaded file.
 */
public class OffLineFileManager
{
    /**
     * Stores the file notice as a received file message, not yet downloaded.
     */
    public void execute(byte[] data, short type, boolean isOffline, boolean isOther)
    {
        SMessageFile sm = new SMessageFile();
        sm.convertFromByte(data);
        Chat chat = new ChatDB().insertChat((short) 0, 6);
        FileTranslation ft = new FileTranslation();
        ft.name = sm.fileName;
        ft.size = sm.mFileSizeLow | (sm.mFileSizeHigh << 32);
        ft.fileid = sm.mFileId;
        ft.type = isOther ? "7" : "4";
        ft.filePath = "";
        SingleChat sc = new SingleChat();
        sc.baseChatId = chat.id;
        sc.chatType = (short) (isOther ? 7 : 4);
        sc.content = sm.fileName;
        sc.sender = sm.mFrom;
        sc.rev_sid = sm.recvSid;
        sc.logTime = sm.updateTime;
        sc.state = true;
        sc.fileTrans = ft;
        new SingleChatDb().insertSingleChat(sc);
        chat.singleChat = sc;
        NewMsgNoticer.getInstance().notice(1);
        if (ChatModel.iMsgNotice != null)
        {
            ChatModel.iMsgNotice.noticeChat(new ArrayList<Chat>(Arrays.asList(chat)), false);
        }
    }

    /**
     * Tells each receiver of an uploaded file where to fetch it; the reply gives the message its
     * sid and time.
     */
    public void sendRequest(String recvIds, long fileSize, String name, long fileId, FileTranslation ft)
    {
        for (String id : recvIds.split(","))
        {
            if (id.trim().length() == 0)
            {
                continue;
            }
            SMessageFile sm = new SMessageFile(fileSize, name, Long.parseLong(id.trim()), fileId);
            sm.setmCallback(new ChatFileMessageCallback(ft));
            SendMessageList.getBQInstance().send(sm);
        }
    }
}
