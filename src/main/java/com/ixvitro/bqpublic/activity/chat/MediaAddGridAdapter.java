/*
 * Shows a grid of chat toolbar entries, each pairing a label from the names array with an icon
 * picked by a numeric code from the icons array. getView inflates a cell only when no recycled
 * view is given and caches its image and text views in a holder stored as the view's tag. Every
 * bind then reapplies the skin text colour, the icon and the label for that position. Both arrays
 * are read at the same position, so icons needs at least as many entries as the cells shown.
 */
package com.ixvitro.bqpublic.activity.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.activity.BqPublicActivity;
import com.ixvitro.bqpublic.skin.SkinManager;

public class MediaAddGridAdapter extends BaseAdapter {
	private SkinManager mSkinManager;
	private String[] mColumnNames;
	private Integer icons[];
	private BqPublicActivity mContext;
	
	public MediaAddGridAdapter(BqPublicActivity mcontext,String[] mColumnNames,Integer icons[]) {
		mContext = mcontext;
		this.mColumnNames = mColumnNames;
		this.icons = icons;
		mSkinManager = SkinManager.getInstance();
	}

	@Override
	public int getCount() {
		// One fewer than the number of names, so the last name never gets a cell; five names give
		// four cells.
		return this.mColumnNames.length - 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		ViewContainer vc;
		// init field
		if (convertView == null) {
			v = LayoutInflater.from(mContext).inflate(R.layout.media_add_info_row_item, null);
			vc = new ViewContainer();
			ImageView iv = (ImageView) v.findViewById(R.id.icon);
			vc.setIv(iv);
			TextView tv = (TextView) v.findViewById(R.id.name);
			vc.setTv(tv);

			v.setTag(vc);
		} else {
			v = convertView;
			vc = (ViewContainer) v.getTag();
		}

		// The colour is read from the skin manager on every bind, so a recycled cell also gets it.
		vc.tv.setTextColor(mContext.getResources().getColorStateList(mSkinManager.getiSkin().getChatToolbarFontBg()));
		vc.iv.setImageResource(getImgBg(icons[position]));
		vc.tv.setText(mColumnNames[position]);

		return v;
	}
	/**
	 * Codes 1 to 7 each take their drawable from the current skin, and any other code keeps the
	 * face selector. For example, 4 gives the file button background and 9 gives the face
	 * selector.
	 */
	private int getImgBg(int type){
		int resId = R.drawable.chat_toolbar_face_selector;
		switch (type) {
		case 1:
			resId =  mSkinManager.getiSkin().getChatToolbarFaceBtnBg();
			break;
		case 2:
			resId =  mSkinManager.getiSkin().getChatToolbarImageBtnBg();
			break;
		case 3:
			resId =  mSkinManager.getiSkin().getChatToolbarPhotoBtnBg();
			break;	
		case 4:
			resId =  mSkinManager.getiSkin().getChatToolbarFileBtnBg();
			break;
			case 5:
				resId =  mSkinManager.getiSkin().getChatToolbarVideoBtnBg();
				break;
		case 6:
			resId =  mSkinManager.getiSkin().getChatToolbarVoipBtnBg();
			break;
		case 7:
			resId =  mSkinManager.getiSkin().getChatToolbarScrawlBtnBg();
			break;
		}
		return resId;
	}
	/**
	 * Holds the two views found once per inflated cell, so a rebind skips the findViewById
	 * lookups.
	 */
	private class ViewContainer {
		public ImageView iv;
		public TextView tv;

		public TextView getTv() {
			return tv;
		}

		public void setTv(TextView tv) {
			this.tv = tv;
		}

		public ImageView getIv() {
			return iv;
		}

		public void setIv(ImageView iv) {
			this.iv = iv;
		}

	}
}
