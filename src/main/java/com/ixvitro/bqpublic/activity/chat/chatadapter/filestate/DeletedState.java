/*
 * State for a chat file item whose file is missing. It hides the progress bar and shows status
 * text only for received items. On click it asks the offline file manager to fetch the file again,
 * but only when the transfer is still on the server and the app is online.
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

/**
 * 文件不存在状态相关
 * */
public class DeletedState extends AbsFileState {

	public DeletedState(ChatFileItem item) {
		super(item);
	}


	@Override
	public void setProgress(ProgressBar complete) {
		//不需要含有进度条的状态
		complete.setVisibility(View.GONE);
	}

	@Override
	public String getFileStateString() {
		String stateStr = "";
		// Sent items get an empty string, and only received items show the
		// custom_face_not_exist_now text.
		if (!item.isSend()) {
			stateStr = GlobalData.applicationContext.getString(R.string.custom_face_not_exist_now);
		}
		return stateStr;
	}

	@Override
	public void click(Activity activity, Chat item) {
		// The checks run in order: a transfer no longer on the server shows the failure toast
		// before connectivity is even checked.
		if (!this.item.getFileTrans().isOnServer) {
			AndroidUtil.showShortToast(activity, GlobalData.applicationContext.getString(R.string.chat_audio_file_down_fail));
			return;
		}else if(!GlobalData.isOnline()){
			AndroidUtil.showShortToast(activity, R.string.sdcard_is_unmount);
			return;
		}
		
		// The parameter item is the Chat, while this.item is the ChatFileItem; only single chats
		// restart recv with their sender and then call resetState, other chats are ignored.
		SingleChat singleItem = item.singleChat;
		if(singleItem!=null){
			OffLineFileManage.getOffLineFileManageInstance().recv(this.item.getFileTrans(),singleItem.sender);
			this.item.resetState();
		}
	}
	
}
