/*
 * Asks the service which domain serves this site's API, then, on success, rebuilds
 * GlobalData.baseUrl from that domain and saves it through SystemSetting. fetchJsonData_post sends
 * the same fields as the menu request, but to a fixed service address passed through
 * ServersInfo.url. saveData either reports an errcode reply as ErrorData or decodes WebApiData and
 * treats its data field as the host name. UserDefinedMenuWebApi builds its address from
 * GlobalData.baseUrl, so this call must succeed first for menu requests to reach the returned
 * domain.
 */
package com.ixvitro.bqpublic.webapi;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.activity.iupdate.IWebApi;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.data.ServersInfo;
import com.ixvitro.bqpublic.data.SystemSetting;
import com.ixvitro.bqpublic.httpUtil.HttpUtil;
import com.ixvitro.bqpublic.webapi.data.ErrorData;
import com.ixvitro.bqpublic.webapi.data.WebApiData;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class WebApiInfoWebApi extends AbsMobilePlusWebApi {

	private Logger logger = Logger.getLogger(WebApiInfoWebApi.class);
	/**
	 * Unlike the menu path, this is joined to a fixed service address rather than to
	 * GlobalData.baseUrl.
	 */
	protected String url = "product!getSiteDomain.do";
	private IWebApi iWebApi;

	public WebApiInfoWebApi() {
		paramsBySort = "&from=android&siteid=" + siteid + "&userid=" + userid + "&ver=" + GlobalData.WEB_VERSION;
	}

	public void setiWebApi(IWebApi data) {
		this.iWebApi = data;
	}

	@Override
	public String fetchJsonData_post() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("from", "android"));
		params.add(new BasicNameValuePair("siteid", siteid));
		params.add(new BasicNameValuePair("userid", userid));
		params.add(new BasicNameValuePair("ver", GlobalData.WEB_VERSION));
		params.add(new BasicNameValuePair("checksum", generateCheckSum()));
		return HttpUtil.requestWithPost(ServersInfo.url("http://service.example/api/" + url), params);
	}

	@Override
	public void saveData(String jsonData) {
		System.out.println("WebApiInfoWebApi jsonData:" + jsonData);
		Gson gson = new Gson();
		JSONObject jobj = null;
		try {
			// Only JSONException is caught here; any other exception thrown while parsing leaves
			// saveData without notifying the listener.
			jobj = new JSONObject(jsonData);
		} catch (JSONException e) {
			e.printStackTrace();
			logger.error(e.getMessage());
			ErrorData errorData = new ErrorData(GlobalData.applicationContext.getResources().getString(R.string.fan));
			if (iWebApi != null) {
				iWebApi.getWebApiFail(errorData);
			}
			return;
		}
		try {
			try {
				// a present "errcode" marks an error response; its absence throws and leads to the domain parsing
				if (jobj.getInt("errcode") >= 0) {
					Type type = new TypeToken<ErrorData>() {
					}.getType();
					ErrorData errorData = gson.fromJson(jsonData, type);
					System.out.println("WebApiInfoWebApi ErrorData:" + errorData);
					if (iWebApi != null) {
						iWebApi.getWebApiFail(errorData);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Reached when the reply has no errcode key.
				Type type = new TypeToken<WebApiData>() {
				}.getType();
				WebApiData webApiData = gson.fromJson(jsonData, type);
				if (webApiData == null) {
					// A null decode reports R.string.zhutou, and baseUrl keeps its earlier value.
					ErrorData errorData = new ErrorData(GlobalData.applicationContext.getResources().getString(R.string.zhutou));
					if (iWebApi != null) {
						iWebApi.getWebApiFail(errorData);
					}
				} else {
					GlobalData.baseUrl = "http://" + webApiData.data + "/api/";
					SystemSetting.getInstance().setWebApi(GlobalData.baseUrl);
					if (iWebApi != null) {
						iWebApi.getWebApiSucc(GlobalData.baseUrl);
					}
					System.out.println("WebApiInfoWebApi baseUrl:" + GlobalData.baseUrl);
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			ErrorData errorData = new ErrorData(GlobalData.applicationContext.getResources().getString(R.string.fan));
			if (iWebApi != null) {
				iWebApi.getWebApiFail(errorData);
			}
		}

	}
}
