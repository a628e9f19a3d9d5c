/*
 * Backs the public-account chat screen: it loads chats from ChatDB into chatList, builds outgoing
 * BaseChatMessage objects, and turns manager callbacks into Handler messages so the screen reacts
 * on the handler's thread. The constructor registers the model as the static iMsgNotice and with
 * AttachRecvManage for file updates; destroy undoes both, so each model needs a matching destroy.
 * Messages made while offline wait in offlineMessages until loginSucc sends them or loginFail
 * reports them failed. The changes made here to chatList are made under a lock on it.
 */
package com.ixvitro.bqpublic.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.ixvitro.bqpublic.activity.BqPublicActivity;
import com.ixvitro.bqpublic.activity.BqPublicWebActivity;
import com.ixvitro.bqpublic.activity.iupdate.IMsgNotice;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.FileTranslation;
import com.ixvitro.bqpublic.entity.SingleChat;
import com.ixvitro.bqpublic.manager.attach.AttachRecvManage;
import com.ixvitro.bqpublic.manager.attach.IFileUpdater;
import com.ixvitro.bqpublic.manager.chat.ChatMessageManager;
import com.ixvitro.bqpublic.manager.database.ChatDB;
import com.ixvitro.bqpublic.manager.offlinefile.OffLineFileManage;
import com.ixvitro.bqpublic.manager.thread.SendMessageList;
import com.ixvitro.bqpublic.qs.data.BaseChatMessage;
import com.ixvitro.bqpublic.server.data.chat.SendChatMessage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ChatModel implements IMsgNotice, IFileUpdater {

    /** The chat screen's model while it lives: the managers tell it of stored messages. */
    public static IMsgNotice iMsgNotice;

    /** The kind of a message's content, as SingleChat.chatType reads it. */
    public static final int CHAT_TYPE_TEXT = 0;
    public static final int CHAT_TYPE_PICTURE = 1;
    public static final int CHAT_TYPE_VOICE = 2;
    /**
     * Matches the file type 4 that BaseChatMessage.getRecordContent turns into a file placeholder.
     */
    public static final int CHAT_TYPE_FILE = 4;

    /** The protocol's message type of a chat message. */
    public static final int MSG_TYPE_CHAT = 1;

    /** Messages made while offline, sent after the next login. */
    private final Map<BaseChatMessage, Chat> offlineMessages = new LinkedHashMap<BaseChatMessage, Chat>();

    private Logger logger = Logger.getLogger(ChatModel.class);
    protected BqPublicActivity activity;
    
    /**
     * Page size for both the first load and each load of older chats.
     */
    public static final int LOAD_MORE_COUNT = 20;

    protected List<Chat> chatList = new ArrayList<Chat>();
    protected Handler handler;
    protected int currentMsgCount;

    public boolean hasLoadChat = false;

    public ChatModel(BqPublicActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
        iMsgNotice = this;
        AttachRecvManage.getAttachInstance().registerINotice(this);
    }

    public void destroy() {
        // Clears the static slot only when it still points here, so a newer model that registered
        // meanwhile stays registered.
        if (iMsgNotice == this) {
            iMsgNotice = null;
        }
        AttachRecvManage.getAttachInstance().removeINotice(this);
    }

    public void loadData() {
        ChatDB chatDB = new ChatDB();
        // Starting with an empty list means a failed read clears chatList instead of keeping stale
        // chats.
        List<Chat> list = new ArrayList<Chat>();
        chatDB.beginTransaction();
        try {
            list = chatDB.getChatList(LOAD_MORE_COUNT);
            chatDB.setTransactionSuccessful();
        } catch (Exception e) {
            // A read error is only printed; hasLoadChat is still set below.
            e.printStackTrace();
        }finally{
            chatDB.endTransaction();
        }

        synchronized (chatList) {
            chatList.clear();
            chatList.addAll(list);
        }

        hasLoadChat = true;
    }

    public void loadMoreMessage() {
        logger.info("loadMoreMessage...");
        // loadMoreLocalMsg takes the first chat's time as the anchor for findMoreChat, so with an
        // empty list there is no anchor and get(0) would throw.
        if (chatList.size() < 1)
            return;

        // The database read runs off the calling thread; its result comes back through the
        // handler.
        new Thread() {
            @Override
            public void run() {
                loadMoreLocalMsg();
            }
        }.start();
    }

    private void loadMoreLocalMsg() {
        ChatDB chatDB = new ChatDB();
        List<Chat> scs = chatDB.findMoreChat(chatList.get(0).time, LOAD_MORE_COUNT);

        Message msg = handler.obtainMessage();
        // Receivers identify this result by what == 415, with obj holding the List of Chat.
        msg.what = 415;
        msg.obj = scs;
        msg.sendToTarget();
    }

    public Chat createChatMessage(short chatType, short type) {
        Chat chat = new Chat();
        chat.chatType = chatType;
        chat.type = type;
        // Uses the local clock, unlike BaseChatMessage, whose send time adds
        // ChatMessageManager.timeInterval.
        chat.time = System.currentTimeMillis();
        return chat;
    }

    public Chat getChatById(long id) {
        synchronized (chatList) {
            Iterator<Chat> iterator = chatList.iterator();
            while (iterator.hasNext()){
                Chat chat = iterator.next();
                if (chat.id == id){
                    return chat;
                }
            }
        }

        return null;
    }

    public List<Chat> getChatList() {
        // Returns the live list, not a copy; code that walks it should lock on it as this class
        // does.
        return chatList;
    }

    public void addChatMessage(Chat chat) {
        synchronized (chatList) {
            chatList.add(chat);
        }
    }

    /**
     * The receivers of what the user sends: the public account.
     */
    public String getFileRecvIds() {
        // One id, so a BaseChatMessage built with it counts one receiver.
        return String.valueOf(GlobalData.vchat_user_id);
    }

    private BaseChatMessage message(int chatType, String content, String name, String path, int fileTranType)
            throws IOException {
        // The BaseChatMessage constructor declares IOException; the text, picture and file
        // builders rethrow it unchecked, while the voice builder passes it on.
        return new BaseChatMessage(chatType, MSG_TYPE_CHAT, getFileRecvIds(), content, name, path, fileTranType);
    }

    public BaseChatMessage getBaseChatMessage(String content) {
        try {
            return message(CHAT_TYPE_TEXT, content, null, null, 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A picture, uploaded as file secs: its name is "pic_<secs>_<file name>".
     */
    public BaseChatMessage getPicBaseChatMessage(int secs, String path) {
        try {
            // With secs 42 and path /sd/a.jpg the name is pic_42_a.jpg and the content
            // [\INSPICID:42]; the constructor parses 42 back out of the name as the file id.
            return message(CHAT_TYPE_PICTURE, BaseChatMessage.getRecordContent(secs, 1),
                    "pic_" + secs + "_" + new File(path).getName(), path, 1);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A voice recording, uploaded as file ftId.
     */
    public BaseChatMessage getRecordBaseChatMessage(long ftId, String path) throws IOException {
        return message(CHAT_TYPE_VOICE, BaseChatMessage.getRecordContent(ftId, 2),
                "voice_" + ftId + "_" + new File(path).getName(), path, 2);
    }

    /**
     * A file to send through the offline-file server, with a new file id.
     */
    public FileTranslation prepareFileTransaction(String path, int type) {
        File file = new File(path);
        FileTranslation ft = new FileTranslation();
        // The file id is the clock in whole seconds.
        ft.fileid = System.currentTimeMillis() / 1000;
        ft.name = file.getName();
        ft.filePath = path;
        // File.length gives 0 when the file does not exist.
        ft.size = file.length();
        ft.type = String.valueOf(type);
        return ft;
    }

    public BaseChatMessage getSendFileBaseChatMessage(FileTranslation ft) {
        try {
            // No path is passed, so the constructor adds no file; the ft added next is the only
            // entry, which loginSucc reads as getFileTrans().get(0).
            BaseChatMessage bcm = message(CHAT_TYPE_FILE, BaseChatMessage.getRecordContent(ft.fileid, 4), null, null, 0);
            bcm.getFileTrans().add(ft);
            return bcm;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Keeps a message made while offline until the login ends.
     */
    public void addBaseChatMessage(BaseChatMessage bcm, Chat chat) {
        synchronized (offlineMessages) {
            // The LinkedHashMap keeps insertion order, so loginSucc sends in the order messages
            // were made; adding the same message twice keeps one entry.
            offlineMessages.put(bcm, chat);
        }
    }

    private List<BaseChatMessage> takeOfflineMessages() {
        synchronized (offlineMessages) {
            // Copies and clears under one lock, so each stored message is taken once and messages
            // added during sending wait for the next call.
            List<BaseChatMessage> list = new ArrayList<BaseChatMessage>(offlineMessages.keySet());
            offlineMessages.clear();
            return list;
        }
    }

    /**
     * Sends what was made while offline: files through the offline-file server, the rest to the
     * chat server with their pictures and voices.
     */
    public void loginSucc() {
        for (BaseChatMessage bcm : takeOfflineMessages()) {
            if (bcm.getChatType() == CHAT_TYPE_FILE) {
                OffLineFileManage.getOffLineFileManageInstance().send(bcm.getFileTrans().get(0), bcm.getRecvIds());
            } else {
                SendChatMessage scm = new SendChatMessage(bcm);
                // The callback reports the send result to the screen's handler; the message's
                // pictures and voices go to uploadFiles before the message is queued.
                scm.setmCallback(new ChatMessageCallBack(bcm, handler));
                ChatMessageManager.uploadFiles(bcm);
                SendMessageList.getBQInstance().send(scm);
            }
        }
    }

    /**
     * What was made while offline has failed.
     */
    public void loginFail() {
        for (BaseChatMessage bcm : takeOfflineMessages()) {
            // arg1 carries the chat id narrowed to int and arg2 the FAILURE_OFFLINE reason.
            handler.obtainMessage(ChatMessageCallBack.MSG_SEND_FAILURE, (int) bcm.getChatId(),
                    ChatMessageCallBack.FAILURE_OFFLINE).sendToTarget();
        }
    }

    /**
     * The public account shows no typing state, so nothing is sent while the user types.
     */
    public void sendInputtingMessage(String content) {
    }

    /**
     * The chat shares no location, so there is nothing to stop.
     */
    public void stopLocation() {
    }

    @Override
    public void noticeChat(List<Chat> chats, boolean isSend) {
        // Posts what == 401 with the List of Chat in obj; isSend is not passed on.
        handler.obtainMessage(401, chats).sendToTarget();
    }

    @Override
    public void noticeSingleChat(List<SingleChat> singleChats, boolean isSend, boolean isRead) {
        // Only a bare refresh signal, what == 421; the list and flags are dropped.
        handler.sendEmptyMessage(421);
    }

    @Override
    public void noticeMsgSendState(Chat chat, SingleChat sc, boolean isSuccess) {
        // The SingleChat is attached before posting, so the success handler finds it on the chat;
        // failure posts only the id, narrowed to int, with arg2 0.
        chat.singleChat = sc;
        if (isSuccess) {
            handler.obtainMessage(ChatMessageCallBack.MSG_SEND_SUCCESS, chat).sendToTarget();
        } else {
            handler.obtainMessage(ChatMessageCallBack.MSG_SEND_FAILURE, (int) chat.id, 0).sendToTarget();
        }
    }

    @Override
    public void updateFileView(FileTranslation ft) {
        handler.obtainMessage(413, ft).sendToTarget();
    }

    @Override
    public void updateProgress(long fId, int rate, int ftType, boolean isSend, boolean isSmallPic) {
        // Posts what == 404 with the rate in arg1 and the file id, boxed as Long, in obj; the
        // other flags are dropped.
        handler.obtainMessage(404, rate, 0, fId).sendToTarget();
    }

    /**
     * 跳转到公众号文章页面
     * @param context   显示文章页所需的activity
     * @param articleUrl 文章url
     */
    public void goShowArticle(Context context, String articleUrl) {
        Intent intent = new Intent(context, BqPublicWebActivity.class);
        intent.putExtra("article_url", articleUrl);
        context.startActivity(intent);
    }
}
