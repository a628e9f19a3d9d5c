/*
 * Chat row for a voice message, type 5 when sent and 4 when received. The check methods compare
 * the local file against the VoiceMessage's recorded size and link to choose the background.
 * loadingAudio downloads a server-side clip through the shared async loader, saves the path and
 * read flag to the database, and refreshes the adapter when done. setProgressBar must run before
 * loadingAudio, since the download shows and hides that bar and notifies that adapter.
 */
package com.ixvitro.bqpublic.activity.chat.chatadapter;

import android.view.View;
import android.widget.ProgressBar;

import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.manager.database.VoiceMessageDB;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.FileTranslation;
import com.ixvitro.bqpublic.entity.VoiceMessage;
import com.ixvitro.bqpublic.httpUtil.AsyncAudioLoader;
import com.ixvitro.bqpublic.httpUtil.IAudioCallback;
import com.ixvitro.bqpublic.util.AndroidUtil;

import java.io.File;

public class ChatAudioItem extends AbsChatFileItem{

	public VoiceMessage voiceMessage;
	public boolean isPlaying;
	private ProgressBar pb;
	private BqPublicAdapter mBqPublicAdapter;

	public ChatAudioItem(Chat chatMessage) {
		super(chatMessage);
		if(isSend()){
			type = 5;
		}else{
			type = 4;
		}
		voiceMessage = chatMessage.voiceMessage;
	}
	
	public long getFileTimeLength() {
		return voiceMessage != null ? voiceMessage.duration : 0;
	}
	
	public String getAudioLink(){
		return voiceMessage.link;
	}
	
	/**
	 * A file counts as local only when its length equals voiceMessage.size exactly. With size
	 * 2048, a 1024-byte file fails here and passes hasNotFinishAudio instead.
	 */
	public boolean hasLocalAudio(){
		if(voiceMessage != null){
			if(voiceMessage.path != null && voiceMessage.path.length() > 0){
				File file = new File(voiceMessage.path);
				if(file.exists() && file.length() == voiceMessage.size){
					return true;
				}
			}
		}
		return false;
	}
	
	public boolean hasNotFinishAudio(){
		if(voiceMessage != null){
			if(voiceMessage.path != null && voiceMessage.path.length() > 0){
				File file = new File(voiceMessage.path);
				if(file.exists() && file.length() < voiceMessage.size){
					return true;
				}
			}
		}
		return false;
	}
	
	public boolean hasNetAudio(){
		if(voiceMessage != null){
			// isOnServer must be 1. loadingAudio sets it to 0 when the loader reports that the
			// clip is not on the server, which stops later download attempts.
			if(voiceMessage.link != null && voiceMessage.link.length() > 0 && voiceMessage.isOnServer == 1){
				return true;
			}
		}
		return false;
	}
	
	public boolean isRead() {
		// A row without a VoiceMessage is treated as read.
		if(voiceMessage == null || voiceMessage.isRead == 1){
			return true;
		}else{
			return false;
		}
	}

	public int getAnimation() {
		return type == 4 ? R.anim.chat_audio_left_animation_list
				: R.anim.chat_audio_right_animation_list;
	}
	
	public int getBackground(){
		int bkResource;
		// Received clips get the chajin background only when a server link exists and no partial
		// file is present.
		if(type == 4){
			//对方收到的音频看是否看下载到了自己的手机上
			if(hasNetAudio() && !hasNotFinishAudio()){//有网络音频，没有正在下载的
				bkResource = R.drawable.chajin;
			}else{
				bkResource = R.drawable.broadcast_bottombar_default_bg;
			}
		}else{
			//自己发送的音频
			bkResource = R.drawable.chat_audio_progress_10;
		}
		return bkResource;
	}

	@Override
	public int getLayoutId() {
		// Layouts of their own: chat_item_dialog and chat_item_file_left, which the user's own
		// voice rows also use, hold chatAudioTimeTv as another kind of view.
		return type == 4 ? R.layout.chat_item_audio_left : 
			R.layout.chat_item_audio_right;
	}

	public void setProgressBar(ProgressBar pb,BqPublicAdapter mBqPublicAdapter) {
		this.pb = pb;
		this.mBqPublicAdapter = mBqPublicAdapter;
	}
	
	/**
	 * 下载网络音频到本地
	 */
	public void loadingAudio(){
		// Runs only for clips that are on the server and not yet complete locally, so repeated
		// calls after a finished download do nothing.
		if(hasNetAudio() && !hasLocalAudio()){
			GlobalData.asyncAudioLoader.loadAudio(getAudioLink(), new IAudioCallback() {
				
				@Override
				public void audioLoaded(String path,String audioUrl) {
					if(path!=null){
						VoiceMessageDB voiceMessageDB = new VoiceMessageDB();
						// In this branch the flags change in memory only; updateItem is not
						// called.
						if(path.equals(AsyncAudioLoader.AUDIO_NOT_ONSERVER)){
							voiceMessage.isOnServer = 0;
							voiceMessage.isRead = 1;
						}else{
							voiceMessage.path = path;
							// isRead is set to 1 only when the file at the new path fails the size
							// check; the record is saved either way.
							if(!hasLocalAudio()){
								voiceMessage.isRead = 1;
							}
							voiceMessageDB.updateItem(voiceMessage);
						}
					}else{
						AndroidUtil.showShortToastNotUi(R.string.read_original);
					}
					pb.setVisibility(View.GONE);
					mBqPublicAdapter.notifyDataSetChanged();
				}
			});
			pb.setVisibility(View.VISIBLE);
		}
	}

	

	@Override
	public void updateProgress(int rate) {
		
		// The rate is ignored and the bar is only shown. This happens only while the bar's tag is
		// this item, so a recycled view that now belongs to another row is left alone.
		if(pb == null || pb.getTag() != this){
			return;
		}
		pb.setVisibility(View.VISIBLE);
	}

	@Override
	public void updateFileView(FileTranslation ft) {
		
	}

	@Override
	public void setPlayState(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}


	
}
