/*
 * Base for chat list rows that each wrap one Chat. It answers id, time, direction, send state and
 * avatar from the message, while each subclass sets type in its constructor and picks its own
 * layout.
 */
package com.ixvitro.bqpublic.activity.chat.chatadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.FileTranslation;
import com.zzy292.bqpublic.R;

import java.util.Date;

public abstract class AbsChatItem implements IChatItem {

	protected int type;
	protected Chat chatMessage;
	
	public AbsChatItem(Chat chatMessage){
		this.chatMessage = chatMessage;
	}
	@Override
	public int getType() {
		return type;
	}
	
	@Override
	public long getId() {
		return chatMessage.id;
	}
	
	public FileTranslation getFileTrans(){
		return chatMessage.singleChat != null ? chatMessage.singleChat.fileTrans : null;
	}

	@Override
	public Date getTime() {
		return new Date(chatMessage.time);
	}
	
	public Chat getChatMessage(){
		return this.chatMessage;
	}

	@Override
	public boolean isSendSuccess() {
		// Messages without a singleChat count as sent successfully; otherwise its state flag
		// decides.
		return chatMessage.singleChat != null ? chatMessage.singleChat.state : true;
	}

	@Override
	public  Bitmap getHeadPic(Context context){
		// Received messages use the shared company icon, while sent ones decode ic_person from
		// resources on every call.
		return !isSend() ? GlobalData.mBitmapModel.getCompanyHeadIcon() 
					: BitmapFactory.decodeResource(context.getResources(),R.drawable.ic_person);
	}
	
	@Override
	public boolean isSend() {
		return chatMessage.chatType == 1;//true发送的消息，false接受的消息
	}
	
	
}
