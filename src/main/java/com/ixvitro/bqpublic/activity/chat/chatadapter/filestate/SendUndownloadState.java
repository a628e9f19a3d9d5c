/*
 * Not-downloaded state for the sender's own items. The progress bar and status text are
 * suppressed, and a click opens the local file instead of starting a download.
 */
package com.ixvitro.bqpublic.activity.chat.chatadapter.filestate;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.activity.chat.chatadapter.ChatFileItem;
import com.ixvitro.bqpublic.attach.FileTypeUtil;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.util.AndroidUtil;

import java.io.File;

/**
 * 自己发送方的下载状态相关
 * */
public class SendUndownloadState extends UndownloadState{
	

	public SendUndownloadState(ChatFileItem item) {
		super(item);
	}

	@Override
	public void setProgress(ProgressBar complete) {
		//不需要
		complete.setVisibility(View.GONE);
	}

	@Override
	public String getFileStateString() {
		//不需要
		return "";
	}

	@Override
	public void click(Activity activity, Chat item) {
		// An existing file at filePath is opened through FileTypeUtil, and otherwise a failure
		// toast is shown.
		File f = new File(this.item.getFileTrans().filePath);
		if (f != null && f.exists()) {
			FileTypeUtil.openFile(f, activity);
		} else {
			AndroidUtil.showShortToast(activity, R.string.chat_audio_file_down_fail);
		}
	}
	
}
