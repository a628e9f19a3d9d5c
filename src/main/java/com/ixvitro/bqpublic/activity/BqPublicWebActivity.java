/*
 * Shows the web page whose address comes in the "article_url" intent extra inside a WebView, with
 * a title bar, a round progress bar and support for full-screen video. onCreate calls its helpers
 * in a fixed order: findView fills the view fields, initSetting and initListener then attach
 * clients and listeners to those views, and initContent loads the page last. The step counter goes
 * up for each link followed inside the page and down for each back step, and showRightBtn uses it
 * to show the close button only away from the first page. MyChromeClient swaps the WebView out of
 * its container for a page's full-screen view and back again, and onPause, onBackPressed and
 * destroyWebView rely on it to leave that mode.
 */
package com.ixvitro.bqpublic.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.custom.RoundProgressBar;
import com.ixvitro.bqpublic.util.ActivityStackControlUtil;

/**
 * 基础Web View
 * 
 */
public class BqPublicWebActivity extends Activity {

	/**
	 * Taken from the intent extra and passed unchanged to loadUrl; getStringExtra gives null when
	 * the extra is absent.
	 */
	private String url;

	private WebView webView;

	private WebSettings webSettings;

	/**
	 * 当前页面相对起始页面的跳转层数
	 */
	private int step = 0;

	private Button leftBtn;

	private Button rightBtn;

	private RelativeLayout titleLayout;
	
	private TextView titleTv;
	
	private RoundProgressBar loadProgress;

	private FrameLayout videoFullFry;

	private FrameLayout chatContentLayout;

	private LinearLayout chatTitleLayout;

	private WebChromeClient chromeClient;

	/**
	 * Non-null only while a full-screen custom view from the page is shown. onBackPressed and
	 * destroyWebView check it to leave that mode first.
	 */
	private View myView = null;

	/**
	 * Set and cleared together with myView; onShowCustomView checks whether it is non-null to
	 * refuse a second show.
	 */
	private WebChromeClient.CustomViewCallback myCallBack = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackControlUtil.add(this);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
		        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		
		url = this.getIntent().getStringExtra("article_url");
		setContentView(R.layout.bq_article_web);
		findView();
		initSetting();
		initListener();
		initContent();
		// This runs after initContent, so a saved history is applied on top of the load already
		// started from the intent URL.
		if(savedInstanceState!=null) {
			webView.restoreState(savedInstanceState);
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackControlUtil.remove(this);
		destroyWebView();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		webView.saveState(outState);
	}
	
	private void destroyWebView() {
		// Leaving full-screen mode first puts the WebView back into its container before it is
		// destroyed.
		if (myView != null)
			chromeClient.onHideCustomView();
		if (webView != null) {
			videoFullFry.removeAllViews();
			webView.clearCache(true);
			webView.destroy();
			// With the field nulled, later calls skip this block; onDestroy calls this method
			// again after the back key or a title button has already run it.
			webView = null;
		}
		// The back key and both title buttons close the activity through this method.
		finish();
	}
	
