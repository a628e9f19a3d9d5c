/*
 * Chat row for an image message, type 3 when sent and 2 when received. setImage fills an ImageView
 * from the message's link through the shared async loader. For received images with a known size,
 * it also shows the size in a label. Progress goes to a bar held by weak reference, and the send
 * state combines the base flag with attachment progress.
 */
package com.ixvitro.bqpublic.activity.chat.chatadapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.manager.attach.AttachRecvManage;
import com.ixvitro.bqpublic.bitmap.BitmapUtil;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.FileTranslation;
import com.ixvitro.bqpublic.entity.ImageMessage;
import com.ixvitro.bqpublic.httpUtil.ImageCallback;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.ixvitro.bqpublic.util.FileUtil;

import java.lang.ref.WeakReference;

public class ChatImageItem extends AbsChatFileItem {
	public ImageMessage imageMessage;
	private int imageState;
	/**
	 * Held weakly so the item does not keep a bar alive after its view is gone. updateProgress
	 * checks both the reference and the bar's tag.
	 */
	public WeakReference<ProgressBar> pb;
	
	public ChatImageItem(Chat chatMessage) {
		super(chatMessage);
		if(isSend()){
			type = 3;
		}else{
			type = 2;
		}
		imageMessage = chatMessage.imageMessage;
	}
	
	public void setImage(final ImageView iv,final TextView tv){
		if(imageMessage == null){
			// Without an ImageMessage, the fail picture is shown and nothing is loaded.
			iv.setImageBitmap(BitmapUtil.loadFailPic());
		}else{
			if(type == 2 && imageMessage.size != 0){
				tv.setText(GlobalData.applicationContext.getText(R.string.se)+FileUtil.getShowFileSizeString(imageMessage.size));
				tv.setVisibility(View.VISIBLE);
			}
			// Tagging before the load lets the callback tell whether the view was reused for
			// another row in the meantime.
			iv.setTag(this);
			GlobalData.asyncImageLoader.loadDrawable(imageMessage.link,new ImageCallback() {
				
				@Override
				public void imageLoaded(Bitmap bitmap,String imageUrl) {
					// The bitmap is applied only when the view still shows this item, whose link
					// was loaded, and the bitmap is not null.
					if(bitmap != null && iv.getTag() == ChatImageItem.this){
						iv.setImageBitmap(bitmap);
					}
				}
			},3,1);
			
		}
	}

	@Override
	public void setPlayState(boolean isPlaying) {
		
	}
	
	public void recycleImage(){
		
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public int getLayoutId() {
		return type ==  2 ? R.layout.chat_item_text_left
				: R.layout.chat_item_text_right;
	}



	@Override
	public String toString() {
		return "ChatImageItem [imageState=" + imageState + ", pb=" + pb + "]";
	}



	@Override
	public void updateProgress(int progress) {
		if(pb != null && pb.get()!= null && pb.get().getTag() == this){
			pb.get().setVisibility(View.VISIBLE);
			pb.get().setProgress(progress);
		}
	}



	@Override
	public void updateFileView(FileTranslation ft) {
	}



	@Override
	public boolean isSendSuccess() {
		AndroidUtil.printMessage("chatMessage:"+chatMessage);
		// Sent images always pass the attachment check, while received ones need recorded progress
		// or a finished download. getFileTrans() must be non-null here.
		boolean attachFlag = AttachRecvManage.getAttachInstance().getRate(getFileTrans().id) != 0 
				|| getFileTrans().isDownloaded || isSend();
		return super.isSendSuccess() && attachFlag;
	}
	
}
