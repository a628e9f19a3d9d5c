/*
 * Record-list file item with type 4 and its own layout, which counts messages not sent by this
 * side as sent. A click opens the stored file only when it was downloaded or sent from here and
 * still exists on disk; a missing file shows a short toast, and other cases do nothing.
 */
package com.ixvitro.bqpublic.activity.chatrecord;

import android.app.Activity;

import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.activity.chat.chatadapter.ChatFileItem;
import com.ixvitro.bqpublic.attach.FileTypeUtil;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.util.AndroidUtil;

import java.io.File;

public class ChatRecordFileItem extends ChatFileItem{

	public ChatRecordFileItem(Chat chatMessage) {
		super(chatMessage);
		type = 4;
	}

	public String getRecordStateString(){
		return state.getRecordStateString();
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.custom_zzy_progress_dialog;
	}

	@Override
	public boolean isSendSuccess() {
		return super.isSendSuccess() || !isSend();
	}

	@Override
	public void click(Activity context,Chat bc) {
		String path = getFileTrans().filePath;
		File file = new File(path);
		if (getFileTrans().isDownloaded || isSend()) {
			if (file.exists()) {
				FileTypeUtil.openFile(file, context);
			} else {
				AndroidUtil.showShortToast(context, R.string.chat_audio_file_down_fail);
			}
		} 
	}
}
