/*
 * Binds a list of chat messages, held in a ChatAdapterModel, to row views for a chat record list
 * screen, and picks each row's layout and fields by the item's numeric type. getView inflates or
 * reuses a row, caches its subviews in a ChatHolder tag, fills the time label and the content for
 * that type, and wires click and touch listeners that carry the row position. Clicks go back
 * through the model to open images, play audio through the owning activity, or let file items
 * handle themselves. Callers push data with setMsgList and addChatMessage and drive redraws
 * through the refresh and update methods.
 */
package com.ixvitro.bqpublic.activity.chatrecord;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.activity.ChatGalleryImageActivity;
import com.ixvitro.bqpublic.activity.ChatRecordListActivity;
import com.ixvitro.bqpublic.activity.chat.ChatAdapterModel;
import com.ixvitro.bqpublic.activity.chat.chatadapter.AbsChatFileItem;
import com.ixvitro.bqpublic.activity.chat.chatadapter.AbsChatItem;
import com.ixvitro.bqpublic.activity.chat.chatadapter.ChatAudioQsItem;
import com.ixvitro.bqpublic.activity.chat.chatadapter.ChatFileItem;
import com.ixvitro.bqpublic.activity.chat.chatadapter.ChatImageQsItem;
import com.ixvitro.bqpublic.activity.chat.chatadapter.ChatTextQsItem;
import com.ixvitro.bqpublic.activity.chat.chatadapter.IChatItem;
import com.ixvitro.bqpublic.manager.attach.AttachRecvManage;
import com.ixvitro.bqpublic.custom.gifview.GifTextView;
import com.ixvitro.bqpublic.manager.database.FileTranslationDB;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.ChatHolder;
import com.ixvitro.bqpublic.entity.FileTranslation;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.ixvitro.bqpublic.util.DateUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.log4j.Logger;

public class ChatRecordAdapter extends BaseAdapter {
	private static final Logger logger = Logger.getLogger(ChatRecordAdapter.class);
	/**
	 * Holder for the row currently being bound; getView reassigns it on every call, so it only
	 * means something inside that call.
	 */
	private ChatHolder holder;
	/**
	 * When true, each file row that has a transfer record is reset while it is bound;
	 * refreshStateAdapter sets it and nothing in this class clears it.
	 */
	private boolean resetState = false;
	/**
	 * Pixel widths for 180 dp and 90 dp, computed once in the constructor and used to size the
	 * audio bubble in getView.
	 */
	public int PX_LENGTH_OF_180;
	public int PX_LENGTH_OF_90;
	
	/**
	 * Row view of the item whose id equals flickerId, captured during getView and returned by
	 * getFlickerView.
	 */
	private View flickerView = null;
	private int flickerId;

	private ChatRecordListActivity context;
	private LayoutInflater inflater;
	private ChatAdapterModel dataModel;

	/**
	 * Returned as the view type count; Android requires every getItemViewType result to fall in 0
	 * to count minus 1, so item types here must stay below 20.
	 */
	public static final int MAX_MSG_COUNT = 20;

	public ChatRecordAdapter(ChatRecordListActivity context, int flickerId) {
		this.context = context;
		this.flickerId = flickerId;
		inflater = LayoutInflater.from(context);
		dataModel = new ChatAdapterModel();
		PX_LENGTH_OF_180 = (int) (AndroidUtil.dip2px(context, 180));
		PX_LENGTH_OF_90 = (int) (AndroidUtil.dip2px(context, 90));
		
	}

	@Override
	public int getItemViewType(int position) {
		return dataModel.getItem(position).getType();
	}

	@Override
	public int getViewTypeCount() {
		return MAX_MSG_COUNT;
	}

	@Override
	public int getCount() {
		return dataModel.getSize();
	}

	@Override
	public Object getItem(int position) {
		return dataModel.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return dataModel.getItem(position).getId();
	}

