/*
 * Record-list audio item with type 2 and its own layout; messages not sent by this side always
 * count as sent, so only outgoing ones can show a failure flag.
 */
package com.ixvitro.bqpublic.activity.chatrecord;

import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.activity.chat.chatadapter.ChatAudioQsItem;
import com.ixvitro.bqpublic.entity.Chat;

public class ChatRecordAudioItem extends ChatAudioQsItem{

	public ChatRecordAudioItem(Chat chatMessage) {
		super(chatMessage);
	}

	@Override
	public int getType() {
		return 2;
	}

	@Override
	public int getLayoutId() {
		return R.layout.custom_zzy_alert_dialog_progress;
	}

	@Override
	public boolean isSendSuccess() {
		return super.isSendSuccess() || !isSend();
	}
	
}
