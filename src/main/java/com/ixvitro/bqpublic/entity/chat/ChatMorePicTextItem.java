/*
 * Renders a multi-article chat message. The first MorePicMessage is the header, filled by
 * setHeaderContent. Every later entry becomes a clickable row in the given container, and each row
 * opens that entry's link in BqPublicWebActivity. Row views and divider views are cached per item
 * and reused across setContent calls. The cache only grows when a message has more entries than it
 * holds. Cover images load asynchronously, and a callback applies its bitmap only when the loaded
 * URL equals that entry's cover.
 */
package com.ixvitro.bqpublic.entity.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.activity.BqPublicWebActivity;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.MorePicMessage;
import com.ixvitro.bqpublic.httpUtil.ImageCallback;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ChatMorePicTextItem extends AbsChatItem {
	
	private Logger logger = Logger.getLogger(ChatMorePicTextItem.class);
	/**
	 * Row views, with dividers kept in the parallel list below, indexed so that slot i-1 serves
	 * entry i. Both lists only ever grow, so a later call with fewer entries leaves the spare
	 * views unused.
	 */
	private List<View> cacheViewList = new ArrayList<View>();
	private List<View> cacheDividerViewList = new ArrayList<View>();

	public ChatMorePicTextItem(Chat chatMessage) {
		super(chatMessage);
	}

	@Override
	public int getType() {
		// Fixed view-type number that separates this item kind from the other chat items.
		return 11;
	}

	@Override
	public int getLayoutId() {
		return R.layout.chat_more_pics_msg;
	}
	
	/**
	 * Returns null when the list is null or empty, so every caller must handle a missing header.
	 */
	public MorePicMessage getHeadMessage() {
		if(this.chatMessage.morePicMessages != null && this.chatMessage.morePicMessages.size() > 0) {
			return this.chatMessage.morePicMessages.get(0);
		}
		
		return null;
	}
	
	public void goShowHeadArticle(Context context) {
		MorePicMessage headMorePicMessage = getHeadMessage();
		// A header with a null link opens nothing.
		if(headMorePicMessage != null && headMorePicMessage.link != null) {
			goShowArticle(context, headMorePicMessage.link);
		}
	}
	
	public void setHeaderContent(Context context, TextView titleTv, final ImageView picIv) {
		final MorePicMessage headerMessage = getHeadMessage();
		if(headerMessage != null) {
			titleTv.setText(headerMessage.title);
			if(headerMessage.cover != null) {
				GlobalData.asyncImageLoader.loadDrawable(headerMessage.cover, new ImageCallback() {
					@Override
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
						// A null bitmap or a URL that does not match this cover leaves the
						// ImageView unchanged.
						if(bitmap != null && headerMessage.cover.equals(imageUrl)) {
							picIv.setImageBitmap(bitmap);
						}
					}
				}, 2, 1);
				
			} else {
				// When an entry has no cover URL, the shared default content icon is shown instead
				// and no load is started.
				picIv.setImageBitmap(GlobalData.mBitmapModel.getDefaultContentIcon());
			}
		}
	}
	
	public void setContent(final Context context, ViewGroup contentLayout, LayoutInflater inflater) {
		// If the list is null or empty, or the layout is null, nothing is touched and any rows
		// already in the layout remain.
		if(chatMessage.morePicMessages != null && chatMessage.morePicMessages.size() > 0 && contentLayout != null) {
			// 重置
			contentLayout.removeAllViews();
			// item
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0);
			// Height 0 with weight 1 makes the rows share the LinearLayout's space equally.
			layoutParams.weight = 1;
			// divider设置
			LinearLayout.LayoutParams layoutParamsDivider = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 1);
			
			final int size = chatMessage.morePicMessages.size();
			// 补足cacheViewList
			int sizeSpacing = cacheViewList.size() - size;
			if(sizeSpacing < 0) {
				for(int j = 0; j < Math.abs(sizeSpacing); j++) {
					View view = LayoutInflater.from(context).inflate(R.layout.chat_more_pic_item, null);
					View dividerView = LayoutInflater.from(context).inflate(R.layout.horizon_divider, null);
					cacheViewList.add(view);
					cacheDividerViewList.add(dividerView);
				}
			}
			
			// i从1开始
			for(int i = 1; i < size; i++) {
				final MorePicMessage morePicMessage = chatMessage.morePicMessages.get(i);
				final View view = cacheViewList.get(i - 1);
				final View dividerView = cacheDividerViewList.get(i - 1);
				TextView titleTv = (TextView)view.findViewById(R.id.titleTv);
				titleTv.setText(morePicMessage.title);
				final ImageView picIv = (ImageView)view.findViewById(R.id.picIv);
				if(morePicMessage.cover != null) {
					GlobalData.asyncImageLoader.loadDrawable(morePicMessage.cover, new ImageCallback() {
						@Override
						public void imageLoaded(Bitmap bitmap, String imageUrl) {
							logger.info("setContent=>imageLoaded:" + imageUrl);
							if(bitmap != null && morePicMessage.cover.equals(imageUrl)) {
								picIv.setImageBitmap(bitmap);
							}
						}
					}, 2, 1);
					
				} else {
					picIv.setImageBitmap(GlobalData.mBitmapModel.getDefaultContentIcon());
				}
				
				// A cached view can still belong to the container it was added to last time.
				// addView throws if the child already has a parent, so it is detached first.
				if((ViewGroup)view.getParent() != null) {
					((ViewGroup)view.getParent()).removeView(view);
				}
				
				contentLayout.addView(view, layoutParams);
				// 添加divider
				if(i != size - 1) {
					if((ViewGroup)dividerView.getParent() != null) {
						((ViewGroup)dividerView.getParent()).removeView(dividerView);
					}
					contentLayout.addView(dividerView, layoutParamsDivider);
				}
				
				// showLink
				view.setTag(morePicMessage);
				view.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						MorePicMessage morePicMsg = (MorePicMessage)v.getTag();
						goShowArticle(context, morePicMsg.link);
					}
				});
				
			}
		}
	}
	
	/**
	 * Passes the URL to the web activity under the "article_url" extra. A null URL is sent
	 * unchanged.
	 */
	protected void goShowArticle(Context context, String articleUrl) {
		Intent intent = new Intent(context, BqPublicWebActivity.class);
		intent.putExtra("article_url", articleUrl);
		context.startActivity(intent);
	}

}
