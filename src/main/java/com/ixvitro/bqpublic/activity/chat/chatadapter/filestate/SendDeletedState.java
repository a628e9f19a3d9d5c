/*
 * Missing-file state for the sender's own items. It keeps DeletedState's hidden bar and text, but
 * a click only shows a failure toast and never downloads.
 */
package com.ixvitro.bqpublic.activity.chat.chatadapter.filestate;

import com.ixvitro.bqpublic.R;
import android.app.Activity;

import com.ixvitro.bqpublic.activity.chat.chatadapter.ChatFileItem;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.util.AndroidUtil;

/**
 * 自己发送方的文件不存在状态相关
 * */
public class SendDeletedState extends DeletedState{
	

	public SendDeletedState(ChatFileItem item) {
		super(item);
	}


	@Override
	public void click(Activity activity, Chat item) {
		AndroidUtil.showShortToast(activity, R.string.chat_audio_file_down_fail);
	}
	
}
