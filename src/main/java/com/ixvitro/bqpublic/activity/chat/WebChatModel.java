/*
 * Bridges the chat screen to its web requests and the login flow. The constructor builds each web
 * API object and registers this instance as the result listener for four of them. Results come
 * back through the interface callbacks, each of which wraps its payload in a Message with a fixed
 * what code and posts it to the handler supplied by the activity. destroy detaches those listeners
 * and clears the static login listener, so it should run when the screen goes away. The static
 * methods decide from SystemSetting whether to log in automatically, then start either a
 * LoginThread or a visitor registration with the login listener last set through registerINotice.
 */
package com.ixvitro.bqpublic.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.activity.BqPublicActivity;
import com.ixvitro.bqpublic.activity.BqPublicWebActivity;
import com.ixvitro.bqpublic.activity.OverTimeActivity;
import com.ixvitro.bqpublic.activity.iupdate.ILoginNotice;
import com.ixvitro.bqpublic.activity.iupdate.IMenuUpdateNotice;
import com.ixvitro.bqpublic.activity.iupdate.IWebApi;
import com.ixvitro.bqpublic.activity.iupdate.IWebMsgNotice;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.data.SystemSetting;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.Menu;
import com.ixvitro.bqpublic.manager.login.LoginThread;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.ixvitro.bqpublic.webapi.HomePageInfoWebApi;
import com.ixvitro.bqpublic.webapi.MenuInfoWebApi;
import com.ixvitro.bqpublic.webapi.StatisticsWebApi;
import com.ixvitro.bqpublic.webapi.UpdateServerInfoWebApi;
import com.ixvitro.bqpublic.webapi.UserDefinedMenuWebApi;
import com.ixvitro.bqpublic.webapi.UserRegisterWebApi;
import com.ixvitro.bqpublic.webapi.VchatInfoWebApi;
import com.ixvitro.bqpublic.webapi.WebApiInfoWebApi;
import com.ixvitro.bqpublic.webapi.data.ErrorData;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class WebChatModel implements IWebApi, IMenuUpdateNotice,
		IWebMsgNotice {

	protected BqPublicActivity activity;
	protected Handler handler;
	private UserDefinedMenuWebApi mMenuapi;
	private HomePageInfoWebApi mHomePageInfoWebApi;
	private MenuInfoWebApi mMenuInfoWebApi;
	private WebApiInfoWebApi mWebApi;
	private StatisticsWebApi mStatisticsWebApi;
	private UpdateServerInfoWebApi updateServerInfoWebApi;
	private VchatInfoWebApi vchatInfoWebApi;
	/**
	 * Static, so it is shared by all instances: the latest registerINotice call wins, and destroy
	 * on any instance clears it for all. doLogin and doUserRegister pass whatever it holds at that
	 * moment, which may be null.
	 */
	private static ILoginNotice iLoginNotice;
	private Logger logger = Logger.getLogger("");

	public WebChatModel(BqPublicActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
		mMenuapi = new UserDefinedMenuWebApi();
		mMenuapi.setiMenuUpdateNotice(this);

		mHomePageInfoWebApi = new HomePageInfoWebApi();
		mHomePageInfoWebApi.setiWebMsgNotice(this);

		mMenuInfoWebApi = new MenuInfoWebApi();
		mMenuInfoWebApi.setiWebMsgNotice(this);

		mWebApi = new WebApiInfoWebApi();
		mWebApi.setiWebApi(this);

		// The statistics, server-info and vchat APIs get no listener here, so their results never
		// reach the handler through this class.
		mStatisticsWebApi = new StatisticsWebApi();
		updateServerInfoWebApi = new UpdateServerInfoWebApi();
		vchatInfoWebApi = new VchatInfoWebApi();
	}

	public void registerINotice(ILoginNotice iLogNotice) {
		iLoginNotice = iLogNotice;
	}

	private void removeINotice() {
		iLoginNotice = null;
	}

	/**
	 * 根据菜单id获取菜单数据
	 * 
	 * @param menuId
	 */
	public void getMenuInfoFromWeb(long menuId) {
		mMenuInfoWebApi.setMenuId(menuId);
		mMenuInfoWebApi.doPost();
	}

	/**
	 * 获取sdk服务器信息
	 */
	public void getUpdateServerInfo() {
		updateServerInfoWebApi.doPost();
	}

	public void getVchatInfo() {
		vchatInfoWebApi.doPost();
	}

	public void addOpenCount() {
		mStatisticsWebApi.doPost();
	}

	/**
	 * 获取首页内容 的缓存数据
	 */
	public void getHomeInfo() {
		mHomePageInfoWebApi.doPost();
	}

	public void getMenuFromWeb() {
		mMenuapi.doPost();
	}

	/**
	 * web地址
	 */
	public void getWebApi() {
		mWebApi.doPost();
	}

	public void goShowArticle(Context context, String articleUrl) {
		Intent intent = new Intent(context, BqPublicWebActivity.class);
		intent.putExtra("article_url", articleUrl);
		context.startActivity(intent);
	}

	/**
	 * Unhooks the listeners set in the constructor, so a response that arrives after the screen
	 * closes does not post a Message to its handler.
	 */
	public void destroy() {
		if (this.mMenuapi != null) {
			this.mMenuapi.setiMenuUpdateNotice(null);
		}
		if (this.mHomePageInfoWebApi != null) {
			this.mHomePageInfoWebApi.setiWebMsgNotice(null);
		}
		if (this.mMenuInfoWebApi != null) {
			this.mMenuInfoWebApi.setiWebMsgNotice(null);
		}
		if (this.mWebApi != null) {
			this.mWebApi.setiWebApi(null);
		}
		removeINotice();
	}

	@Override
	public void getChatMessage(Chat chat) {
		// Message.obtain(handler) binds the message to the handler, so sendToTarget delivers the
		// chat on the handler's thread under what code 442. The other callbacks follow the same
		// pattern with codes 440, 441, 443, 445 and 446.
		Message msg = Message.obtain(handler);
		msg.obj = chat;
		msg.what = 442;
		msg.sendToTarget();
	}

	@Override
	public void getMessageError(ErrorData errorMsg) {
		Message msg = Message.obtain(handler);
		msg.obj = errorMsg;
		msg.what = 443;
		msg.sendToTarget();
	}

	@Override
	public void updateMenuSucc(ArrayList<Menu> menus) {
		Message msg = Message.obtain(handler);
		msg.obj = menus;
		msg.what = 440;
		msg.sendToTarget();
	}

	@Override
	public void updateMenuFail(ErrorData errorMsg) {
		Message msg = Message.obtain(handler);
		msg.obj = errorMsg;
		msg.what = 441;
		msg.sendToTarget();
	}

	@Override
	public void getWebApiSucc(String webApiStr) {
		Message msg = Message.obtain(handler);
		msg.obj = webApiStr;
		// baseUrl is set before sending, so it is already in place when the handler processes code
		// 445.
		GlobalData.baseUrl = webApiStr;
		msg.what = 445;
		msg.sendToTarget();
	}

	@Override
	public void getWebApiFail(ErrorData errorMsg) {
		Message msg = Message.obtain(handler);
		msg.obj = errorMsg;
		msg.what = 446;
		msg.sendToTarget();
	}

	/**
	 * 判断是否应该自动登录
	 * 
	 * @return
	 */
	public static boolean isAutoLogin() {
		// Returns false when no message was ever sent (time 0). Otherwise it returns true if the
		// last send was within 3 days (259,200,000 ms, which fits in an int). Past that, it
		// returns true only if no login has been recorded. Example: last send 4 days ago with
		// isHavingLogin false gives true.
		boolean result = false;

		if (SystemSetting.getInstance().getSendMessageLastTime() > 0) {
			if ((System.currentTimeMillis() - SystemSetting.getInstance()
					.getSendMessageLastTime()) <= 3 * 24 * 60 * 60 * 1000) {
				// 小于等于3天
				result = true;
			} else {
				if (SystemSetting.getInstance().getIsHavingLogin()) {
					// 如果曾经有登录过那么不自动登录
					result = false;
				} else {
					// 如果没有登录过，则自动登录
					result = true;
				}
			}
		}

		return result;
	}

	/**
	 * 检测是否应该保存isHavingLogin字段
	 * 
	 * 如果isHavingLogin字段已经为true了，则不保存 如果一直没有登陆，并且自上次发消息之后的时间已经过了三天
	 * 
	 * @return
	 */
	public static boolean isSaveIsHavingLogin() {
		// True only when no login is recorded, a send time exists and more than 3 days have
		// passed. At exactly 3 days this is false, while isAutoLogin is true through its first
		// branch.
		boolean result = false;
		if (!SystemSetting.getInstance().getIsHavingLogin()) {
			if (SystemSetting.getInstance().getSendMessageLastTime() > 0) {
				if (System.currentTimeMillis()
						- SystemSetting.getInstance().getSendMessageLastTime() > 3 * 24 * 60 * 60 * 1000) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * 初始化web请求失败的提示
	 * @param which
	 */
	public void managerWebError(int which) {
		// Codes 106, 401 and 1002 each get a reaction; every other code is ignored. For 1002 the
		// base URL is cleared before activity.getWebApiInfo(), so the address is fetched again
		// rather than reused.
		switch (which) {
		case 106:
			activity.startActivity(new Intent(activity,
					OverTimeActivity.class));
			break;
		case 401:
			AndroidUtil.showShortToastNotUi(R.string.chat_keep_for_record);
			break;
		case 1002:
			GlobalData.baseUrl = null;
			activity.getWebApiInfo();
			break;
		default:

			break;
		}
	}
	/**
	 * 登录服务器
	 */
	public static void doLogin(boolean saveToNet){
		// With a stored visitor id, the user name becomes visitorId@vchat_user_id and a
		// LoginThread starts with the stored password. Without one, a visitor registration runs
		// with isLogin true.
		if (!SystemSetting.getInstance().getVisitor_Id().equals("")) {
			GlobalData.USERNAME = SystemSetting.getInstance().getVisitor_Id() + "@"
					+ GlobalData.vchat_user_id;
			GlobalData.PASSWORD = SystemSetting.getInstance()
					.getVisitor_Password();
			new LoginThread(GlobalData.USERNAME, GlobalData.PASSWORD, true, saveToNet,iLoginNotice)
			.start();
		} else {
			doUserRegister(saveToNet,true);
		}
	}
	/**
	 * 访客注册
	 * @param saveToNet
	 * @param isLogin
	 */
	public static void doUserRegister(boolean saveToNet,boolean isLogin) {
		// -1 marks the user id as not yet loaded, so it is read from SystemSetting before
		// registering.
		if(GlobalData.vchat_user_id==-1){
			GlobalData.vchat_user_id=SystemSetting.getInstance().getVchat_user_id();
		}
		// Each call registers with a fresh UUID string from AndroidUtil.
		UserRegisterWebApi api = new UserRegisterWebApi(
				AndroidUtil.getUUIDStr(), saveToNet, iLoginNotice,isLogin);
		api.doPost();
	}
}
