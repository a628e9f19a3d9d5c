/*
 * Base for web API calls. doPost starts a new thread that runs fetchJsonData_post and passes its
 * JSON result to saveData, so subclasses implement both for the background thread. doGet does
 * nothing here.
 */
package com.ixvitro.bqpublic.webapi;

import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.util.MD5;

public abstract class AbsMobilePlusWebApi implements IMobilePlusWebApi {
	
	public static final String CHECKSUM_KEY = "CHECKSUM_KEY_PLACEHOLDER";
	
	protected String baseUrl = GlobalData.baseUrl;
	
	protected String userid = String.valueOf(292);
	
	protected String siteid = String.valueOf(292);
	
	protected String paramsBySort = "";
	
	/**
	 * MD5 of CHECKSUM_KEY followed by paramsBySort; paramsBySort must already hold the request's
	 * parameters when this is called.
	 */
	protected String generateCheckSum()
	{
		return new MD5().getMD5ofStr(CHECKSUM_KEY + paramsBySort);
	}

	@Override
	public void doGet() {
	}

	@Override
	public void doPost() {
		new Thread(){
			public void run() {
				saveData(fetchJsonData_post());
			}
		}.start();
	}
	
	public abstract String fetchJsonData_post();
	
	public abstract void saveData(String jsonData);
}
