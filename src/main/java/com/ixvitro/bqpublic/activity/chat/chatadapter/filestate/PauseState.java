/*
 * Handles a paused download. The progress bar shows how far the download got, the status text is
 * fixed, and a click resumes the download through the offline file manager when the app is online
 * and the chat is a single chat.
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
 * 暂停状态相关
 * */
public class PauseState extends AbsFileState {
	
	public PauseState(ChatFileItem item) {
		super(item);
	}

	@Override
	public void setProgress(ProgressBar complete) {
		complete.setVisibility(View.VISIBLE);
		//暂停时进度以负数保存
		int rate = -OffLineFileManage.getOffLineFileManageInstance().getRate(item.getFileTrans().id);
		// Zero means no rate is recorded, so the percentage comes from bytes already on disk: 300
		// of 1200 bytes gives 300*100/1200 = 25, computed in long before the int cast.
		if(rate == 0){
			//没有记录时按本地文件大小计算
			File file = new File(item.getFileTrans().filePath);
			
			long length = file.length();
			rate = (int)(length*100/item.getFileTrans().size);
		}
		
		complete.setProgress(rate);
		
	}

	/**
	 * 获得文件状态
	 */
	@Override
	public String getFileStateString() {
		return GlobalData.applicationContext.getString(R.string.custom_face_is_full);
	}

	@Override
	public void click(Activity activity, Chat item) {
		// Unlike DeletedState, resuming does not check whether the file is still on the server,
		// only whether the app is online.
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
