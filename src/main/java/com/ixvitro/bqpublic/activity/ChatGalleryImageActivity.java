/*
 * Shows a chat's images full screen in a gallery, with a one-based page label that disappears one
 * second after the last page change. ChatGalleryImageModel, built from the Chat passed in the
 * intent, holds the pages and the current position; the adapter draws from it, and setCurrentPoint
 * keeps it in step with the gallery selection. The activity registers with AttachRecvManage as a
 * file-transfer listener, and its callbacks only post messages to RefreshHandler on the main
 * looper, which refreshes the adapter or hides the label. The Timer task also goes through that
 * handler, so views are touched only on the main thread. onDestroy unregisters the listener, stops
 * the timer and empties the handler queue before it nulls the adapter.
 */
package com.ixvitro.bqpublic.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.FloatMath;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.activity.chat.ChatGalleryImageModel;
import com.ixvitro.bqpublic.activity.chat.ChatImageGalleryPageAdapter;
import com.ixvitro.bqpublic.manager.attach.AttachRecvManage;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.view.ImageGalleryView;
import com.ixvitro.bqpublic.custom.popwin.ChatImageGalleryPopwin;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.FileTranslation;
import com.ixvitro.bqpublic.entity.ImageMessage;
import com.ixvitro.bqpublic.manager.attach.IFileUpdater;
import com.ixvitro.bqpublic.util.ActivityStackControlUtil;

import java.util.Timer;
import java.util.TimerTask;

public class ChatGalleryImageActivity extends Activity implements View.OnTouchListener, IFileUpdater {

	public final static String SINGLEPICCHAT_TAG = "singlepicchat";

	/**
	 * At most one Timer exists at a time; timerRelease cancels and nulls it, because a cancelled
	 * Timer cannot schedule again.
	 */
	private Timer timer;

	private View mainView;

	private TextView pageTv;

	private Handler handler;

	private ImageGalleryView imageGallery;

	private ChatImageGalleryPageAdapter adapter;

	private ChatImageGalleryPopwin popwin;

	private ChatGalleryImageModel mChatImgModel;
	
	/**
	 * Message codes handled by RefreshHandler.
	 */
	public static final int IMAGE_PRE_UPDATE_PROGRESS = 100;
	public static final int IMAGE_PRE_UPDATE_IMAGE = 101;
	public static final int PAGE_VIEW_HIDDEN = 102;
	
