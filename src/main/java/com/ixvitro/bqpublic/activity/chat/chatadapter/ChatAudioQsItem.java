/*
 * Chat row for a voice message carried as a file transfer, type 17 when sent and 16 when received.
 * Its length, progress and send state come from the message's FileTranslation and from the receive
 * progress kept by AttachRecvManage. setProgressBar tags the bar, so later progress and file
 * updates reach it only while the view still shows this row.
 */
package com.ixvitro.bqpublic.activity.chat.chatadapter;

import android.view.View;
import android.widget.ProgressBar;

import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.manager.attach.AttachRecvManage;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.FileTranslation;
import com.ixvitro.bqpublic.entity.SingleChat;

import org.apache.log4j.Logger;

public class ChatAudioQsItem extends AbsChatFileItem {

	public boolean isPlaying;
	private ProgressBar pb;
	private Logger logger = Logger.getLogger("");

	public ChatAudioQsItem(Chat chatMessage) {
		super(chatMessage);
		if (isSend()) {
			type = 17;
		} else {
			type = 16;
		}
	}

	public long getFileTimeLength() {
		SingleChat sc = chatMessage.singleChat;
		return sc != null && sc.fileTrans != null ? sc.fileTrans.filelen : 0;
	}

	@Override
	public int getLayoutId() {
		return type == 16 ? R.layout.chat_item_dialog
				: R.layout.chat_item_file_left;
	}

	public int getAnimation() {
		return type == 16 ? R.anim.chat_audio_left_animation_list
				: R.anim.chat_audio_right_animation_list;
	}

	public int getBackground() {
		return type == 16 ? R.drawable.chajin
				: R.drawable.chat_audio_progress_10;
	}

	public void setProgressBar(ProgressBar pb) {
		this.pb = pb;
		if (pb != null) {
			pb.setTag(this);
			// The bar stays hidden when no transfer progress is recorded, unless the message was
			// queued before login. getFileTrans() must be non-null here.
			if (AttachRecvManage.getAttachInstance().getRate(getFileTrans().id) == 0
					&& !getChatMessage().sendBeforeLogin) {
				pb.setVisibility(View.GONE);
			} else {
				pb.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void updateProgress(int rate) {

		if (pb == null || pb.getTag() != this) {
			return;
		}
		pb.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean isSendSuccess() {
		// Example: rate 0, not downloaded and not sent before login gives false, even when
		// singleChat.state is true. sendBeforeLogin forces the attachment part to true.
		boolean attachFlag = AttachRecvManage.getAttachInstance().getRate(
				getFileTrans().id) != 0 || getFileTrans().isDownloaded;
		
		if(getChatMessage().sendBeforeLogin){
			attachFlag = true;
		}
		return super.isSendSuccess() && attachFlag;
	}

	@Override
	public void updateFileView(FileTranslation ft) {
		// Stores the new transfer data first, so singleChat must exist. The bar is hidden only if
		// it still belongs to this row.
		chatMessage.singleChat.fileTrans = ft;
		if (pb == null || pb.getTag() != this) {
			return;
		}
		pb.setVisibility(View.GONE);
	}

	@Override
	public void setPlayState(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}

}