	/**
	 * A fresh view is inflated from the item's own layout and its subviews are looked up once by
	 * type, while a recycled view reuses the ChatHolder stored in its tag. Reuse works because
	 * getItemViewType keeps views of different types apart.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IChatItem item = dataModel.getItem(position);

		if (convertView == null) {
			convertView = inflater.inflate(item.getLayoutId(), null);
			holder = new ChatHolder();
			int type = item.getType();
			if (type == 18 || type == 19) {
				holder.textGifTv = (GifTextView) convertView
						.findViewById(R.id.refreshable_list_progress);
			} else if (type == 14 || type == 15) {
				holder.imageIv = (ImageView) convertView
						.findViewById(R.id.chat_item_dialog_copy); // 根据id绑定
				holder.downloadPb = (ProgressBar) convertView
						.findViewById(R.id.chat_item_dialog_repost_tv); // 图片下载时，显示此进度条
				holder.SourceImgSizeTv = (TextView) convertView
						.findViewById(R.id.refreshable_list_header);
			}  else if (type == 16 || type == 17) {
				holder.audioTimeTv = (TextView) convertView
						.findViewById(R.id.chat_item_dialog_copy_tv);
				holder.imageIv = (ImageView) convertView
						.findViewById(R.id.chat_item_dialog_copy);
				holder.downloadPb = (ProgressBar) convertView
						.findViewById(R.id.chat_item_dialog_repost_tv);
				if (type == 16) {
					holder.unreadFileIv = (ImageView) convertView
							.findViewById(R.id.chat_item_dialog_repost);
				} 
			} else if (type == 6 || type == 7) {
				holder.downloadPb = (ProgressBar) convertView
						.findViewById(R.id.chat_item_dialog_repost_tv);
				holder.imageIv = (ImageView) convertView
						.findViewById(R.id.chat_item_dialog_copy); // 根据id绑定
				holder.fileNameTv = (TextView) convertView
						.findViewById(R.id.chatVideoTimeTv);
				holder.fileSuffixTv = (TextView) convertView
						.findViewById(R.id.chatVideoPlayIv);
				holder.fileStateTv = (TextView) convertView
						.findViewById(R.id.refreshable_head);
			}
			
			holder.headPicIv = (ImageView) convertView
					.findViewById(R.id.chatSendFlagIv); // 根据id绑定
			// Odd types hide the head picture by zeroing its size and also bind the send-failure
			// flag; for even types sendFlagIv stays null, which the null check near the end relies
			// on.
			if (type % 2 != 0) {
				holder.headPicIv.getLayoutParams().width = 0;
				holder.headPicIv.getLayoutParams().height = 0;
				
				holder.sendFlagIv = (ImageView) convertView
						.findViewById(R.id.chat_item_dialog_addToCustomFace); // 根据id绑定
			}
			holder.totallayout = (RelativeLayout) convertView
					.findViewById(R.id.chatAudioTimeTv);
			holder.contentLayout = (ViewGroup) convertView
					.findViewById(R.id.webView); // 气泡（聊天内容）背景层
			holder.timeTv = (TextView) convertView
					.findViewById(R.id.chatUnreadFileIv);
			convertView.setTag(holder); // 绑定对象
		} else {
			holder = (ChatHolder) convertView.getTag();

		}
		
		// Remembers this row view when it shows the item that should flicker.
		if(item.getId() == flickerId){
			setFlickerView(convertView);
		}
		
		int type = item.getType();

		// Listeners are created on each bind so they capture the current position; the click
		// listener tells the bubble and the head picture apart by view id.
		final ChatAdapterClickListener listener = new ChatAdapterClickListener(
				position);
		ChatLayoutTouchListener touchListener = new ChatLayoutTouchListener(
				position);
		if (holder.totallayout != null)
			holder.totallayout.setOnTouchListener(touchListener); // 监听气泡

		holder.timeTv.setVisibility(View.VISIBLE);
		// The item's date string is compared with today and with yesterday: today gets the
		// R.string.weiqu prefix, yesterday gets R.string.kuaikule, and older messages get a full
		// date from getChineseDateStr, each followed by the time of day.
		if (DateUtil.dateToString(item.getTime()).compareTo(DateUtil.getNow()) == 0) {
			holder.timeTv.setText(context.getResources().getString(
					R.string.weiqu)
					+ " " + DateUtil.timeToString(item.getTime()));

		} else if (DateUtil.dateToString(item.getTime()).compareTo(
				DateUtil.getYesterday()) == 0) {
			holder.timeTv.setText(context.getResources().getString(
					R.string.kuaikule)
					+ " " + DateUtil.timeToString(item.getTime()));
		} else {
			holder.timeTv.setText(DateUtil.getChineseDateStr(DateUtil
					.dateToString(item.getTime()))
					+ " "
					+ DateUtil.timeToString(item.getTime()));
		}
		switch (type) {
		case 18:
		case 19:
			ChatTextQsItem ctItem = (ChatTextQsItem) item;
			// Tip messages show the R.string.chat_item_copy text in front of the content.
			if(ctItem.isTipMsg()){
				holder.textGifTv.setSpannableText(context.getString(
						R.string.chat_item_copy) + ctItem.getContent());
			}else{
				holder.textGifTv.setSpannableText(ctItem.getContent());
			}
			break;
		case 14:
			ChatImageQsItem ciItem = (ChatImageQsItem) item;
			ciItem.pb = new WeakReference<ProgressBar>(holder.downloadPb); // 将下载进度条的引用加入弱引用中
			holder.downloadPb.setTag(ciItem);
			// The item fills the image view and the source size label itself.
			ciItem.setImage(holder.imageIv, holder.SourceImgSizeTv);
			holder.imageIv.setTag(item);
			holder.contentLayout.setOnClickListener(listener); // 绑定气泡
			break;
		case 15:
			ChatImageQsItem ciItem_left = (ChatImageQsItem) item;
			ciItem_left.pb = new WeakReference<ProgressBar>(holder.downloadPb); // 将下载进度条的引用加入弱引用中
			holder.downloadPb.setTag(ciItem_left);
			
			ciItem_left.setImage(holder.imageIv, holder.SourceImgSizeTv);
			holder.imageIv.setTag(item);
			holder.contentLayout.setOnClickListener(listener);
			break;
		case 16:
		case 17:
			ChatAudioQsItem caItem = (ChatAudioQsItem) item;
			if (caItem.isPlaying) { // 判断是否正在播放
				// A playing clip shows the item's frame animation as its background and starts it;
				// the cast assumes that resource is an AnimationDrawable.
				holder.imageIv.setBackgroundResource(caItem.getAnimation());
				AnimationDrawable ad = (AnimationDrawable) holder.imageIv
						.getBackground();
				ad.start();
			} else {
				holder.imageIv.setBackgroundResource(caItem.getBackground());
			}
			holder.audioTimeTv.setText(caItem.getFileTimeLength() + "\"");
			ViewGroup.LayoutParams backgroundLp = holder.contentLayout.getLayoutParams();
			// Bubble width grows linearly with clip length from PX_LENGTH_OF_90. With 90 and 180
			// px, a 30-second clip gives 90 + 90 * 30 / 60 = 135 px and a 60-second clip gives 180
			// px; nothing caps longer clips, so 120 seconds gives 270 px.
			int maxLength = PX_LENGTH_OF_180 - PX_LENGTH_OF_90;
			AndroidUtil.printMessage("max length:" + maxLength);
			backgroundLp.width = (int) (PX_LENGTH_OF_90 + maxLength * caItem.getFileTimeLength() / 60);
			holder.contentLayout.setLayoutParams(backgroundLp);
			holder.contentLayout.setOnClickListener(listener);
			// Only type 16 rows looked up unreadFileIv, so the unread dot is handled for that type
			// alone; it shows while a transfer exists that is not yet read.
			if (item.getType() == 16) {
				if (caItem.getFileTrans() != null
						&& !caItem.getFileTrans().isread) {
					holder.unreadFileIv.setVisibility(View.VISIBLE);
				} else {
					holder.unreadFileIv.setVisibility(View.GONE);
				}
			}
			caItem.setProgressBar(holder.downloadPb);
			break;
		case 6:
		case 7:
			ChatFileItem fItem = (ChatFileItem) item;
			FileTranslation ft = fItem.getFileTrans();
			if (ft != null) {
				// The reset runs before the item draws, so the icon, suffix, state text and
				// progress below all reflect it.
				if (resetState) {
					fItem.resetState();
				}
				fItem.setFileImage(holder.imageIv);
				holder.fileNameTv.setText(ft.name);
				fItem.setSuffixText(holder.fileSuffixTv);
				fItem.setStateString(holder.fileStateTv);
				fItem.setProgress(holder.downloadPb);// 显示progress
				holder.imageIv.setTag(item);
			}
			holder.contentLayout.setOnClickListener(listener);
			break;
		default:
			break;
		}
		// The head picture and send flag apply to every type, including the ones the switch leaves
		// alone.
		holder.headPicIv.setImageBitmap(item.getHeadPic(context));
		holder.headPicIv.setOnClickListener(listener);// 绑定头像
		if (holder.sendFlagIv != null) {
			if (item.isSendSuccess()) { // 判断是否发送成功，如果发送成功了就不显示“发送失败”标志
				holder.sendFlagIv.setVisibility(View.GONE);
				
			} else {
				holder.sendFlagIv.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}

	public void setFlickerView(View flickerView){
		this.flickerView = flickerView;
	}

	
	public View getFlickerView(){
		return flickerView;
	}
	/**
	 * Click handler bound to one row position. Bubble clicks (R.id.webView) act on the item by its
	 * type, and head picture clicks (R.id.chatSendFlagIv) go to viewPersonContact.
	 */
	private class ChatAdapterClickListener implements View.OnClickListener {
		private int position;

