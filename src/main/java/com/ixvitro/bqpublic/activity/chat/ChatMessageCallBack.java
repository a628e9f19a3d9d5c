package com.ixvitro.bqpublic.activity.chat;

import android.os.Handler;

import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.data.SystemSetting;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.manager.chat.ChatMessageManager;
import com.ixvitro.bqpublic.manager.database.ChatDB;
import com.ixvitro.bqpublic.manager.database.SingleChatDb;
import com.ixvitro.bqpublic.manager.thread.data.IMessageCallBack;
import com.ixvitro.bqpublic.qs.data.BaseChatMessage;
import com.ixvitro.bqpublic.server.data.global.SMessageSid;

/**
 * The chat server's answer to a sent message: on success the stored message gets its sid and
 * time and the chat screen hears 409 with the chat; on failure it is marked failed and the screen
 * hears 407 with the chat id, and 408 in arg2 while offline.
 */
public class ChatMessageCallBack implements IMessageCallBack
{
    public static final int MSG_SEND_SUCCESS = 409;

    public static final int MSG_SEND_FAILURE = 407;

    public static final int FAILURE_OFFLINE = 408;

    private BaseChatMessage bcm;

    private Handler handler;

    public ChatMessageCallBack(BaseChatMessage bcm, Handler handler)
    {
        this.bcm = bcm;
        this.handler = handler;
    }

    @Override
    public void doSendSuccess(byte[] data)
    {
        SMessageSid sms = new ChatMessageManager().executeSendSid(data);
        SingleChatDb scdb = new SingleChatDb();
        ChatDB chatDb = new ChatDB();
        scdb.setChatSidAndTime(bcm.getMid(), sms.mSid, sms.update_time);
        scdb.updateSuccessChat(bcm.getMid());
        chatDb.updateTime(bcm.getChatId(), sms.update_time);
        Chat chat = chatDb.findChatById(bcm.getChatId());
        if (chat != null)
        {
            chat.singleChat = scdb.findSingleChatDataById(bcm.getMid());
        }
        SystemSetting.getInstance().setIsHavingLogin(false);
        SystemSetting.getInstance().setSendMessageLastTime(System.currentTimeMillis());
        handler.obtainMessage(MSG_SEND_SUCCESS, chat).sendToTarget();
    }

    @Override
    public void doSendFailure()
    {
        new SingleChatDb().updateFailureChat(bcm.getMid());
        handler.obtainMessage(MSG_SEND_FAILURE, (int) bcm.getChatId(), GlobalData.isOnline() ? 0 : FAILURE_OFFLINE)
                .sendToTarget();
    }

    @Override
    public void handleResult(byte[] result)
    {
    }
}
