/*
 * Shows stored chat records one page at a time and lets the user move between pages, play voice
 * items and clear all records. Page buttons change currpage, then setListData loads that page's
 * records from ChatRecordModel, handleViewStatus enables the matching buttons and setTitle shows
 * "current/total". Playing audio through ZzyPlayer raises the system screen-off timeout to one
 * minute, and doAfterPlay restores it when playback ends or is stopped. IMsgNotice callbacks
 * update the counters and post message codes to ChatRecordHandler, which is bound to the main
 * looper, so view changes run on the main thread. initData must run before getData, because it
 * creates the model and adapter and picks the starting page.
 */
package com.ixvitro.bqpublic.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.activity.chat.chatadapter.AbsChatFileItem;
import com.ixvitro.bqpublic.activity.chat.chatadapter.ChatAudioItem;
import com.ixvitro.bqpublic.activity.chat.chatadapter.ChatAudioQsItem;
import com.ixvitro.bqpublic.activity.chat.chatadapter.IChatItem;
import com.ixvitro.bqpublic.activity.chatrecord.ChatRecordDelPopwin;
import com.ixvitro.bqpublic.activity.chatrecord.ChatRecordAdapter;
import com.ixvitro.bqpublic.activity.chatrecord.ChatRecordModel;
import com.ixvitro.bqpublic.activity.iupdate.IMsgNotice;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.manager.database.ChatDB;
import com.ixvitro.bqpublic.manager.database.SingleChatDb;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.FileTranslation;
import com.ixvitro.bqpublic.entity.SingleChat;
import com.ixvitro.bqpublic.media.IPlayComplete;
import com.ixvitro.bqpublic.media.ZzyPlayer;
import com.ixvitro.bqpublic.skin.SkinManager;
import com.ixvitro.bqpublic.util.ActivityStackControlUtil;
import com.ixvitro.bqpublic.util.AndroidUtil;

import java.io.IOException;
import java.util.List;

/**
 * 分页显示聊天记录的activity
 */
public class ChatRecordListActivity extends Activity implements IMsgNotice, IPlayComplete {
	private ZzyPlayer player;
	private TextView titleName;
	private Button leftBtn;
	private Button rightBtn;
	private Button firstPageBtn;
	private Button previousPageBtn;
	private Button nextPageBtn;
	private Button endPageBtn;
	private Button deleteBtn;
	private ListView chatRecordLV;
	private RelativeLayout titleLayout;
	
	private ChatRecordAdapter chatRecordAdapter;
	private ChatRecordModel chatRecordModel;
	/**
	 * Total record count, page count and the 1-based page on screen; currpage 0 means no page has
	 * been chosen yet, which the 601 message turns into the last page.
	 */
	private int totalRecord;
	private int totalpage;
	private int currpage;
	private long createId;
	private String creatorName = "";
	/**
	 * Item whose play state was last turned on; playAudio compares against it to decide whether a
	 * tap stops playback or starts a new item.
	 */
	private AbsChatFileItem playingItem; 
	private ChatRecordDelPopwin deletePopwin;
	private Handler handler;
	/**
	 * Taken from the intent and cleared on first use, so the highlight flash runs only once, on
	 * the first resume.
	 */
	private boolean isNeedFlicker = false;
	
	/**
	 * Message codes for turning the highlighted row's background on and, 500 ms later, back to
	 * white.
	 */
	public static final int CHAT_RECORD_SEARCHED_FLICKER = 0x01;
	public static final int CHAT_RECORD_SEARCHED_FLICKER_OVER = 0x02;
	
    // 当前选中的聊天记录的id
    private int currentSelectionChatId;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackControlUtil.add(this);
		setContentView(R.layout.image_gallery_item);
		
