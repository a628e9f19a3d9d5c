/*
 * Wraps a Chat as a list row for the chat adapter, exposing its id, time and head picture.
 * Subclasses set type, which getType returns. chatType 1 marks a sent row, and chatType 0 picks
 * the company icon instead of the default person icon.
 */
package com.ixvitro.bqpublic.entity.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.activity.chat.chatadapter.IChatItem;

import java.util.Date;

public abstract class AbsChatItem implements IChatItem {
	protected Chat chatMessage;
	protected int type;
	public AbsChatItem(Chat chat){
		chatMessage = chat;
	}
	@Override
	public int getType() {
		return type;
	}

	@Override
	public long getId() {
		return chatMessage.id;
	}

	@Override
	public Date getTime() {
		// Date reads the stored time as milliseconds since the epoch.
		return new Date(chatMessage.time);
	}

	@Override
	public Bitmap getHeadPic(Context context) {
		Bitmap bmp = null;
		if(chatMessage.chatType == 0){
			bmp = GlobalData.mBitmapModel.getCompanyHeadIcon();
		}else{
			bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_person);
		}
		return bmp;
	}

	public Chat getChatMessage(){
		return chatMessage;
	}
	
	@Override
	public boolean isSend() {
		return chatMessage.chatType == 1;
	}


	/**
	 * These rows show messages of the public account, which are never sent from here.
	 */
	@Override
	public boolean isSendSuccess() {
		return true;
	}
}
