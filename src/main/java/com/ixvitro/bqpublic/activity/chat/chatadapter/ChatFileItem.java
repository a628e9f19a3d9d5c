/*
 * Chat row for a generic file, type 7 when sent and 6 when received. The icon comes from the file
 * name's suffix. Status text, progress bar setup and click handling are delegated to an IFileState
 * that FileStateFactory builds from the current item. When updateFileView brings new transfer
 * data, the state is rebuilt and re-applied to the bar, and views are tagged so updates reach them
 * only while they still show this row.
 */
package com.ixvitro.bqpublic.activity.chat.chatadapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.activity.chat.chatadapter.filestate.FileStateFactory;
import com.ixvitro.bqpublic.activity.chat.chatadapter.filestate.IFileState;
import com.ixvitro.bqpublic.attach.FileTypeUtil;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.FileTranslation;
import com.ixvitro.bqpublic.manager.offlinefile.OffLineFileManage;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.ixvitro.bqpublic.util.DataUtil;
import com.ixvitro.bqpublic.util.StringUtil;

import java.io.File;

public class ChatFileItem extends AbsChatFileItem{

	private String suffix;
	private int imageRid;
	public  ProgressBar pb;
	private  TextView stateTv;
	protected IFileState state;
	
	/**
	 * Must run whenever the FileTranslation changes, because the state object is built from the
	 * item's data at creation.
	 */
	public void resetState(){
		state = FileStateFactory.getInstance().createFileState(this);
	}
	
	public ChatFileItem(Chat chatMessage) {
		super(chatMessage);
		if(isSend()){
			type = 7;
		}else{
			type = 6;
		}
		setFileType();
		state = FileStateFactory.getInstance().createFileState(this);
	}
	
	
	
	/**
	 * Needs a FileTranslation with a name; the constructor calls this before building the state.
	 */
	private void setFileType(){
		FileTranslation ft = getFileTrans();
		suffix = StringUtil.getFileNameSuffix(ft.name);
		imageRid = FileTypeUtil.getInstance().getResIdByFileSuffix(suffix);
	}

	public void setSuffixText(TextView tv) {
		tv.setText(DataUtil.getShowFileSizeString(getFileTrans().size));
	}

	public void setStateString(TextView tv) {
		stateTv = tv;
		stateTv.setTag(this);
		tv.setText(state.getFileStateString());
	}

	public void setFileImage(ImageView iv){
		iv.setImageResource(imageRid);
	}
	
	public void setProgress(ProgressBar pb) {
		this.pb = pb;
		if(pb != null){
			pb.setTag(this);
			state.setProgress(pb);
		}
	}

	@Override
	public void setPlayState(boolean isPlaying) {}
	
	/**
	 * After the state handles the click, the status text is refreshed only if the stored TextView
	 * still belongs to this row.
	 */
	public void click(Activity context,Chat bc){
		state.click(context,bc);
		
		if(stateTv != null && stateTv.getTag() == this){
			setStateString(stateTv);
		}
	}

	/**
	 * 打开文件
	 * @param context
	 */
	public void click(Activity context) {
		String path = getFileTrans().filePath;
		File file = new File(path);
		// Received files open only after download, while sent ones open at once. A received file
		// not yet downloaded does nothing, and a missing file shows a toast.
		if(getFileTrans().isDownloaded || isSend()){
			if(file.exists()){
				FileTypeUtil.openFile(file,context);
			}else{
				AndroidUtil.showShortToast(context, R.string.chat_audio_file_down_fail);
			}
		}
		
	}
	
	@Override
	public int getLayoutId() {
		return type ==  6 ? R.layout.chat_item_image_left
				: R.layout.chat_item_image_right;
	}
	
	@Override
	public boolean isSendSuccess() {
		// Progress is read from OffLineFileManage here, not from AttachRecvManage as in the audio
		// and image rows.
		boolean attachFlag = OffLineFileManage.getOffLineFileManageInstance().getRate(getFileTrans().id) != 0 
				|| getFileTrans().isDownloaded;
		return super.isSendSuccess() && attachFlag;
	}

	@Override
	public void updateProgress(int rate) {
		if(pb == null || pb.getTag() != this){
			return;
		}
		pb.setVisibility(View.VISIBLE);
		pb.setProgress(rate);
	}

	@Override
	public void updateFileView(FileTranslation ft) {
		if(getChatMessage().singleChat != null){
			getChatMessage().singleChat.fileTrans = ft;
		}
		resetState();
		if(pb == null || pb.getTag() != this){
			return;
		}
		// Passing the bar back through setProgress lets the rebuilt state configure it.
		setProgress(pb);
	}

	
	
	
	
	
}
