package com.ixvitro.bqpublic.activity.chat;

import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.activity.chat.chatadapter.ChatAudioItem;
import com.ixvitro.bqpublic.activity.chat.chatadapter.ChatAudioQsItem;
import com.ixvitro.bqpublic.activity.chat.chatadapter.ChatFileItem;
import com.ixvitro.bqpublic.activity.chat.chatadapter.ChatImageItem;
import com.ixvitro.bqpublic.activity.chat.chatadapter.ChatImageQsItem;
import com.ixvitro.bqpublic.activity.chat.chatadapter.ChatMorePicTextItem;
import com.ixvitro.bqpublic.activity.chat.chatadapter.ChatSinglePicTextItem;
import com.ixvitro.bqpublic.activity.chat.chatadapter.ChatTextItem;
import com.ixvitro.bqpublic.activity.chat.chatadapter.ChatTextQsItem;
import com.ixvitro.bqpublic.activity.chat.chatadapter.ChatVideoMsgItem;
import com.ixvitro.bqpublic.activity.chat.chatadapter.IChatItem;
import com.ixvitro.bqpublic.entity.SingleChat;

public class ChatItemViewFactory {

    private static ChatItemViewFactory factory;

    /**
     * Creates the shared instance on first use and returns the same one afterwards.
     */
    public static ChatItemViewFactory getInstance() {
        if (factory == null) {
            factory = new ChatItemViewFactory();
        }
        return factory;
    }

    public IChatItem createChatItemView(Chat chat) {
        IChatItem item;
        // Chat types 0 to 5 each map to their own item class. Type 6, the user's own message,
        // goes by its content; any other type is shown as a text item.
        switch (chat.type) {
            case 0: // 文本
                item = new ChatTextItem(chat);
                break;
            case 1: // 单图文
                item = new ChatSinglePicTextItem(chat);
                break;
            case 2: // 多图文
                item = new ChatMorePicTextItem(chat);
                break;
            case 3: // 图片
                item = new ChatImageItem(chat);
                break;
            case 4: // 音频
                item = new ChatAudioItem(chat);
                break;
            case 5: // 视频
                item = new ChatVideoMsgItem(chat);
                break;
            case 6:
                item = createOwnItem(chat);
                break;
            default:
                item = new ChatTextItem(chat);
                break;
        }
        return item;
    }

    /**
     * The user's own message by its content: text, picture, voice, or a file of any other kind.
     */
    private IChatItem createOwnItem(Chat chat) {
        SingleChat sc = chat.singleChat;
        if (sc == null || sc.chatType == 0 || sc.fileTrans == null) {
            return new ChatTextQsItem(chat);
        }
        if (sc.isPic()) {
            return new ChatImageQsItem(chat);
        }
        if (sc.chatType == 2) {
            return new ChatAudioQsItem(chat);
        }
        return new ChatFileItem(chat);
    }
}