		public ChatAdapterClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.webView:
				managerChatItemClick();
				break;
			case R.id.chatSendFlagIv:
				viewPersonContact();
				break;
			}

		}

		/**
		 * Reads the item from the model at click time, so it acts on whatever item now sits at the
		 * captured position.
		 */
		private void managerChatItemClick() {
			IChatItem item = dataModel.getItem(position);
			int type = item.getType();
			switch (type) {
			case 14:
			case 15:
				logger.info("show image" + item);
				ChatImageQsItem mChatImageItem = (ChatImageQsItem) item;
				downloadBm(mChatImageItem);
				break;
			case 16:
			case 17:
				ChatAudioQsItem ciItem = (ChatAudioQsItem) item;
				FileTranslation ft = ciItem.getFileTrans();
				if (ft != null) {
					String path = ft.filePath;
					// An empty file path makes the click do nothing. Otherwise the audio plays
					// through the activity, the transfer is marked read, the list redraws so the
					// unread dot disappears, and the flag is saved to the database.
					if (path.length() > 0) {
						context.playAudio(ciItem);// 播放
						ft.isread = true;
						notifyDataSetChanged();
						FileTranslationDB db = new FileTranslationDB();
						db.updateFileTranslation(ft); // 更新数据库阅读标记
					} 
				} else {
					logger.error("ft is null..." + ciItem);
				}
				break;
			case 6:
			case 7:
				ChatFileItem fItem = (ChatFileItem) item;
				// The file item decides for itself what a click does; the adapter then redraws to
				// show any state change.
				fItem.click(context, fItem.getChatMessage());
				refreshAdapter();
				break;
			}

		}

		private void viewPersonContact() {
			IChatItem item = dataModel.getItem(position);

			AbsChatItem absItem = (AbsChatItem) item;

		}
	}

	/**
	 * Attached to each row's outer layout; the position argument is not stored.
	 */
	private class ChatLayoutTouchListener implements View.OnTouchListener {
		public ChatLayoutTouchListener(int position) {
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true; // 消费所有触摸事件
		}

	}

	/**
	 * Starts a network fetch when neither the thumbnail nor the source file exists locally;
	 * otherwise it opens the gallery preview. The video flag is true when ft.type parses to 6, and
	 * a non-numeric type makes parseInt throw NumberFormatException.
	 */
	public void downloadBm(ChatImageQsItem cItem) {
		FileTranslation ft = cItem.getFileTrans();
		if (ft != null) {
			File thumbFile = ft.isThumbFile();
			File sourceFile = ft.isSourceFile();
			if (thumbFile == null && sourceFile == null) {
				boolean isVideo = Integer.parseInt((ft.type)) == 6;
				AttachRecvManage.getAttachInstance().recvSmallPic(ft,
						cItem.getChatMessage().singleChat.getSender(), isVideo);// 进入网络下载图片
			} else {
				toPreview(cItem.getChatMessage());
			}
		} else {
			logger.error("ft is null..." + cItem);
		}
	}

	/**
	 * Opens the gallery with the Chat passed as the singlepicchat extra, so Chat must be
	 * Serializable or Parcelable. If no activity can handle the intent, a short R.string.initting
	 * toast is shown instead.
	 */
	private void toPreview(Chat chat) {
		Intent toGallery;
		try {
			toGallery = new Intent(context, ChatGalleryImageActivity.class);
			toGallery.putExtra("singlepicchat", chat);
			context.startActivity(toGallery);
		} catch (ActivityNotFoundException ex) {
			AndroidUtil.showShortToast(context, R.string.initting);
			logger.warn("cannot open image ...");
		}
	}


	/**
	 * Replaces the model's messages without notifying the list itself; call refreshAdapter
	 * afterwards to redraw.
	 */
	public void setMsgList(List<Chat> msgList) {
		dataModel.setMsgList(msgList);
	}

	/**
	 * Inserts only when no item already has this chat id, so a message delivered twice still adds
	 * one row; this does not redraw.
	 */
	public void addChatMessage(Chat chat) {
		if (dataModel.getPosByChatId((int) chat.id) < 0) {
			dataModel.insertItem(chat);
		}
	}

	/**
	 * Returns the row for a chat id, or getCount() (one past the last row) when the id is absent;
	 * with 12 rows, a missing id gives 12.
	 */
	public int getPosByChatId(int chatId) {
		int pos = dataModel.getPosByChatId(chatId);
		if (pos < 0) {
			pos = getCount();
		}
		return pos;
	}

	public void refreshAdapter() {
		notifyDataSetChanged();
	}

	/**
	 * Sets resetState before redrawing, so every file row bound after this resets its state.
	 */
	public void refreshStateAdapter() {
		resetState = true;
		notifyDataSetChanged();
	}

	/**
	 * Finds the file row by transfer id and ignores ids with no row (negative position). A rate of
	 * 0 redraws the whole list; any other rate is passed to the item.
	 */
	public void updateProgress(long ftId, int rate, int start, int end) {
		int pos = dataModel.getFileItemPosByfileId(ftId);
		if (pos >= 0) {
			AbsChatFileItem acfItem = (AbsChatFileItem) dataModel.getItem(pos);
			if (acfItem != null) {
				AndroidUtil.printMessage("\ufffd\ufffd\ufffd\u02e2\ufffd\ufffd" + rate);
				if(rate == 0){
					refreshAdapter();
				}else{
					acfItem.updateProgress(rate);
				}
				
			}
		}
	}

	/**
	 * Applies the new transfer record to the matching file row, then redraws; nothing happens when
	 * no row carries ft.id.
	 */
	public void updateFileView(FileTranslation ft) {
		int pos = dataModel.getFileItemPosByfileId(ft.id);
		if (pos >= 0) {
			AbsChatFileItem acfItem = (AbsChatFileItem) dataModel.getItem(pos);
			if (acfItem != null) {
				acfItem.updateFileView(ft);
				refreshAdapter();
			}
		}
	}

}
