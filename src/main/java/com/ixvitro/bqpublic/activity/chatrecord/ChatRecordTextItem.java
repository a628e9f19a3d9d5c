/*
 * Record-list text item that sets its type field to 0 and returns it from getType, drawn with the
 * horizon_divider layout.
 */
package com.ixvitro.bqpublic.activity.chatrecord;

import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.activity.chat.chatadapter.ChatTextQsItem;
import com.ixvitro.bqpublic.entity.Chat;

public class ChatRecordTextItem extends ChatTextQsItem{

	public ChatRecordTextItem(Chat chatMessage) {
		super(chatMessage);
		type = 0;
	}
	
	@Override
	public int getType() {
        return type;
	}

	@Override
	public int getLayoutId() {
		return R.layout.horizon_divider;
	}
}
