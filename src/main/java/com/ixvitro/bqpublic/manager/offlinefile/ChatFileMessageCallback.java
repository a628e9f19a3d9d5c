/*
 * Handles the outcome of sending a chat file message. On success it decodes the server's sid
 * reply, stores sid and time on the single chat, updates the parent chat's time and tells the
 * message notice listener. On failure it marks the single chat failed and reports that. Both paths
 * find the single chat by the file's chat id, then its parent chat by baseChatId.
 */
package com.ixvitro.bqpublic.manager.offlinefile;

import android.util.Log;

import com.ixvitro.bqpublic.activity.chat.ChatModel;
import com.ixvitro.bqpublic.manager.thread.data.IMessageCallBack;
import com.ixvitro.bqpublic.data.SystemSetting;
import com.ixvitro.bqpublic.manager.database.ChatDB;
import com.ixvitro.bqpublic.manager.database.SingleChatDb;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.FileTranslation;
import com.ixvitro.bqpublic.entity.SingleChat;
import com.ixvitro.bqpublic.manager.chat.ChatMessageManager;
import com.ixvitro.bqpublic.server.data.global.SMessageSid;

public class ChatFileMessageCallback implements IMessageCallBack {
	private FileTranslation ft;
	public ChatFileMessageCallback(FileTranslation ft){
		this.ft = ft;
	}
	@Override
	public void doSendSuccess(byte[] data) {
		SMessageSid sms = new ChatMessageManager().executeSendSid(data);
		Log.e("send", sms.toString());
		ChatDB chatDb = new ChatDB();
		SingleChatDb scdb = new SingleChatDb();
		try {
			chatDb.beginTransaction();
			scdb.setChatSidAndTime(ft.chatId, sms.mSid, sms.update_time);
			SingleChat sc = scdb.findSingleChatDataById(ft.chatId);
			if(sc != null){
				sc.state = true;
				Chat chat = chatDb.findChatById(sc.baseChatId);
				if(chat!=null){
					chat.time = sms.update_time;
					chat.singleChat = sc;
					chatDb.updateTime(sc.baseChatId, sms.update_time);
					// Reached only when both the single chat and its parent chat are found; the
					// finally block ends the transaction on every path, including exceptions.
					chatDb.setTransactionSuccessful();
					ChatModel.iMsgNotice.noticeMsgSendState(chat, sc, true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			chatDb.endTransaction();
		}
		// The having-login flag is cleared and the last send time recorded even when the database
		// step failed.
		if(SystemSetting.getInstance().getIsHavingLogin())
		{
			SystemSetting.getInstance().setIsHavingLogin(false);
		}
		SystemSetting.getInstance().setSendMessageLastTime(System.currentTimeMillis());
	}

	@Override
	public void doSendFailure() {
		SingleChatDb sdb = new SingleChatDb();
		ChatDB cDb = new ChatDB();
		sdb.updateFailureChat(ft.chatId);
		SingleChat sc = sdb.findSingleChatById(ft.chatId);
		if(sc!=null){
			Chat chat = cDb.findChatById(sc.baseChatId);
			if(chat!=null){
				ChatModel.iMsgNotice.noticeMsgSendState(chat, sc, false);
			}
		}
	}

	@Override
	public void handleResult(byte[] data) {
		
	}

}
