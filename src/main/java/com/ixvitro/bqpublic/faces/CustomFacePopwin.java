/*
 * Popup that previews a face above the touched grid cell. System faces are shown from a resource
 * id in the GIF view. Custom faces are read from a file path, sniffed for GIF format, and played
 * as a GIF if the view accepts the path. Otherwise they are decoded as a static bitmap. The last
 * shown resId and path are stored so callers can use isSameFace to avoid reshowing the same face.
 */
package com.ixvitro.bqpublic.faces;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.util.androidgiflib.GifImageView;
import com.ixvitro.bqpublic.bitmap.BitmapUtil;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.custom.gifview.GifImgHelperUtil;
import com.ixvitro.bqpublic.skin.SkinManager;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.zzy292.bqpublic.R;

import java.io.File;
import java.io.FileInputStream;

public class CustomFacePopwin extends PopupWindow {
	// device width
	private int screenWidth = GlobalData.getScreenWidth(false);;
	private int screenHeight = GlobalData.getScreenHeight(false);
	
	private View popView;
	private View changeBgView;
	private boolean isSysFace = false;
	private GifImageView showGifView;
	private ImageView showStaticView;
	private int resId = 0;
	/**
	 * Starts non-null so that isSameFace can call equals before any face has been shown.
	 */
	private String customPath = "";
	
	private final int paddingTop;
	private final int paddingBottom;
	
	public CustomFacePopwin(Context context, boolean isSysFace) {
		super(context);
		this.isSysFace = isSysFace;
		
		// The left, top and right padding all use the 5dp value, and only the bottom gets 15dp.
		paddingTop = AndroidUtil.dip2px(context, 5);
		paddingBottom = AndroidUtil.dip2px(context, 15);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Both layouts must contain the three view ids looked up below, or the later casts and
		// calls fail.
		if(isSysFace) {
			popView = inflater.inflate(R.layout.system_face_preview_popwin_layout, null);
		} else {
			popView = inflater.inflate(com.ixvitro.bqpublic.R.layout.popup_menu_horizon_divider, null);
		}
		
		changeBgView = popView.findViewById(com.ixvitro.bqpublic.R.id.recommend_item_rightline);
		showGifView = (GifImageView)popView.findViewById(com.ixvitro.bqpublic.R.id.menuIconIv);
		showStaticView = (ImageView)popView.findViewById(com.ixvitro.bqpublic.R.id.menu);
		if(isSysFace) {
			changeBgView.setBackgroundResource(SkinManager.getInstance().getiSkin().getSysFacePreviewBg());
		} else {
			changeBgView.setBackgroundResource(SkinManager.getInstance().getiSkin().getCustomFacePreviewBg());
		}
		changeBgView.setPadding(paddingTop, paddingTop, paddingTop, paddingBottom);
		// System faces always use the GIF view, so the static view is hidden from the start.
		if(isSysFace) {
			showStaticView.setVisibility(View.GONE);
			showGifView.setVisibility(View.VISIBLE);
		}
		
		this.setContentView(popView);
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(false);
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setOutsideTouchable(false);
	}
	
	//设置显示的图片
	public void setShowPath(View view, int resId, String customPath, Rect viewRect) {
		this.resId = resId;
		this.customPath = customPath;
		// A system face is set from a resource id, and customPath is only stored.
		if(isSysFace) {
			// 设置系统表情
			showStaticView.setVisibility(View.GONE);
			showGifView.setVisibility(View.VISIBLE);
			showGifView.setImageResource(resId);
			
		} else {
			// 设置自定义表情
			boolean isGif = false;
			GifImgHelperUtil gifUtil = new GifImgHelperUtil();
			try {
				// 使用输入流的方式判断是否为Gif
				FileInputStream input = new FileInputStream(customPath);
				isGif = gifUtil.isGif(input);
				input.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			//是否是GIF
			if(isGif) {
				showStaticView.setVisibility(View.GONE);
				showGifView.setVisibility(View.VISIBLE);
				// If the GIF view loads the path, the popup is shown and the method returns. Its
				// bottom sits at the cell's top (y = screenHeight - top), and x offsets it from
				// screen center. Example: left 100, right 200 on a 1080px screen gives x =
				// (300-1080)/2 = -390, which centers it at 150.
				if(showGifView.setImagePath(customPath)) {
					//成功，返回
					showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, (viewRect.left + viewRect.right - screenWidth) / 2, screenHeight - viewRect.top);
					return;
				}
			}
			
			//若上面都失败，设置为正常图片
			showStaticView.setVisibility(View.VISIBLE);
			showGifView.setVisibility(View.GONE);
			Bitmap showBm = BitmapUtil.convertBitmap(new File(customPath), 120, 120);
			if(showBm != null) {
				showStaticView.setImageBitmap(showBm);
	        } else {
	        	// When the file cannot be decoded, this built-in drawable is shown instead.
	        	showStaticView.setImageResource(com.ixvitro.bqpublic.R.drawable.chat_face_deletebtn_clicked);
	        }
		}
		
		//显示位置
		showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, (viewRect.left + viewRect.right - screenWidth) / 2, screenHeight - viewRect.top);
	}
	
	public boolean isSameFace(int resId, String customPath) {
		// Both values must match. A null customPath argument makes equals return false.
		return (this.resId == resId && this.customPath.equals(customPath));
	}

}
