/*
 * Backs a file message row: it picks the left or right layout from the send direction and holds
 * the progress bar and the state view it updates. Received files use type 6 and sent files type 7.
 */
package com.ixvitro.bqpublic.entity.chat;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.entity.Chat;

public class ChatFileItem extends AbsChatFileItem{
	private TextView stateTv;
	private String suffix;
	private int imageRid;
	public ProgressBar pb;
	public ChatFileItem(Chat chatMessage) {
		super(chatMessage);
		if(isSend()){
			type = 7;
		}else{
			type = 6;
		}
		setFileType();
	}
	
	public void resetState(){
	}
	
	
	private void setFileType() {
	}
	
	public void setSuffixText(TextView tv){
	}
	
	public void setStateString(TextView tv){
		stateTv = tv;
		// Tagging the view with this item marks which row currently owns it.
		stateTv.setTag(this);
	}

	public void setFileImage(ImageView iv){
		iv.setImageResource(imageRid);
	}
	
	public void setProgress(ProgressBar pb){
		this.pb = pb;
	}
	
	public void click(Activity context){
	}

	@Override
	public int getLayoutId() {
		return type == 6 ? R.layout.chat_item_file_left : R.layout.chat_item_file_right;
	}

	@Override
	public void updateProgress(int progress) {
		// Updates the bar only while its tag still refers to this item; the progress value is
		// passed to the bar unchanged.
		if (pb != null && pb.getTag() == this) {
			pb.setVisibility(View.VISIBLE);
			pb.setProgress(progress);
		}
		
	}
}
