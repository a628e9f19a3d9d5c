/*
 * Record-list image item that sets its type field to 1 in the constructor and returns it from
 * getType, with its own layout; messages not sent by this side count as sent.
 */
package com.ixvitro.bqpublic.activity.chatrecord;

import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.activity.chat.chatadapter.ChatImageQsItem;
import com.ixvitro.bqpublic.entity.Chat;

public class ChatRecordImageItem extends ChatImageQsItem{

	public ChatRecordImageItem(Chat chatMessage) {
		super(chatMessage);
		type = 1;
	}
	
	@Override
	public int getType() {
        return type;
	}

	@Override
	public int getLayoutId() {
		return R.layout.divider;
	}

	@Override
	public boolean isSendSuccess() {
		return super.isSendSuccess() || !isSend();
	}
}