	private void findView() {
		chatTitleLayout = (LinearLayout) this.findViewById(R.id.chatTitleSecondLayout);
		titleLayout = (RelativeLayout) this.findViewById(com.zzy292.bqpublic.R.id.iphoneTitlebarLayout);
		titleTv= (TextView)this.findViewById(com.zzy292.bqpublic.R.id.iphoneCenterTv);
		leftBtn = (Button) this.findViewById(com.zzy292.bqpublic.R.id.iphoneLeftBtn);
		rightBtn = (Button) this.findViewById(com.zzy292.bqpublic.R.id.iphoneRightBtn);
		
		loadProgress = (RoundProgressBar)this.findViewById(com.zzy292.bqpublic.R.id.loadProgress);
		
		chatContentLayout = (FrameLayout) this.findViewById(R.id.webView);
		videoFullFry = (FrameLayout) this.findViewById(R.id.chat_act_main);
		webView = (WebView) this.findViewById(R.id.chatBottomLayout);
		
		leftBtn.setVisibility(View.VISIBLE);
		titleTv.setVisibility(View.VISIBLE);
		loadProgress.setVisibility(View.VISIBLE);
		titleTv.setText(R.string.app_name);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initSetting() {
		
		chromeClient = new MyChromeClient();
		webSettings = webView.getSettings();
		// 设置图片阻塞
		webSettings.setBlockNetworkImage(true);
		// 设置js
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setLoadWithOverviewMode(true);
		
		webSettings.setDatabaseEnabled(true);
		// A private app directory named database holds the geolocation database set just below.
		String databasePath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		webSettings.setGeolocationEnabled(true);
		webSettings.setGeolocationDatabasePath(databasePath);
		webSettings.setDomStorageEnabled(true);
		webSettings.setPluginsEnabled(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		
		// This later call overrides the false set above, so the effective setting is true.
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		
		webView.setOnKeyListener(new View.OnKeyListener() {

			//监听物理回退键
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key-down is handled; the matching key-up falls through to return false.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
						// 返回键退回
						webView.goBack();
						// Keeps step equal to the history depth: after two links step is 2, and
						// one back makes it 1, so the close button stays visible.
						step-=1;
						showRightBtn(step);

						return true;
					} else if ((keyCode == KeyEvent.KEYCODE_BACK) && !webView.canGoBack()) {
						// With no history left, the back key closes the activity instead of going
						// back.
						destroyWebView();
						return true;
					}

				}

				return false;
			}
		});
		webView.setWebChromeClient(chromeClient);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 自己处理url
				view.loadUrl(url);
				// Each link loaded inside the WebView counts one level deeper, so from the first
				// page step goes from 0 to 1 and the close button appears.
				step += 1;
				showRightBtn(step);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// 页面完成时，取消图片的阻塞
				webSettings.setBlockNetworkImage(false);
				// Network loads are released as well; after the first page they stay unblocked, so
				// later pages load images from the start.
				webSettings.setBlockNetworkLoads(false);
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				super.onPageStarted(view, url, favicon);
			}

		});
	}
	
	@Override
	protected void onPause() {

		super.onPause();
		// Leaving the screen always ends full-screen mode before the WebView is paused.
		chromeClient.onHideCustomView();
		if (webView != null) {
			webView.onPause();
		}
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		if (webView != null) {
			webView.onResume();
		}
	}
	
	@Override
	public void onBackPressed() {
		// The first back press closes a full-screen view, and only a further press reaches the
		// default back handling.
		if (myView == null)
			super.onBackPressed();
		else
			chromeClient.onHideCustomView();
	}
	
	private void initListener() {
		
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			// 回退到上一个页面,若无,则退出web
				if (webView.canGoBack()) {
					webView.goBack();
					step -= 1;
					showRightBtn(step);

				} else {
					destroyWebView();
				}
			}
		});
		
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The close button exits whatever the history depth.
				destroyWebView();
			}
		});
	}
	
	/**
	 * 加载传入的页面地址
	 */
	private void initContent() {
		webView.loadUrl(url);
	}
	
	/**
	 * description:普通聊天显示web是否显示右边关闭按钮
	 */
	private void showRightBtn(int step){
		
		// step 0 is the starting page, where the left button already exits, so the close button is
		// hidden there.
		if(step == 0){
			rightBtn.setVisibility(View.INVISIBLE);
		}else{
			rightBtn.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Feeds loading progress to the round bar and moves the WebView and a page's full-screen view
	 * between the two containers.
	 */
	public class MyChromeClient extends WebChromeClient{

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			
			super.onProgressChanged(view, newProgress);
			// Below 100 the bar is shown and updated, and 100 hides it: progress 40 draws 40, and
			// the final 100 removes the bar.
			if(newProgress<100){
				loadProgress.setVisibility(View.VISIBLE);
				loadProgress.setProgress(newProgress);
			}else{
				loadProgress.setVisibility(View.GONE);
			}
		}
		
		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
			// A second show while one is shown is refused: its own callback is told it is hidden,
			// and the view already shown stays.
			if (myCallBack != null) {
				callback.onCustomViewHidden();
				return;
			}
			
			// The WebView leaves chatContentLayout so that the full-screen view can fill
			// videoFullFry; onHideCustomView undoes each of these steps.
			chatContentLayout.removeView(webView);
			chatTitleLayout.setVisibility(View.GONE);
			videoFullFry.addView(view);
			myView = view;
			myCallBack = callback;
			chromeClient = this;
		}

		@Override
		public void onHideCustomView() {

			// Guard makes repeat calls harmless, as onPause and destroyWebView call this unconditionally.
			if (myView != null) {
				videoFullFry.removeView(myView);
				myView = null;
				chatContentLayout.addView(webView);
				chatTitleLayout.setVisibility(View.VISIBLE);

				if (myCallBack != null) {
					myCallBack.onCustomViewHidden();
					myCallBack = null;
				}
			}
		}
		
		@Override
		public View getVideoLoadingProgressView() {
			// An empty full-size frame is returned as the view shown while video loads.
			FrameLayout frameLayout = new FrameLayout(BqPublicWebActivity.this);
			frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			return frameLayout;
		}
		
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			return super.onConsoleMessage(consoleMessage);
		}
	}
}
