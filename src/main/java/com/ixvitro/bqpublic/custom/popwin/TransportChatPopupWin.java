/*
 * Builds the long-press menu popup for a chat message bubble. It inflates an upward- or
 * downward-pointing layout, then wires every button to one caller-supplied click listener. It
 * hides buttons and separator lines according to the message type passed as choice. The window
 * wraps its width, has a fixed height, takes focus without needing the keyboard, and closes on
 * outside touches.
 */
package com.ixvitro.bqpublic.custom.popwin;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ixvitro.bqpublic.util.AndroidUtil;
import com.zzy292.bqpublic.R;

/**
 * 文件传输聊天 弹窗菜单
 * 
 */
public class TransportChatPopupWin extends PopupWindow {
	private View popView;
	private Button copyBtn;
	private Button repostBtn;
	private Button addToFaceBtn;
	private Button delBtn;
	private Button scrawlBtn;// 涂鸦
	private View line_one;
	private View line_two;
	private View line_three;
	private View line_four;
	/**
	 * 出现菜单的消息气泡是文本
	 */
	public static final int POPWIN_TYPE_TEXT = 0;
	/**
	 * 图片
	 */
	public static final int POPWIN_TYPE_IMAGE = 1;
	/**
	 * 语音类型
	 */
	public static final int POPWIN_TYPE_AUDIO = 2;
	/**
	 * 文件类型
	 */
	public static final int POPWIN_TYPE_FILE = 3;

	public TransportChatPopupWin(Context context, boolean isUpPopwin,
			View.OnClickListener listener, int choice) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (isUpPopwin) {
			popView = inflater.inflate(
					R.layout.transport_chat_popwin_up_layout, null);
		} else {
			popView = inflater.inflate(
					R.layout.transport_chat_popwin_down_layout, null);
		}
		// 复制
		copyBtn = (Button) popView
				.findViewById(com.ixvitro.bqpublic.R.id.chatFileMsgLayout);
		line_one = popView
				.findViewById(R.id.line_one);
		// 转发
		repostBtn = (Button) popView
				.findViewById(com.ixvitro.bqpublic.R.id.chatFileSuffixTv);
		line_two = popView
				.findViewById(R.id.line_two);
		// 加为表情
		addToFaceBtn = (Button) popView
				.findViewById(com.ixvitro.bqpublic.R.id.SourceImageSizeTv);
		line_three = popView
				.findViewById(R.id.line_three);
		// 涂鸦
		scrawlBtn = (Button) popView
				.findViewById(R.id.chat_item_dialog_scrawl);
		line_four = popView.findViewById(R.id.line_four);
		// 删除
		delBtn = (Button) popView.findViewById(R.id.chat_item_dialog_del);
		
		// One listener serves all five buttons, so it must tell the clicked button apart itself.
		copyBtn.setOnClickListener(listener);
		repostBtn.setOnClickListener(listener);
		addToFaceBtn.setOnClickListener(listener);
		delBtn.setOnClickListener(listener);
		scrawlBtn.setOnClickListener(listener);
		// Text leaves copy and delete showing, and image leaves scrawl and delete. No branch hides
		// delBtn, and line_four keeps its layout visibility in both.
		if (choice == POPWIN_TYPE_TEXT) {
			copyBtn.setVisibility(View.VISIBLE);
			line_one.setVisibility(View.GONE);
			repostBtn.setVisibility(View.GONE);
			line_two.setVisibility(View.GONE);
			addToFaceBtn.setVisibility(View.GONE);
			line_three.setVisibility(View.GONE);
			scrawlBtn.setVisibility(View.GONE);
		} else if (choice == POPWIN_TYPE_IMAGE) {
			copyBtn.setVisibility(View.GONE);
			line_one.setVisibility(View.GONE);
			repostBtn.setVisibility(View.GONE);
			line_two.setVisibility(View.GONE);
			addToFaceBtn.setVisibility(View.GONE);
			line_three.setVisibility(View.GONE);
			scrawlBtn.setVisibility(View.VISIBLE);
		} else if (choice == POPWIN_TYPE_AUDIO) {

		} else if (choice == POPWIN_TYPE_FILE) {
			// The file type strips everything but delete, including its separator line, leaving a
			// single-button menu.
			copyBtn.setVisibility(View.GONE);
			line_one.setVisibility(View.GONE);
			repostBtn.setVisibility(View.GONE);
			line_two.setVisibility(View.GONE);
			addToFaceBtn.setVisibility(View.GONE);
			line_three.setVisibility(View.GONE);
			scrawlBtn.setVisibility(View.GONE);
			delBtn.setVisibility(View.VISIBLE);
			line_four.setVisibility(View.GONE);

		}

		setContentView(popView);
		setWidth(RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Height is fixed at 45dp converted to pixels for the screen density, so each layout must
		// fit in one row.
		setHeight(AndroidUtil.dip2px(context, 45));
		setInputMethodMode(INPUT_METHOD_NOT_NEEDED);
		setFocusable(true);
		// On PopupWindow, a non-null background together with outside-touchable lets a touch
		// outside the window dismiss it.
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);

	}

}
