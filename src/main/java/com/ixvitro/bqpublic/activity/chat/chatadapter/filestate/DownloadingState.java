/*
 * Handles a file item while it is downloading. The progress bar shows the rate the offline file
 * manager reports for this transfer's id, and a click stops that transfer.
 */
package com.ixvitro.bqpublic.activity.chat.chatadapter.filestate;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.activity.chat.chatadapter.ChatFileItem;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.manager.offlinefile.OffLineFileManage;

/**
 * 下载状态相关
 * */
public class DownloadingState extends AbsFileState {

	public DownloadingState(ChatFileItem item) {
		super(item);
	}

	@Override
	public void setProgress(ProgressBar complete) {
		complete.setVisibility(View.VISIBLE);
		// The rate is fetched on every call, so each redraw shows the manager's current value for
		// this id.
		int rate = OffLineFileManage.getOffLineFileManageInstance().getRate(item.getFileTrans().id);
		complete.setProgress(rate);

	}

	@Override
	public String getFileStateString() {
		return "";
	}

	@Override
	public String getRecordStateString() {
		// Sent items get chat_cannot_view_pic and received items get chat_video_finish.
		if(item.isSend()){
			return GlobalData.applicationContext.getString(R.string.chat_cannot_view_pic);
		}
		return GlobalData.applicationContext.getString(R.string.chat_video_finish);
	}
	
	@Override
	public void click(Activity activity, Chat item) {
		// Stops the transfer by id and then calls resetState on the item, so the state is changed
		// only through the item after the stop.
		OffLineFileManage.getOffLineFileManageInstance().stop(this.item.getFileTrans().id);
		this.item.resetState();
	}
	
}
