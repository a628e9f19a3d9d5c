/*
 * Renders a plain-text chat message. The layout side comes from the message direction, and the
 * text is turned once into a SpannableString with face images, which is then cached.
 */
package com.ixvitro.bqpublic.entity.chat;

import android.text.SpannableString;
import android.widget.TextView;

import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.faces.FacesConverter;

public class ChatTextItem extends AbsChatItem {
	private SpannableString cacheString;

	public ChatTextItem(Chat chatMessage) {
		super(chatMessage);

		// Sent messages get type 1 and received ones get 0. getLayoutId maps 0 to the left layout
		// and any other value to the right one.
		if (isSend()) {
			this.type = 1;
		} else {
			this.type = 0;
		}
	}
	
	public SpannableString getText(TextView tv) {
		String content = "";
		// The span is built on the first call only. Later calls ignore tv, so face size stays
		// fixed by the first TextView's line height. Null content is converted as an empty string.
		if(cacheString == null) {
			if(chatMessage.textMessage != null && chatMessage.textMessage.content != null) {
				content = chatMessage.textMessage.content;
			}
			
			cacheString = FacesConverter.getInstance().getFacesSpannableString(GlobalData.globalContext, content, 
					tv.getLineHeight());
		}
		
		return cacheString;
	}

	@Override
	public int getLayoutId() {
		return this.type == 0 ? R.layout.chat_item_text_left : R.layout.chat_item_text_right;
	}

}
