package com.ixvitro.bqpublic.manager.chat;

import com.google.gson.Gson;
import com.ixvitro.bqpublic.activity.chat.ChatModel;
import com.ixvitro.bqpublic.activity.chat.NewMsgNoticer;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.data.SystemSetting;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.FileTranslation;
import com.ixvitro.bqpublic.entity.ImageMessage;
import com.ixvitro.bqpublic.entity.MorePicMessage;
import com.ixvitro.bqpublic.entity.SingleChat;
import com.ixvitro.bqpublic.entity.SinglePicMessage;
import com.ixvitro.bqpublic.entity.TextMessage;
import com.ixvitro.bqpublic.entity.VideoMessage;
import com.ixvitro.bqpublic.entity.VoiceMessage;
import com.ixvitro.bqpublic.manager.attach.AttachRecvManage;
import com.ixvitro.bqpublic.manager.database.ChatDB;
import com.ixvitro.bqpublic.manager.database.SingleChatDb;
import com.ixvitro.bqpublic.manager.thread.SendMessageList;
import com.ixvitro.bqpublic.manager.thread.data.DataParser;
import com.ixvitro.bqpublic.qs.data.BaseChatMessage;
import com.ixvitro.bqpublic.server.data.chat.OfflineRingTimeHelper;
import com.ixvitro.bqpublic.server.data.chat.SendChatMessage;
import com.ixvitro.bqpublic.server.data.global.SMessageSid;

import org.apache.log4j.Logger;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stores the messages the user sends and those the public account sends.
 *
 * A received message is: type (4 bytes: the chat type, 0 to 5), sender, sid high, sid low, time in
 * seconds (4 bytes each), the length of the content (4 bytes) and the content, UTF-8 JSON with the
 * fields of the type's detail: TextMessage, SinglePicMessage, an array of MorePicMessage,
 * ImageMessage, VoiceMessage or VideoMessage.
 */
public class ChatMessageManager
{
    private static final Logger logger = Logger.getLogger(ChatMessageManager.class);

    /** The server's clock less this one's, in ms, from the login. */
    public static long timeInterval;

    private static final Gson gson = new Gson();

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Stores a received message and tells the chat screen; an offline one is noticed with the
     * rest at the end of the offline messages.
     */
    public void execute(byte[] data, short type, boolean isOffline)
    {
        Chat chat = saveReceived(new DataParser(data));
        if (chat == null)
        {
            return;
        }
        if (isOffline)
        {
            OfflineRingTimeHelper.getInstance().add();
        }
        else
        {
            NewMsgNoticer.getInstance().notice(1);
        }
        if (ChatModel.iMsgNotice != null)
        {
            ChatModel.iMsgNotice.noticeChat(new ArrayList<Chat>(Arrays.asList(chat)), false);
        }
    }

    /**
     * Reads one received message from dp and stores it, with its sid as the sync point; null for a
     * type this client does not show.
     */
    Chat saveReceived(DataParser dp)
    {
        int msgType = dp.parseInt();
        dp.parseLong();
        long sid = (dp.parseLong() << 32) | dp.parseLong();
        long time = dp.parseLong() * 1000;
        String content = new String(dp.parseBytes(dp.parseInt()), UTF_8);
        Chat chat = new Chat();
        chat.chatType = 0;
        chat.type = (short) msgType;
        chat.time = time;
        switch (msgType)
        {
            case 0:
                chat.textMessage = gson.fromJson(content, TextMessage.class);
                break;
            case 1:
                chat.singlePicMessage = gson.fromJson(content, SinglePicMessage.class);
                break;
            case 2:
                chat.morePicMessages = new ArrayList<MorePicMessage>(Arrays.asList(gson.fromJson(content,
                        MorePicMessage[].class)));
                break;
            case 3:
                chat.imageMessage = gson.fromJson(content, ImageMessage.class);
                break;
            case 4:
                chat.voiceMessage = gson.fromJson(content, VoiceMessage.class);
                break;
            case 5:
                chat.videoMessage = gson.fromJson(content, VideoMessage.class);
                break;
            default:
                logger.warn("message type " + msgType + " is not shown");
                return null;
        }
        new ChatDB().addItem(chat);
        SystemSetting.getInstance().setMaxMessageSyncRecvSid(sid);
        return chat;
    }

    /**
     * The sid and time the server gave a sent message, from its reply.
     */
    public SMessageSid executeSendSid(byte[] data)
    {
        SMessageSid sms = new SMessageSid();
        sms.convertFromByte(data);
        return sms;
    }

    /**
     * Stores a message of the user's own, with its file if it has one: a chat row of type 6 and
     * its singlechat row. The message learns both ids.
     */
    public Chat saveMessage(BaseChatMessage bcm, boolean isSend)
    {
        Chat chat = new ChatDB().insertChat((short) (isSend ? 1 : 0), 6);
        SingleChat sc = new SingleChat();
        sc.baseChatId = chat.id;
        sc.chatType = (short) bcm.getChatType();
        sc.content = bcm.getContent();
        sc.logTime = bcm.getSendTime();
        sc.sender = bcm.getSendPersonId();
        sc.isTipMsg = bcm.isTipText();
        sc.fileTrans = bcm.getFileTrans().isEmpty() ? null : bcm.getFileTrans().get(0);
        new SingleChatDb().insertSingleChat(sc);
        chat.singleChat = sc;
        bcm.setChatId(chat.id);
        bcm.setMid(sc.id);
        return chat;
    }

    /**
     * Stores the message and, while logged in, queues it for the chat server; its callback hears
     * of the reply.
     */
    public Chat sendRequest(SendChatMessage scm) throws IOException
    {
        Chat chat = saveMessage(scm.getChatMessage(), true);
        if (GlobalData.isOnline())
        {
            uploadFiles(scm.getChatMessage());
            SendMessageList.getBQInstance().send(scm);
        }
        return chat;
    }

    /**
     * Uploads the pictures and voices of a message to the attachment server.
     */
    public static void uploadFiles(BaseChatMessage bcm)
    {
        for (FileTranslation ft : bcm.getFileTrans())
        {
            AttachRecvManage.getAttachInstance().send(ft, bcm.getRecvIds());
        }
    }
}
