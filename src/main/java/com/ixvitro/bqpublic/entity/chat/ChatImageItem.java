/*
 * Backs an image message row: it picks the layout from the send direction and shows the source
 * size for received images. The picture is loaded asynchronously from the message link into the
 * given view.
 */
package com.ixvitro.bqpublic.entity.chat;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.bitmap.BitmapUtil;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.ImageMessage;
import com.ixvitro.bqpublic.httpUtil.ImageCallback;
import com.ixvitro.bqpublic.util.FileUtil;

import java.lang.ref.WeakReference;

public class ChatImageItem extends AbsChatFileItem {
	private int imageState;
	public ImageMessage imageMessage;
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
	
	public void setImage(final ImageView iv,TextView tv){
		// Without an image record, the failure picture is shown and no load starts.
		if(imageMessage == null){
			iv.setImageBitmap(BitmapUtil.loadFailPic());
			return;
		}
		// The size label is set only for received images with a nonzero size; nothing here hides
		// it again.
		if(type == 2 && imageMessage.size != 0){
			tv.setText(GlobalData.globalContext.getText(R.string.source_image_size)+FileUtil.getShowFileSizeString(imageMessage.size));
			tv.setVisibility(View.VISIBLE);
		}
		// The tag lets the callback drop a result that arrives after the view was given to another
		// item; a null bitmap is also ignored, leaving the previous image in place.
		iv.setTag(this);
		ImageCallback cb = new ImageCallback() {
			@Override
			public void imageLoaded(Bitmap imageDrawable, String url) {
				if(imageDrawable != null){
					//只显示仍属于当前消息的图片
					if(iv.getTag() == ChatImageItem.this){
						iv.setImageBitmap(imageDrawable);
					}
				}
			}
		};

		GlobalData.asyncImageLoader.loadDrawable(imageMessage.link, cb, 3, 1);
	}
	
	public void recycleImage(){
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public int getLayoutId() {
		return type == 2 ? R.layout.chat_item_image_left : R.layout.chat_item_image_right;
	}

	@Override
	public void updateProgress(int progress) {
		
	}

	@Override
	public String toString() {
		return "ChatImageItem [imageState=" + imageState + ", pb=" + pb + "]";
	}
	
}
