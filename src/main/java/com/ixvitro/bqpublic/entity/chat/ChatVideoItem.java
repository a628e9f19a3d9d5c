/*
 * Renders a video chat message from the VideoMessage captured at construction. It fills name,
 * description, date, formatted duration and thumbnail into the supplied views. Sent messages use
 * type 9 and the right-side layout, while received ones use type 8.
 */
package com.ixvitro.bqpublic.entity.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.VideoMessage;
import com.ixvitro.bqpublic.httpUtil.ImageCallback;
import com.ixvitro.bqpublic.util.DateUtil;

public class ChatVideoItem extends AbsChatFileItem {
	private VideoMessage videoMessage;

	public ChatVideoItem(Chat chatMessage) {
		super(chatMessage);

		if (isSend()) {
			this.type = 9;
		} else {
			this.type = 8;
		}
		// Captured once. Later replacing chatMessage.videoMessage does not affect this item.
		this.videoMessage = chatMessage.videoMessage;
	}

	@Override
	public int getLayoutId() {
		// Type 8 (received) selects chat_video_msg, and any other type selects the right-side
		// layout.
		return this.type == 8 ? R.layout.chat_video_msg : R.layout.chat_item_video_right;
	}
	
	public void setImage(ImageView iv) {
	}

	@Override
	public void updateProgress(int rate) {
	}
	
	public long getFileTimeLength() {
		// Returns 0 when there is no video message.
		return this.videoMessage != null ? this.videoMessage.duration : 0;
	}
	
	public void setContent(Context context, TextView titleTv, TextView dateTv, final ImageView picIv, TextView summaryTv,
			TextView durationTv) {
		if(this.videoMessage != null) {
			titleTv.setText(this.videoMessage.name);
			summaryTv.setText(this.videoMessage.description);
			dateTv.setText(getTime(context, chatMessage.time));
			durationTv.setText(DateUtil.convertLongTimeToStrForVideo(this.videoMessage.duration));
			// 加载
			if(this.videoMessage.picLink != null) {
				GlobalData.asyncImageLoader.loadDrawable(this.videoMessage.picLink, new ImageCallback() {					
					@Override
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
						// The callback checks that the bitmap is non-null and the URL matches the
						// current thumbnail link before setting it.
						if(bitmap != null && imageUrl.equals(videoMessage.picLink)) {
							picIv.setImageBitmap(bitmap);
						}
					}
				}, 5, 1);
				
			} else {
				// With no thumbnail link, the default content icon is used.
				picIv.setImageBitmap(GlobalData.mBitmapModel.getDefaultContentIcon());
			}
		}
	}
	
	/**
	 * Dereferences videoMessage directly, so it requires the item to have been built from a chat
	 * that carries a video message.
	 */
	public String getVideoLink() {
		return this.videoMessage.videoLink;
	}
	
	private String getTime(Context context, long time) {
		return DateUtil.getChineseDateStr(time);
	}
}
