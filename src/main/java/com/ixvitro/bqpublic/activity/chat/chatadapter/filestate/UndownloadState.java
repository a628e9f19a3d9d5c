/*
 * Handles a received file that is not yet fully downloaded. Its progress bar and status text both
 * depend on whether a partial file exists at the transfer's filePath. A click starts the download
 * through the offline file manager. SendUndownloadState overrides all three for the sender side.
 */
package com.ixvitro.bqpublic.activity.chat.chatadapter.filestate;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.activity.chat.chatadapter.ChatFileItem;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.SingleChat;
import com.ixvitro.bqpublic.manager.offlinefile.OffLineFileManage;
import com.ixvitro.bqpublic.util.AndroidUtil;

import java.io.File;

/**
 * 未下载状态相关
 * */
public class UndownloadState extends AbsFileState {

	public UndownloadState(ChatFileItem item) {
		super(item);
	}

	@Override
	public void setProgress(ProgressBar complete) {
		File file = new File(item.getFileTrans().filePath);
		// A partial file shows its share of the full size: 512 of 2048 bytes gives 100*512/2048 =
		// 25. With no file, the bar is hidden.
		if (file.exists()) {
			complete.setVisibility(View.VISIBLE);
			int rate = (int)(100 * file.length() / item.getFileTrans().size);
			complete.setProgress(rate);
		} else {
			complete.setVisibility(View.GONE);
		}
		
	}

	/**
	 * 根据本地文件是否存在返回不同的状态文字
	 */
	@Override
	public String getFileStateString() {
		File file = new File(item.getFileTrans().filePath);
		// No local file gives chat_video_error. Any existing file, even a partial one, gives the
		// custom_face_is_full text, the same text PauseState uses.
		if (!file.exists()) {
			return GlobalData.applicationContext.getString(R.string.chat_video_error);
		} else {
			return GlobalData.applicationContext.getString(R.string.custom_face_is_full);
		}
	}


	@Override
	public void click(Activity activity, Chat item) {
		// When offline, a click only shows a toast. Otherwise only single chats start recv with
		// the sender and then call resetState.
		if(!GlobalData.isOnline()){
			AndroidUtil.showShortToast(activity, R.string.sdcard_is_unmount);
			return;
		}
		SingleChat singleItem = item.singleChat;
		if(singleItem!=null){
			OffLineFileManage.getOffLineFileManageInstance().recv(this.item.getFileTrans(),singleItem.sender);
			this.item.resetState();
		}
	}
	
}
