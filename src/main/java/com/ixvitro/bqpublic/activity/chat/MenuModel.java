/*
 * Turns a flat list of menus into a two-level menu and draws it. initMenu keeps the level-1 menus
 * in input order as endMenus, attaching to each its direct children, and records their count in
 * parentSize; generateMenuView then fills a LinearLayout with a button row per menu and returns
 * the widest row's width.
 */
package com.ixvitro.bqpublic.activity.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.entity.Menu;

import java.util.ArrayList;

public class MenuModel {

	public ArrayList<Menu> endMenus = new ArrayList<Menu>();
	public int parentSize = 0;
	
	public void initMenu(ArrayList<Menu> allMenus) {
		endMenus.clear();
		endMenus.removeAll(endMenus);
		ArrayList<Menu> mParentMenus = getParentMenu(allMenus);
		setSubMenu(allMenus, mParentMenus);
		parentSize = mParentMenus.size();
	}

	public int menuSize() {
		return endMenus.size();
	}

	public Menu getMenu(int index) {
		// An index past the end gives null; a negative index still throws.
		return index < endMenus.size() ? endMenus.get(index) : null;
	}

	/**
	 * 获取最上层的菜单
	 * @param allMenus
	 * @return
	 */
	public ArrayList<Menu> getParentMenu(ArrayList<Menu> allMenus) {
		ArrayList<Menu> mParentMenus = new ArrayList<Menu>();
		for (Menu menu : allMenus) {
			if (menu.level == 1) {
				mParentMenus.add(menu);
			}
		}
		
		return mParentMenus;
	}

	public void setSubMenu(ArrayList<Menu> allMenus, ArrayList<Menu> mParentMenus) {
		for (Menu parentMenu : mParentMenus) {
		    for (Menu subMenu : allMenus) {
		        // A child must name the parent's sid and sit exactly one level below: with a
		        // parent of sid 5 at level 1, a menu with parentId 5 at level 2 is attached, one
		        // at level 3 is not.
		        if (subMenu.parentId == parentMenu.sid) {
		            if (subMenu.level == parentMenu.level + 1)
		                parentMenu.addSubMenu(subMenu);
		        }
		    }
		    endMenus.add(parentMenu);
		}
	}
	
	public int generateMenuView(Context mContext, Handler handler, LinearLayout menuLay, ArrayList<Menu> mMenus) {
		int maxMeasureWidth = 0;
		// Null or empty input leaves the layout as it is and returns 0.
		if (mMenus != null && mMenus.size() > 0) {
			menuLay.removeAllViews();
			
			LayoutInflater inflater = LayoutInflater.from(mContext);
			//Layout Param
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					0);
			// Zero height with weight 1 lets the rows share the layout's height equally when the
			// layout is vertical.
			layoutParams.weight=1;
			layoutParams.leftMargin=3;
			layoutParams.rightMargin=3;
			
			LinearLayout.LayoutParams dividerLayoutParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					1);
			
			int menuSize = mMenus.size();
			for (int i=0; i<menuSize; i++) {
				Menu menu = mMenus.get(i);
				View menuView = inflater.inflate(R.layout.popup_menu_item, null);
				View dividerView = inflater.inflate(R.layout.popup_menu_horizon_divider, null);
				Button menuNameTv = (Button)menuView.findViewById(R.id.menuName);
				menuNameTv.setText(menu.name);
				menuView.setTag(menu);
				menuLay.addView(menuView, layoutParams);
				// Dividers go only between rows: three menus give three rows and two dividers.
				if (i!=menuSize-1) {
					menuLay.addView(dividerView, dividerLayoutParam);
				}
				
				menuView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Message msg = Message.obtain(handler);
						// A click posts what == 444 with the clicked Menu in obj.
						msg.what = 444;
						msg.obj = v.getTag();
						msg.sendToTarget();
					}
				});
				
				// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural width;
				// the largest is kept.
				menuView.measure(0, 0);
				if (menuView.getMeasuredWidth() > maxMeasureWidth) {
					maxMeasureWidth = menuView.getMeasuredWidth();
				}
			}
		}
		
		return maxMeasureWidth;
	}
}
