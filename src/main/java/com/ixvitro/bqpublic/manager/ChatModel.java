package com.ixvitro.bqpublic.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.ixvitro.bqpublic.activity.BqPublicActivity;
import com.ixvitro.bqpublic.activity.BqPublicWebActivity;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.inf.IMsgNotice;
import com.ixvitro.bqpublic.manager.database.ChatDB;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Keeps the in-memory chat list for the public account screen and loads it from ChatDB in pages of
 * LOAD_MORE_COUNT.
 */
public class ChatModel implements IMsgNotice {

    private Logger logger = Logger.getLogger(ChatModel.class);
    protected BqPublicActivity activity;
    
    public static final int LOAD_MORE_COUNT = 20;

    protected List<Chat> chatList = new ArrayList<Chat>();
    protected Handler handler;
    protected int currentMsgCount;

    public boolean hasLoadChat = false;

    public ChatModel(BqPublicActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    public void loadData() {
        ChatDB chatDB = new ChatDB();
        List<Chat> list = new ArrayList<Chat>();
        // The transaction always ends in finally. It is marked successful only if the read did not
        // throw.
        chatDB.beginTransaction();
        try {
            list = chatDB.getChatList(LOAD_MORE_COUNT);
            chatDB.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            chatDB.endTransaction();
        }

        // Other methods here change chatList while holding its monitor. The list is replaced under
        // that same lock.
        synchronized (chatList) {
            chatList.clear();
            chatList.addAll(list);
        }

        hasLoadChat = true;
    }

    public void loadMoreMessage() {
        logger.info("loadMoreMessage...");
        // More history is paged from the first chat's time, so an empty list has no anchor.
        if (chatList.size() < 1)
            return;

        // The database read runs off the caller's thread. The result comes back through the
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
        // Receivers identify this result by what == 100, with obj holding the List of Chat.
        msg.what = 100;
        msg.obj = scs;
        msg.sendToTarget();
    }

    public Chat createChatMessage(short chatType, short type) {
        Chat chat = new Chat();
        chat.chatType = chatType;
        chat.type = type;
        // Uses the plain local clock, without the offset BaseChatMessage applies.
        chat.time = System.currentTimeMillis();
        return chat;
    }

    public Chat getChatById(long id) {
        synchronized (chatList) {
            Iterator<Chat> iterator = chatList.iterator();
            while (iterator.hasNext()){
                Chat chat = iterator.next();
                // Returns the first chat with this id, or null if none matches.
                if (chat.id == id){
                    return chat;
                }
            }
        }

        return null;
    }

    /**
     * Returns the live list. Callers that iterate it should hold its lock.
     */
    public List<Chat> getChatList() {
        return chatList;
    }

    public void addChatMessage(Chat chat) {
        synchronized (chatList) {
            chatList.add(chat);
        }
    }

    @Override
    public void noticeChat(List<Chat> chats, boolean isSend) {

    }

    @Override
    public void noticeMsgSendState(Chat chat, boolean isSuccess) {

    }

    /**
     * 跳转到公众号文章页面
     * @param context   显示文章页所需的activity
     * @param articleUrl 文章url
     */
    public void goShowArticle(Context context, String articleUrl) {
        Intent intent = new Intent(context, BqPublicWebActivity.class);
        // The key "article_url" must match the one BqPublicWebActivity reads.
        intent.putExtra("article_url", articleUrl);
        context.startActivity(intent);
    }
}
