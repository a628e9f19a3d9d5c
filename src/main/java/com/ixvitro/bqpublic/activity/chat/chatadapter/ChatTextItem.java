/*
 * Represents a plain text chat message: type 1 when sent, 0 when received, and the type picks the
 * layout. getText turns the content into a SpannableString with face images through
 * FacesConverter, then makes e-mail addresses, web links and phone numbers clickable. The result
 * is built once and cached.
 */
package com.ixvitro.bqpublic.activity.chat.chatadapter;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Patterns;

import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.custom.linkspan.ClickableEmailSpan;
import com.ixvitro.bqpublic.custom.linkspan.ClickablePhoneSpan;
import com.ixvitro.bqpublic.custom.linkspan.ClickableURLSpan;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.faces.FacesConverter;

import java.util.regex.Matcher;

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
        // Never returns null; a missing text message or missing content gives an empty string.
        String content = "";
        if(chatMessage.textMessage != null && chatMessage.textMessage.content != null) {
            content = chatMessage.textMessage.content;
        }
        return content;
    }

    public SpannableString getText(int imageMaxHeight){
        // Only the first call builds the string, so a later imageMaxHeight has no effect on the
        // cached result.
        if(cacheString == null){
            cacheString = FacesConverter.getInstance().getFacesSpannableString(GlobalData.applicationContext, getContent(),  imageMaxHeight);
            addLinks(cacheString);
        }
        return cacheString;
    }

    /**
     * E-mail addresses, then links, then phone numbers get their clickable span, each where no
     * earlier one lies. A link without a scheme opens as http.
     */
    private static void addLinks(SpannableString text){
        for(int kind = 0; kind < 3; kind++){
            Matcher m = (kind == 0 ? Patterns.EMAIL_ADDRESS : kind == 1 ? Patterns.WEB_URL : Patterns.PHONE).matcher(text);
            while(m.find()){
                // A match that overlaps any clickable span already set is skipped; for example,
                // the domain inside an e-mail address that WEB_URL also matches.
                if(text.getSpans(m.start(), m.end(), ClickableSpan.class).length > 0){
                    continue;
                }
                String found = m.group();
                // The URL span gets the address to open and the text exactly as found.
                Object span = kind == 0 ? new ClickableEmailSpan(found)
                        : kind == 1 ? new ClickableURLSpan(found.contains("://") ? found : "http://" + found, found)
                        : new ClickablePhoneSpan(found);
                text.setSpan(span, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    @Override
    public int getLayoutId() {
        // Type 0 (received) uses chat_item_video_right; type 1 uses chat_load_more_header.
        return type == 0 ? R.layout.chat_item_video_right
                : R.layout.chat_load_more_header;
    }
}
