/*
 * Handles an expired transfer: no progress bar, status text only for received items, and clicks do
 * nothing.
 */
package com.ixvitro.bqpublic.activity.chat.chatadapter.filestate;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.activity.chat.chatadapter.ChatFileItem;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.entity.Chat;

/**
 * 过期状态相关
 * */
public class ExpiredState extends AbsFileState {

	public ExpiredState(ChatFileItem item) {
		super(item);
	}

	@Override
	public void setProgress(ProgressBar complete) {
		//不需要进度条
		complete.setVisibility(View.GONE);
	}


	@Override
	public String getFileStateString() {
		String stateStr = "";
		// Sent items return an empty string and received items return chat_video_progress.
		if (!item.isSend()) {
			stateStr = GlobalData.applicationContext.getString(R.string.chat_video_progress);
		}
		return stateStr;
	}


	@Override
	public void click(Activity activity, Chat item) {
		//不需要
	}
	
}
