package com.ixvitro.bqpublic.manager;

import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.chat.ChatAudioItem;
import com.ixvitro.bqpublic.entity.chat.ChatImageItem;
import com.ixvitro.bqpublic.entity.chat.ChatMorePicTextItem;
import com.ixvitro.bqpublic.entity.chat.ChatSinglePicTextItem;
import com.ixvitro.bqpublic.entity.chat.ChatTextItem;
import com.ixvitro.bqpublic.entity.chat.ChatVideoItem;
import com.ixvitro.bqpublic.inf.IChatItem;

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
        // Chat types 0 to 5 each map to their own item class. Any other type is shown as a text
        // item.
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
                item = new ChatVideoItem(chat);
                break;
            default:
                item = new ChatTextItem(chat);
                break;
        }
        return item;
    }
}
