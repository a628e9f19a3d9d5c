/*
 * Fetches the user-defined menu for the current site and user, then turns the JSON reply into
 * either a failure notice or a stored menu tree. A reply that carries an errcode is decoded as
 * ErrorData. Any other reply is decoded as MenuData, and its buttons and sub-buttons are written
 * to MenuDB inside one transaction after all earlier rows are deleted. The flattened rows kept in
 * the menus field are what updateMenuSucc receives, so the listener from setiMenuUpdateNotice must
 * be set before saveData runs; without it, outcomes are not reported to anyone.
 */
package com.ixvitro.bqpublic.webapi;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.activity.iupdate.IMenuUpdateNotice;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.manager.database.MenuDB;
import com.ixvitro.bqpublic.entity.Menu;
import com.ixvitro.bqpublic.httpUtil.HttpUtil;
import com.ixvitro.bqpublic.webapi.data.ErrorData;
import com.ixvitro.bqpublic.webapi.data.MenuData;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDefinedMenuWebApi extends AbsMobilePlusWebApi{
	private Logger logger=Logger.getLogger(UserDefinedMenuWebApi.class);
	
	/**
	 * Rebuilt on every insertMenu call: each top-level button is followed by its own sub-buttons,
	 * in reply order. This same list object is what gets passed to updateMenuSucc.
	 */
	private ArrayList<Menu> menus=new ArrayList<Menu>();
	
	/**
	 * Relative path, appended to GlobalData.baseUrl, which WebApiInfoWebApi fills in from the
	 * server's reply.
	 */
	private String url="app!getMenus.do";
	private IMenuUpdateNotice  iMenuUpdateNotice;

	public UserDefinedMenuWebApi(){
		// Holds the same four fields that fetchJsonData_post posts, as one query fragment in a
		// fixed order; siteid and userid are copied as they stand when the object is built.
		paramsBySort="&from=android&siteid="+siteid+"&userid="+userid+"&ver="+GlobalData.WEB_VERSION;
	}
	public void setiMenuUpdateNotice(IMenuUpdateNotice data){
		this.iMenuUpdateNotice=data;
	}
	@Override
	public String fetchJsonData_post() {
		List<NameValuePair> params = new ArrayList<NameValuePair>(); 
		params.add(new BasicNameValuePair("userid", userid)); 
		params.add(new BasicNameValuePair("siteid", siteid));   
		params.add(new BasicNameValuePair("from", "android")); 
		params.add(new BasicNameValuePair("ver", GlobalData.WEB_VERSION)); 
		// The checksum comes from the inherited generateCheckSum and is sent alongside the plain
		// fields.
		params.add(new BasicNameValuePair("checksum", generateCheckSum())); 
		return HttpUtil.requestWithPost(GlobalData.baseUrl + url, params);
	}


	/**
	 * Decides between three outcomes: an unparseable reply, an errcode reply, or a menu reply;
	 * each failure goes to updateMenuFail with an ErrorData.
	 */
	@Override
	public void saveData(String jsonData) {
		Gson gson=new Gson();
		JSONObject jobj=null;
		// Text that is not JSON, or any other exception while parsing, reports the generic
		// R.string.fan message and stops before any database work.
		try {
			jobj = new JSONObject(jsonData);
		} catch (JSONException e) {
			e.printStackTrace();
			logger.error(e.getMessage());
			ErrorData errorData=new ErrorData(GlobalData.applicationContext.getResources().getString(R.string.fan));
			if(iMenuUpdateNotice!=null){
				iMenuUpdateNotice.updateMenuFail(errorData);
			}
			return;
		} catch (Exception e) {
			logger.error(e.getMessage());
			ErrorData errorData=new ErrorData(GlobalData.applicationContext.getResources().getString(R.string.fan));
			if(iMenuUpdateNotice!=null){
				iMenuUpdateNotice.updateMenuFail(errorData);
			}
			return;
		}
		try {
			try {
				// a present "errcode" marks an error response; its absence throws and leads to the menu parsing
				if(jobj.getInt("errcode")>=0){
					Type type = new TypeToken<ErrorData>() {}.getType();
					ErrorData errorData=gson.fromJson(jsonData, type);
					System.out.println("ErrorData:"+errorData);
					if(iMenuUpdateNotice!=null){
						iMenuUpdateNotice.updateMenuFail(errorData);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Reached when getInt finds no errcode key, so a reply without that key is treated
				// as a menu.
				Type type = new TypeToken<MenuData>() {}.getType();
				MenuData  menuData=gson.fromJson(jsonData, type);
				MenuDB  menuDB=new MenuDB();
				// If Gson yields null, a different message (R.string.kelian) is reported and the
				// stored menu is left untouched.
				if(menuData==null){
					ErrorData errorData=new ErrorData(GlobalData.applicationContext.getResources().getString(R.string.kelian));
					if(iMenuUpdateNotice!=null){
						iMenuUpdateNotice.updateMenuFail(errorData);
					}
				}else{
					// A missing menu object makes this throw, and the outer catch below reports it
					// as a fan failure.
					insertMenu(menuData.menu.button, (short)1, menuDB);
					if(iMenuUpdateNotice!=null){
						iMenuUpdateNotice.updateMenuSucc(menus);
					}
				}
			}
		} catch (Exception e) {
			ErrorData errorData=new ErrorData(GlobalData.applicationContext.getResources().getString(R.string.fan));
			logger.error(e.getMessage());
			if(iMenuUpdateNotice!=null){
				iMenuUpdateNotice.updateMenuFail(errorData);
			}
		}
	}

	/**
	 * Replaces the whole stored menu. Rank is the 1-based position within its list. For example,
	 * buttons [A, B] where A has subs [x, y] give A (level 1, rank 1), x (level 2, rank 1, parent
	 * A.sid), y (level 2, rank 2), then B (level 1, rank 2).
	 */
	private void  insertMenu(List<MenuData.MenuClass.ButtonClass>  buttonClass,short level,MenuDB  menuDB){
		menus.clear();
		try {
			// A failed delete is only logged (the log text assumes a missing table on first use),
			// so the inserts still go ahead.
			menuDB.deleteAllMenu();
		} catch (Exception e) {
			logger.error("you are first use,no menu table");
		}
		try {
			menuDB.beginTransaction();
			if(buttonClass!=null){
				for(int i=0;i<buttonClass.size();i++){
					MenuData.MenuClass.ButtonClass  cur=buttonClass.get(i);
					Menu  menu=new Menu();
					menu.sid=cur.id;
					menu.rank=(short)(i+1);
					menu.level=level;
					menu.name=cur.name;
					menu.type=(short)cur.type;
					menu.linkUrl=cur.url;
					menuDB.addItem(menu);
					menus.add(menu);
					insertSubMenu(cur.sub_button, (short)(level+1),menu.sid, menuDB);
				}
			}
			// Reached only after every row has been added without an exception.
			menuDB.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}finally{
			// Runs on every path, so the transaction opened above is always closed, even when the
			// exception is rethrown.
			menuDB.endTransaction();
		}
	}

	/**
	 * Writes one level of children under parentId, which is the parent's sid. Sub-buttons are not
	 * searched for further children, so the stored tree is at most two levels deep.
	 */
	private void insertSubMenu(List<MenuData.MenuClass.ButtonClass.SubButtonClass> subButtons,short level,long parentId,MenuDB  menuDB){
		if(subButtons!=null){
			for(int i=0;i<subButtons.size();i++){
				MenuData.MenuClass.ButtonClass.SubButtonClass  cur=subButtons.get(i);
				Menu  menu=new Menu();
				menu.sid=cur.id;
				menu.rank=(short)(i+1);
				menu.level=level;
				menu.parentId=parentId;
				menu.name=cur.name;
				menu.type=(short)cur.type;
				menu.linkUrl=cur.url;
				menuDB.addItem(menu);
				menus.add(menu);

			}
		}
	}

}
