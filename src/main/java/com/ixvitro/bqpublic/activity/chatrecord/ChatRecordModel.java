/*
 * Supplies ChatRecordListActivity with paged records from ChatDB and routes live updates to it.
 * registerINotice swaps the activity in as ChatModel's static message listener and remembers the
 * previous one; removeINotice puts it back, so the two must be called in pairs. As an IFileUpdater
 * it turns transfer callbacks into handler messages: 602 carries the FileTranslation, and 604
 * carries the rate and the file id.
 */
package com.ixvitro.bqpublic.activity.chatrecord;

import android.os.Handler;

import com.ixvitro.bqpublic.activity.ChatRecordListActivity;
import com.ixvitro.bqpublic.activity.chat.ChatModel;
import com.ixvitro.bqpublic.activity.iupdate.IMsgNotice;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.FileTranslation;
import com.ixvitro.bqpublic.manager.attach.AttachRecvManage;
import com.ixvitro.bqpublic.manager.attach.IFileUpdater;
import com.ixvitro.bqpublic.manager.database.ChatDB;
import com.ixvitro.bqpublic.manager.database.SingleChatDb;

import java.util.List;

/**
 * The pages of the chat records: the user's own messages, oldest first, perPageNum a page. While
 * the records are shown, new messages go to them, and transfers report 602 and 604.
 */
public class ChatRecordModel implements IFileUpdater
{
    public int perPageNum = 20;

    private ChatRecordListActivity activity;

    private Handler handler;

    private IMsgNotice chatNotice;

    public ChatRecordModel(ChatRecordListActivity activity, Handler handler)
    {
        this.activity = activity;
        this.handler = handler;
    }

    public void registerINotice()
    {
        chatNotice = ChatModel.iMsgNotice;
        // The previous listener is kept in chatNotice so the chat screen gets messages again when
        // the records close.
        ChatModel.iMsgNotice = activity;
        AttachRecvManage.getAttachInstance().registerINotice(this);
    }

    /**
     * The chat screen hears of messages again.
     */
    public void removeINotice()
    {
        // Restores only if the activity is still the listener, so a listener installed by someone
        // else in the meantime is not overwritten.
        if (ChatModel.iMsgNotice == activity)
        {
            ChatModel.iMsgNotice = chatNotice;
        }
        AttachRecvManage.getAttachInstance().removeINotice(this);
    }

    public int getTotalRecord()
    {
        return new ChatDB().countSingleChat();
    }

    public int getTotalPage(int total)
    {
        // Ceiling division: 41 records at 20 a page give (41 + 19) / 20 = 3 pages, and 0 records
        // give 0 pages.
        return (total + perPageNum - 1) / perPageNum;
    }

    /**
     * The 1-based page that holds the chat; the last page when it is not found.
     */
    public int getCurrPageById(int chatId)
    {
        // Loads every record to find the chat's position, so the cost grows with the whole
        // history.
        List<Chat> all = new ChatDB().findSingleChatPage(0, Integer.MAX_VALUE);
        for (int i = 0; i < all.size(); i++)
        {
            if (all.get(i).id == chatId)
            {
                // Index 45 at 20 a page lands on page 45 / 20 + 1 = 3.
                return i / perPageNum + 1;
            }
        }
        return getTotalPage(all.size());
    }

    public List<Chat> getSingleChatList(int start)
    {
        return new ChatDB().findSingleChatPage(start, perPageNum);
    }

    public Chat getSingleChatById(long id)
    {
        Chat chat = new ChatDB().findChatById(id);
        if (chat != null)
        {
            // The chat row alone lacks the message, so the single chat is joined here; the result
            // is null when the chat id is unknown.
            chat.singleChat = new SingleChatDb().findSingleChatByChatId(id);
        }
        return chat;
    }

    @Override
    public void updateFileView(FileTranslation ft)
    {
        handler.obtainMessage(602, ft).sendToTarget();
    }

    @Override
    public void updateProgress(long fId, int rate, int ftType, boolean isSend, boolean isSmallPic)
    {
        // The rate goes in arg1 and the file id in obj; ftType, isSend and isSmallPic are not
        // passed on.
        handler.obtainMessage(604, rate, 0, fId).sendToTarget();
    }
}
