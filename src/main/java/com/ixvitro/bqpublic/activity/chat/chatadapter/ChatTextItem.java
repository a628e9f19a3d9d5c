package com.ixvitro.bqpublic.activity.chat.chatadapter;

import android.text.SpannableString;

import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.faces.FacesConverter;

/**
 * Plain text item. The type code is 1 when sent and 0 when received, and it drives getLayoutId.
 */
public class ChatTextItem extends AbsChatItem {
    private SpannableString cacheString;
    public ChatTextItem(Chat chatMessage) {
        super(chatMessage);

        if(isSend()){
            type = 1;
        } else {
            type = 0;
        }
    }

    public String getContent(){
        String content = "";
        if(cacheString == null){
            // Returns an empty string when the text message or its content is missing.
            if(chatMessage.textMessage != null && chatMessage.textMessage.content != null) {
                content = chatMessage.textMessage.content;
            }
        }
        return content;
    }

    /**
     * The first result is cached, so imageMaxHeight on later calls has no effect.
     */
    public SpannableString getText(int imageMaxHeight){
        if(cacheString == null){
            cacheString = FacesConverter.getInstance().getFacesSpannableString(GlobalData.applicationContext, getContent(),  imageMaxHeight);
        }
        return cacheString;
    }

    @Override
    public int getLayoutId() {
        return type == 0 ? R.layout.chat_item_video_right
                : R.layout.chat_load_more_header;
    }
}
