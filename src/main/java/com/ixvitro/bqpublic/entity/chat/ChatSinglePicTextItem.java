/*
 * Renders a single-article chat message. It fills title, summary, date and cover from the
 * message's singlePicMessage into views the caller supplies, and opens the article link in
 * BqPublicWebActivity. If singlePicMessage is null, setContent leaves every view unchanged.
 */
package com.ixvitro.bqpublic.entity.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.activity.BqPublicWebActivity;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.httpUtil.ImageCallback;
import com.ixvitro.bqpublic.util.DateUtil;

public class ChatSinglePicTextItem extends AbsChatItem {

	public ChatSinglePicTextItem(Chat chatMessage) {
		super(chatMessage);
	}

	@Override
	public int getType() {
		// Fixed view-type number for this item kind.
		return 10;
	}

	@Override
	public int getLayoutId() {
		return R.layout.chat_single_pic_msg;
	}
	
	public void setContent(final Context context, TextView titleTv,
			TextView dateTv, final ImageView picIv, TextView summaryTv) {
		if(chatMessage.singlePicMessage != null) {
			titleTv.setText(chatMessage.singlePicMessage.title);
			summaryTv.setText(chatMessage.singlePicMessage.summary);
			// The date comes from the chat's timestamp via DateUtil.getChineseDateStr, not from
			// the article itself.
			dateTv.setText(getTime(context, chatMessage.time));
			if(chatMessage.singlePicMessage.cover != null) {
				GlobalData.asyncImageLoader.loadDrawable(chatMessage.singlePicMessage.cover,
						new ImageCallback() {

							@Override
							public void imageLoaded(Bitmap bitmap, String imageUrl) {
								// The bitmap is set only when the load succeeded and the URL still
								// equals the message's current cover.
								if(bitmap != null && chatMessage.singlePicMessage.cover.equals(imageUrl)) {
									picIv.setImageBitmap(bitmap);
								}
								
							}
							
						}, 1, 1);
			} else {
				// If there is no cover URL, the default content icon is shown and no network load
				// is made.
				picIv.setImageBitmap(GlobalData.mBitmapModel.getDefaultContentIcon());
			}
		}
	}
	
	public void goShowArticle(Context context) {
		// Opens nothing when the message or its link is null.
		if(chatMessage.singlePicMessage != null && chatMessage.singlePicMessage.link != null) {
			goShowArticle(context, chatMessage.singlePicMessage.link);
		}
	}
	
	protected void goShowArticle(Context context, String articleUrl) {
		Intent intent = new Intent(context, BqPublicWebActivity.class);
		intent.putExtra("article_url", articleUrl);
		context.startActivity(intent);
	}
	
	private String getTime(Context context, long time) {
		return DateUtil.getChineseDateStr(time);
	}
	
}
