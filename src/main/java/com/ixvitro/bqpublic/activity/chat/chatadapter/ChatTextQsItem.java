/*
 * Represents a text entry in a single chat: type 19 when sent, 18 when received. The content, tip
 * flag and send state are all read from chatMessage.singleChat, falling back to an empty string or
 * false when it is missing. getText converts faces once and caches the result.
 */
package com.ixvitro.bqpublic.activity.chat.chatadapter;

import android.text.SpannableString;

import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.SingleChat;
import com.ixvitro.bqpublic.faces.FacesConverter;

public class ChatTextQsItem extends AbsChatItem {
    private SpannableString cacheString;

    public ChatTextQsItem(Chat chatMessage) {
        super(chatMessage);

        if (isSend()) {
            type = 19;
        } else {
            type = 18;
        }
    }

    public SpannableString getText(int imageMaxHeight) {
        // Built once on the first call; only face images are converted, and no link spans are
        // added.
        if (cacheString == null) {
            cacheString = FacesConverter.getInstance().getFacesSpannableString(
                    GlobalData.applicationContext, getContent(),
                    imageMaxHeight);
        }
        return cacheString;
    }

    public String getContent() {
        String content = "";
        SingleChat sc = chatMessage.singleChat;
        if (sc != null) {
            content = sc.content;
        }
        // A null comes either from a missing SingleChat or from null content, and both become "".
        if (content == null)
            content = "";
        return content;
    }

    public boolean isTipMsg() {
        SingleChat sc = chatMessage.singleChat;
        return sc != null ? sc.isTipMsg : false;
    }

    @Override
    public boolean isSendSuccess() {
        SingleChat sc = chatMessage.singleChat;
        // The send state comes straight from sc.state; the base class check is not used.
        return sc != null ? sc.state : false;
    }

    @Override
    public int getLayoutId() {
        // Type 18 uses chat_item_tip; type 19 uses chat_item_video_left.
        return type == 18 ? R.layout.chat_item_tip
                : R.layout.chat_item_video_left;
    }
}