		initComponent();
		initView();
		initData();
		getData();
		// Scrolls to the adapter position of the record id given in the intent, after getData has
		// filled the adapter with the page that contains it.
		chatRecordLV.setSelection(chatRecordAdapter.getPosByChatId(currentSelectionChatId));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(isNeedFlicker){
			isNeedFlicker = false;
			// Waits 500 ms before starting the flash, which gives the list time to lay out the row
			// the adapter returns from getFlickerView.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					ChatRecordListActivity.this.handler.sendEmptyMessage(CHAT_RECORD_SEARCHED_FLICKER); 
				}
			}, 500);
		}
	}
	
	@Override
	protected void onPause() {
		// Stops audio before pausing, so playback does not go on in the background and the screen
		// timeout is put back.
		stopPlayAudio();
		super.onPause();
	}

	@Override
	protected void onStart(){
		super.onStart();
		
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		// 记录当前聊天记录的selection
		int pos = chatRecordLV.getFirstVisiblePosition();
		// The first visible position is not below the count when the list is empty, so the saved
		// id falls back to 0.
		if(pos < chatRecordAdapter.getCount()){
			currentSelectionChatId = (int)(chatRecordAdapter.getItemId(pos));
		}else{
			currentSelectionChatId = 0;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackControlUtil.remove(this);
		chatRecordModel.removeINotice();
	}

	private void initComponent(){
		leftBtn = (Button) findViewById(R.id.tipTv);
		titleName = (TextView) findViewById(R.id.pop_versionTV);
		rightBtn = (Button) findViewById(R.id.pop_titleTV);
		chatRecordLV = (ListView)findViewById(R.id.progress_number);
		firstPageBtn = (Button) findViewById(R.id.chatChange2MenuBtn);
		previousPageBtn = (Button) findViewById(R.id.chatShowIbLayout);
		nextPageBtn = (Button) findViewById(R.id.chatShowRecordBtn);
		endPageBtn = (Button) findViewById(R.id.chatShowSendIb);
		deleteBtn = (Button) findViewById(R.id.chatSendBtn);
		titleLayout = (RelativeLayout) findViewById(R.id.progress_percent);
		initSkin();
	}
	
    private void initView(){
    	leftBtn.setText(R.string.yinxian);
    	rightBtn.setVisibility(View.INVISIBLE);
    	leftBtn.setOnClickListener(btnClickListener);
    	rightBtn.setOnClickListener(btnClickListener);
    	firstPageBtn.setOnClickListener(btnClickListener);
    	previousPageBtn.setOnClickListener(btnClickListener);
    	nextPageBtn.setOnClickListener(btnClickListener);
    	endPageBtn.setOnClickListener(btnClickListener);
    	deleteBtn.setOnClickListener(btnClickListener);
    }
    
	/**
	 * 初始化皮肤信息
	 */
    private void initSkin(){
    	//设置标题栏右侧按钮的padding属性
    	int bottom = rightBtn.getPaddingBottom();
		int top = rightBtn.getPaddingTop();
		int right = rightBtn.getPaddingRight();
		int left = rightBtn.getPaddingLeft();
		rightBtn.setPadding(left, top, right, bottom);
		
		SkinManager skinManager = SkinManager.getInstance();
		//标题栏背景
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
		//底部按钮背景
		firstPageBtn.setBackgroundResource(skinManager.getiSkin().getCommonBottomFirstBtnSelector());
		previousPageBtn.setBackgroundResource(skinManager.getiSkin().getCommonBottomPrevBtnSelector());
		nextPageBtn.setBackgroundResource(skinManager.getiSkin().getCommonBottomNextBtnSelector());
		endPageBtn.setBackgroundResource(skinManager.getiSkin().getCommonBottomEndBtnSelector());
		deleteBtn.setBackgroundResource(skinManager.getiSkin().getCommonBottomDelBtnSelector());
    }

	private void initData() {
		Intent intent = getIntent();
		createId = intent.getLongExtra("createId", 0);
		// The "selectionpos" extra is a chat record id, not a list position; 0 means no selection.
		currentSelectionChatId = (int)intent.getLongExtra("selectionpos", 0);
		isNeedFlicker = intent.getBooleanExtra("isNeedFlicker", false);
		
		player = new ZzyPlayer(this);
		handler = new ChatRecordHandler(getMainLooper());
		chatRecordModel = new ChatRecordModel(this,handler);
		chatRecordModel.registerINotice();
		chatRecordAdapter = new ChatRecordAdapter(this, currentSelectionChatId);
		chatRecordLV.setAdapter(chatRecordAdapter);
		
		creatorName = GlobalData.getCompanyName();
		totalRecord = chatRecordModel.getTotalRecord();
		totalpage = chatRecordModel.getTotalPage(totalRecord);
		// With no selected record the last (newest) page is shown; otherwise the model finds the
		// page that holds that id.
		if(currentSelectionChatId == 0){
			currpage = totalpage;
		}else{
			currpage = chatRecordModel.getCurrPageById(currentSelectionChatId);
		}
	}

	private void getData() {
		setTitle();
		setListData(false);
	}
	
	/**
	 * 停止播放并通知界面刷新
	 */
	private void stopPlayAudio() {
		if(player.isPlaying()){
			player.stop();
			doAfterPlay();
		}
	}
	
	private View.OnClickListener btnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 退出
			case R.id.tipTv:
				finish();
				break;
			// First and previous select the last row of the new page (setListData(true)); next and
			// last select its first row. Each button does nothing when there are no records or it
			// is already at the edge.
			case R.id.chatChange2MenuBtn:
				if(totalRecord > 0){
					currpage = 1;
					setListData(true);
					setTitle();
				}
				break;
			case R.id.chatShowIbLayout:
				if (totalRecord > 0 && currpage > 1) {
					 --currpage;
					setListData(true);
					setTitle();
				}
				break;
			case R.id.chatShowRecordBtn:
				if (totalRecord > 0 && currpage < totalpage) {
					++currpage;
					setListData(false);
					setTitle();
				}
				break;
			case R.id.chatShowSendIb:
				if(totalRecord > 0){
					currpage = totalpage;
					setListData(false);
					setTitle();
				}
				break;
			case R.id.chatSendBtn: // 删除
				if(totalRecord != 0){
					initPopWin();// 自定义弹框
					// Playback is stopped once the delete popup is showing.
					stopPlayAudio();
				}
				break;
			default:
				break;
			}
		}
	};
	
	public void playAudio(AbsChatFileItem item) {
		boolean isOldPlaying = false;
		if(player.isPlaying()){
			isOldPlaying = true;
			stopPlayAudio();
		}

		// Tapping the item that is already playing only stops it: isOldPlaying is true and item
		// equals playingItem, so nothing restarts. Any other item, or any item while nothing is
		// playing, starts fresh.
		if(item != playingItem || !isOldPlaying){
			if(item instanceof ChatAudioItem){
				
				ChatAudioItem cAudioItem = (ChatAudioItem)item;
				player.setFilePath( cAudioItem.voiceMessage.path);
			
			}else if(item instanceof ChatAudioQsItem){
				
				ChatAudioQsItem cAudioQsItem = (ChatAudioQsItem)item;
				player.setFilePath(cAudioQsItem.getFileTrans().filePath);
			}
			try {
				player.play();
			} catch (IOException e) {
				// 播放失败 如文件丢失 提示语音不存在
				e.printStackTrace();
				AndroidUtil.showShortToast(this, R.string.chat_not_tip);
				return;
			}
			
			try{
				// Saves the current screen-off timeout in GlobalData, then sets it to 60,000 ms
				// for the length of playback; if the setting cannot be read, the saved value is
				// left as it was.
				GlobalData.SCREEN_OFF_TIMEOUT = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
				Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 1000 * 60);
			}catch(Settings.SettingNotFoundException e){
				e.printStackTrace();
			}
			playingItem = item;
			playingItem.setPlayState(true);
			chatRecordAdapter.refreshAdapter();
		}
	}

	/**
	 * 设置标题栏信息
	 */
	private void setTitle() {
		// For example, page 3 of 5 gives the app name followed by "(3/5)".
		titleName.setText(getString(R.string.app_name) + "(" + currpage + "/"+ totalpage + ")");
	}

	/**
	 * 显示指定的页数据
	 * 
	 * @param isSetSelection
	 *            是否选中最后一条，否则选中第一条
	 */
	private void setListData(boolean isSetSelection) {
		// 若大于0
		if (currpage > 0) {
		    // 根据起始位置获取数据
			chatRecordAdapter.setMsgList(chatRecordModel.getSingleChatList((currpage - 1) * chatRecordModel.perPageNum));
			chatRecordAdapter.notifyDataSetChanged();
		}
		
		if(isSetSelection){
			if(chatRecordAdapter.getCount() > 0){
				chatRecordLV.setSelection(chatRecordAdapter.getCount() - 1);
			}
		}else{
			if(chatRecordAdapter.getCount() > 0){
				chatRecordLV.setSelection(0);
			}
		}
		handleViewStatus();
	}

	private void handleViewStatus() {
		// 对按钮进行分类处理
		if (chatRecordAdapter.getCount() == 0) {
			setViewStatus(false, false, false, false, false);
		}
		if (totalpage == 1) {
			setViewStatus(false, false, false, false, true);
		}
		if (totalpage > 1) {
			if (currpage == 1) {
				setViewStatus(false, false, true, true, true);
			} else if (currpage == totalpage) {
				setViewStatus(true, true, false, false, true);
			} else if (currpage > 1 && currpage < totalpage) {
				setViewStatus(true, true, true, true, true);
			}
		}
	}
	
	/**
	 * 操作列表数据后设置view的状态
	 * 
	 * @param isFirstPageBtn
	 * @param isPreviousPageBtn
	 * @param isNextPageBtn
	 * @param isEndPageBtn
	 * @param isDeleteBtn
	 */
	private void setViewStatus(boolean isFirstPageBtn, boolean isPreviousPageBtn, boolean isNextPageBtn, boolean isEndPageBtn, boolean isDeleteBtn) {
		firstPageBtn.setEnabled(isFirstPageBtn);
		previousPageBtn.setEnabled(isPreviousPageBtn);
		nextPageBtn.setEnabled(isNextPageBtn);
		endPageBtn.setEnabled(isEndPageBtn);
		deleteBtn.setEnabled(isDeleteBtn);
	}
	
	/**
	 * 创建删除菜单
	 */
	private void initPopWin(){
		// The popup is created on first use and reused afterwards.
		if(deletePopwin == null){
			deletePopwin = new ChatRecordDelPopwin(this);
		}
		deletePopwin.showAtLocation((View) findViewById(R.id.progress), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);// 位置
	}
	
	/**
	 * 清空记录
	 */
	public void deleteAllRecord() {
		// Clears records in ChatDB and in SingleChatDb, asks the main chat list to reload if it
		// exists, then closes this screen.
		ChatDB chatDB = new ChatDB();
		chatDB.deleteSingleChat();
		SingleChatDb singleChatDB = new SingleChatDb();
		singleChatDB.beginTransaction();
		try {
			// 删除所有单条信息
			singleChatDB.setTransactionSuccessful();
			singleChatDB.deleteAllSingleChat();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			singleChatDB.endTransaction();
		}
		// 通知单行列表界面
		if (BqPublicActivity.instance != null) {
			BqPublicActivity.instance.reloadBasechatData();
		}
		// 关闭当前界面
		finish();
	}

	/**
	 * 播放完成后的处理
	 */
	@Override
	public void doAfterPlay() {
		// Runs only if an item was started. The saved timeout is written back only when it is
		// positive, so a value that was never saved is not applied.
		if (playingItem != null) {
			playingItem.setPlayState(false);
			if(GlobalData.SCREEN_OFF_TIMEOUT > 0){
				Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, GlobalData.SCREEN_OFF_TIMEOUT);
			}	
			chatRecordAdapter.refreshAdapter();
		}
	}

	/**
	 * 通知消息发送的状态
	 * 
	 * @param chat
	 * @param sc
	 * @param isSuccess
	 */
	@Override
	public void noticeMsgSendState(Chat chat, SingleChat sc, boolean isSuccess) {
		// Copies the new send state onto the cached record with the same id, then posts 421 so the
		// adapter redraws on the main thread.
		Chat mChat = chatRecordModel.getSingleChatById(chat.id);
		SingleChat sChat = mChat.singleChat;
		if (sChat != null) {
			sChat.state = sc.state;
			handler.sendEmptyMessage(421);
		}
	}

	@Override
	public void noticeChat(List<Chat> chats, boolean isSend) {
	}

	@Override
	public void noticeSingleChat(final List<SingleChat> singleChats, boolean isSend, boolean isRead) {
		// Adds the new records to the total and recomputes the page count. If the first row on
		// screen is newer than the first incoming record and was sent successfully, currpage moves
		// by the number of added pages to keep the same records in view. For example, going from 4
		// to 5 pages moves page 2 to page 3.
		totalRecord = totalRecord + singleChats.size();
		int oldTotalPage = totalpage;
		totalpage = chatRecordModel.getTotalPage(totalRecord);
		IChatItem chatItem = chatRecordAdapter.getCount() > 0 ? (IChatItem) chatRecordAdapter.getItem(0) : null;
		if(chatItem != null && chatItem.getTime().getTime() > singleChats.get(0).logTime && chatItem.isSendSuccess()){
			currpage = currpage+totalpage - oldTotalPage;
		}
		handler.sendEmptyMessage(601);
	}

	private class ChatRecordHandler extends Handler {
		public ChatRecordHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case CHAT_RECORD_SEARCHED_FLICKER:
					try {
						// Any exception here, for example when no highlighted row is available, is
						// caught and printed, and the flash is skipped.
						chatRecordAdapter.getFlickerView().setBackgroundColor(getResources().getColor(R.color.custom_dialog_confirm_btn_color));
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							ChatRecordListActivity.this.handler.sendEmptyMessage(CHAT_RECORD_SEARCHED_FLICKER_OVER); 
						}
					}, 500);
					break;
				case CHAT_RECORD_SEARCHED_FLICKER_OVER:
				
					try {
						chatRecordAdapter.getFlickerView().setBackgroundColor(getResources().getColor(R.color.white));
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// A new page is loaded only when the last page is on screen, with the last row
				// selected; on other pages only the buttons and title are refreshed.
				case 601: // 更新视图
	            	if(currpage == 0){
						currpage = totalpage;
					}
					if(currpage == totalpage){
						setListData(true);
					}else{
						handleViewStatus();
					}
					setTitle();
	            	break;
				case 421: // 发送状态
					chatRecordAdapter.refreshAdapter();
					break;
				case 602:// 文件下载
					FileTranslation ft = (FileTranslation) msg.obj;
					// The type string is parsed as an integer. Types 1, 5 and 6 redraw the whole
					// list, while other types update only that file's view.
					if(Integer.parseInt(ft.type) == 1 || Integer.parseInt(ft.type) == 5 || Integer.parseInt(ft.type) == 6){
						chatRecordAdapter.refreshAdapter();
					}else{
						chatRecordAdapter.updateFileView(ft);
					}
					break;
				case 604: // 刷新进度
					// Passes the visible position range along with the Long in obj and arg1, so
					// the adapter updates only rows that are on screen.
					int start = chatRecordLV.getFirstVisiblePosition();
					int end = chatRecordLV.getLastVisiblePosition();
					chatRecordAdapter.updateProgress((Long)msg.obj,msg.arg1,start,end);
					break;
				default:
					break;
			}
		}
	}
    
}