	// 压缩比
	private float beforeLength = 0.0F;
	private float afterLength = 0.0F;
	/**
	 * True only while a second finger went down more than 5 px from the first; ACTION_MOVE scales
	 * only then.
	 */
	private boolean isScale = false;
	/**
	 * Running zoom factor applied to the selected view's 480 by 854 base size; onTouch only adds
	 * to it, and nothing resets it when the page changes.
	 */
	private float currentScale = 1.0F;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackControlUtil.add(this);
		setContentView(R.layout.chat_gallery_image_layout);
		Chat curChat = (Chat) getIntent().getSerializableExtra(SINGLEPICCHAT_TAG);
		mChatImgModel = new ChatGalleryImageModel(this, curChat);
		initView();
		initListener();
		initContent();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			imageGallery.setIsLandscape(true);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			imageGallery.setIsLandscape(false);
		}
		super.onConfigurationChanged(newConfig);
	}
	
	private void initView() {
		mainView = findViewById(R.id.chatHeadPicIv);
		imageGallery = (ImageGalleryView) this.findViewById(R.id.chatSendTv);
		pageTv = (TextView) this.findViewById(R.id.chatImageIv);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initListener() {
		// Bound to the main looper, so transfer callbacks and timer ticks from other threads
		// update views on the UI thread; it is created before registering because the callbacks
		// use it.
		handler = new RefreshHandler(getMainLooper());
		//注册监听
		AttachRecvManage.getAttachInstance().registerINotice(this);
	}

	private void setPointView() {
		
		pageTv.setVisibility(View.VISIBLE);

		// The format gets the current page plus one, then the page count: index 0 of 4 pages
		// passes 1 and 4.
		String currentPage = String.format(this.getResources().getString(R.string.tiaopi),
		        (mChatImgModel.getCurrentPage() + 1), mChatImgModel.getPageCount());
		pageTv.setText(currentPage);
		timeToPage();
	}

	private void initContent() {

		imageGallery.setVerticalFadingEdgeEnabled(false);
		imageGallery.setHorizontalFadingEdgeEnabled(false);
		adapter = new ChatImageGalleryPageAdapter(this, mChatImgModel);
		imageGallery.setAdapter(adapter);
		imageGallery.setSelection(mChatImgModel.getCurrentPage());

		imageGallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				ImageMessage message = mChatImgModel.getCurImageMessage();
				FileTranslation attach = mChatImgModel.getCurFileTranslation();

				// 弹出泡泡草根菜单
				if (message != null && message.isSourceFile()) {
					showPopwin(message, null);
				}
				if (attach != null && attach.isSourceFile() != null) {
					showPopwin(null, attach);
				}

				// Returning false leaves the long press unconsumed.
				return false;
			}
		});

		imageGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A single tap closes the viewer.
				finish();
			}
		});

		imageGallery.setOnItemSelectedListener(new GalleryChangeListener());
		setPointView();
	}

	private void setCurrentPoint(int selectChatId) {
		// Out-of-range positions are ignored, and the same page is not redrawn: with 5 pages,
		// position 2 sets page 2 and passes 3 and 5 to the label, while position 5 does nothing.
		if (selectChatId >= 0 && selectChatId <= mChatImgModel.getPageCount() - 1) {
			if (mChatImgModel.getCurrentPage() != selectChatId) {
				mChatImgModel.setCurrentPage(selectChatId);

				String currentPage = String.format(this.getResources().getString(R.string.tiaopi),
				        (mChatImgModel.getCurrentPage() + 1), mChatImgModel.getPageCount());
				pageTv.setText(currentPage);
				pageTv.setVisibility(View.VISIBLE);
				timeToPage();

			}
		}
	}

	private void timeToPage() {
		// Releasing first restarts the countdown, so the label hides 1000 ms after the last change
		// rather than the first.
		timerRelease();
		if (timer == null) {
			timer = new Timer();
		}

		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The task runs on the Timer thread; the null check skips posting once onDestroy
				// has cleared the handler.
				if (handler != null) {
					handler.sendEmptyMessage(PAGE_VIEW_HIDDEN);
				}
			}
		}, 1000);
	}

	private void timerRelease() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}
	
	/**
	 * description:根据不同的显示类型显示不同的popwin
	 */
	private void showPopwin(ImageMessage im, FileTranslation attach) {
		// One popup is built on first use and reused, and setAttach refills it before each show.
		if (popwin == null) {
			popwin = new ChatImageGalleryPopwin(this);
		}
		popwin.setAttach(im, attach);
		popwin.showAtLocation(mainView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Masking drops the pointer-index bits, so second-finger down and up events match their
		// cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// 第一个按下事件
		case MotionEvent.ACTION_DOWN:

			break;
		// 又一个手指按下
		case MotionEvent.ACTION_POINTER_DOWN:
			beforeLength = spacing(event);
			// Fingers closer than 5 px apart do not start a pinch.
			if (beforeLength > 5f) {
				isScale = true;
			}
			break;
		// 非最后一个手指抬起
		case MotionEvent.ACTION_POINTER_UP:
			isScale = false;
			break;
		// 手指滑动
		case MotionEvent.ACTION_MOVE:
			pageTv.setVisibility(View.VISIBLE);
			if (isScale) {
				afterLength = spacing(event); // 获取两点的距离
				float gapLength = afterLength - beforeLength; // 变化的长度
				// A pinch that collapses under 5 px or has not moved is ignored.
				if ((afterLength < 5) || gapLength == 0) {
					break;
				}
				// 如果两点按着，就走if语句
				if (Math.abs(gapLength) > 5f) {
					// The change in finger distance is divided by 854: spreading from 200 to 285
					// px gives 85 / 854 ≈ 0.0995, so a scale of 1.0 becomes about 1.0995 and the
					// view is sized about 527 by 939.
					float scaleRate = (gapLength / 854);
					Animation myAnimation_Scale = new ScaleAnimation(currentScale, currentScale + scaleRate,// 动画开始的宽度为以前的宽度
					        currentScale, currentScale + scaleRate, Animation.RELATIVE_TO_SELF, 0.5f,
					        Animation.RELATIVE_TO_SELF, 0.5f);
					myAnimation_Scale.setDuration(100);
					myAnimation_Scale.setFillAfter(true);
					myAnimation_Scale.setFillEnabled(true);
					// 执行新的放大缩小动画
					currentScale += scaleRate;
					Gallery.LayoutParams params = new Gallery.LayoutParams((int) (480 * currentScale),
					        (int) (854 * currentScale));
					imageGallery.getSelectedView().setLayoutParams(params);

					// The baseline moves only after a step of more than 5 px, so smaller movements
					// add up until they pass the threshold.
					beforeLength = afterLength;
				}
				// While pinching, move events are consumed even when they are below the threshold.
				return true;
			}
			break;
		}
		return false;
	}
	
	/**
	 * 触碰两点间距离
	 * 
	 * @param event
	 * @return
	 */
	private float spacing(MotionEvent event) {
		// Uses pointers 0 and 1, so at least two fingers must be down; offsets of 30 and 40 give
		// 50.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}
	
	@Override
	protected void onDestroy() {
		// 当activity关闭时，释放计时器以及移除附件传输的监听
		super.onDestroy();
		ActivityStackControlUtil.remove(this);
		AttachRecvManage.getAttachInstance().removeINotice(this);

		// 释放timer
		timerRelease();
		// The TimerTask checks handler for null, so a tick after destroy posts nothing, and what
		// is already queued is dropped before the adapter goes.
		handler.removeCallbacksAndMessages(null);
		handler = null;
		// Resets the shared flag that updateProgress checks before posting.
		GlobalData.isHandlerGallery = false;
		imageGallery.setIsLandscape(false);
		adapter = null;
		mainView = null;
	}
	
	//实现文件传输监听对应接口
	@Override
	public void updateProgress(long cid, int progress, int type, boolean isSend, boolean isSmallPic) {
		// 大图才发送消息
		if ((type == 1 || type == 6) && !isSmallPic
		        && !GlobalData.isHandlerGallery) {
			Message msg = handler.obtainMessage();
			msg.what = IMAGE_PRE_UPDATE_PROGRESS;
			msg.arg1 = progress;
			msg.sendToTarget();
		}
	}

	@Override
	public void updateFileView(FileTranslation fileTrans) {
		// 大图才发送消息
		if ((Integer.parseInt(fileTrans.type) == 1 || Integer
		        .parseInt(fileTrans.type) == 6)
		        && mChatImgModel.isCurrentFile(fileTrans.id)) {
			Message msg = handler.obtainMessage();
			msg.what = IMAGE_PRE_UPDATE_IMAGE;
			msg.obj = fileTrans.filePath;
			msg.sendToTarget();
		}
	}

	private class RefreshHandler extends Handler {

		public RefreshHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case IMAGE_PRE_UPDATE_PROGRESS:
				// The whole adapter is redrawn; arg1 is not read.
				adapter.refreshView();
				break;
			case IMAGE_PRE_UPDATE_IMAGE:
				String path = (String) msg.obj;
				// The new path is stored on the model's current file before the refresh, so the
				// adapter draws the downloaded file; when no current file exists, only the refresh
				// happens.
				if (mChatImgModel.getCurFileTranslation() != null) {
					mChatImgModel.getCurFileTranslation().filePath = path;
				}
				adapter.refreshView();
				break;
			case PAGE_VIEW_HIDDEN:
				// Releasing here lets the next page change build a fresh Timer.
				timerRelease();
				pageTv.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}

	private class GalleryChangeListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Keeps the model's current page, and with it the label and the long-press target, in
			// step with the gallery.
			setCurrentPoint(position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	}

}
