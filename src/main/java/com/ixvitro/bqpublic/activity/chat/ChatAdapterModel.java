/*
 * Keeps the rows of the chat list as IChatItem objects, one per Chat, each built by
 * ChatItemViewFactory. setMsgList rebuilds every row from a message list, addItem and appendItem
 * add at the end, and insertItem places a row in time order, breaking ties by id. The lookups scan
 * from the front and return the first match, or -1 when nothing matches.
 */
package com.ixvitro.bqpublic.activity.chat;

import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.FileTranslation;
import com.ixvitro.bqpublic.activity.chat.chatadapter.AbsChatFileItem;
import com.ixvitro.bqpublic.activity.chat.chatadapter.IChatItem;

import java.util.ArrayList;
import java.util.List;

public class ChatAdapterModel {

    private List<IChatItem> itemList = new ArrayList<IChatItem>();
    private ChatItemViewFactory factory = ChatItemViewFactory.getInstance();

    public List<IChatItem> getItemList() {
        return itemList;
    }

    public IChatItem getItem(int position) {
        return itemList.get(position);
    }

    public int getSize() {
        return itemList.size();
    }

    /**
     * 清空后按消息列表重建聊天项
     * @param msgList
     */
    public void setMsgList(List<Chat> msgList) {
        itemList.clear();
        // Locks the message list while copying it, so a list that other code changes under the
        // same lock, such as ChatModel's chat list, is not changed mid-copy; the rows keep the
        // list's own order.
        synchronized (msgList) {
            for (Chat pc : msgList) {
                addItem(pc);
            }
        }
    }

    /**
     * 增加单个ChatItem在末尾
     * @param pc
     */
    public void addItem(Chat pc) {
        IChatItem item = factory.createChatItemView(pc);
        itemList.add(item);
    }

    /**
     * 按当前时间顺序插入item
     * @param sc
     */
    public void insertItem(Chat sc) {
        IChatItem item = factory.createChatItemView(sc);
        int pos = getItemInsertPos(sc);
        itemList.add(pos, item);
    }

    /**
     * 追加Item
     * @param sc
     */
    public void appendItem(Chat sc) {
        IChatItem item = factory.createChatItemView(sc);
        itemList.add(item);
    }

    /**
     * 获取大于等于当前时间的pos
     * @return
     */
    private int getItemInsertPos(Chat sc) {
        // Scans from the end for the last row that sorts before sc. With row times 100, 200, 300
        // and sc.time 250, i=2 fails and i=1 matches, so the result is 2. An equal time places sc
        // after that row only when sc.id is larger; otherwise the scan goes on to earlier rows.
        int len = itemList.size();
        for (int i = len-1; i>=0; i--) {
            IChatItem item = itemList.get(i);
            if (sc.time>item.getTime().getTime()) {
                return i+1;
            } else if (sc.time==item.getTime().getTime()) {
                if (sc.id>itemList.get(i).getId()) {
                    return i+1;
                }
            }
        }

        // No earlier row, or an empty list, puts the new row at the head.
        return 0;
    }

    public int getPosByChatId(int chatId) {
        int len = itemList.size();
        for (int i=0; i<len; i++) {
            if (itemList.get(i).getId()==chatId) {
                return i;
            }
        }

        return -1;
    }

    /**
     * 清除指定项目
     * @param item
     */
    public void removeItem(IChatItem item) {
        itemList.remove(item);
    }

    /**
     * The position of the file row whose file has this id, or -1.
     */
    public int getFileItemPosByfileId(long ftId) {
        for (int i = 0; i < itemList.size(); i++) {
            IChatItem item = itemList.get(i);
            if (item instanceof AbsChatFileItem) {
                FileTranslation ft = ((AbsChatFileItem) item).getFileTrans();
                if (ft != null && ft.id == ftId) {
                    return i;
                }
            }
        }
        return -1;
    }
}
