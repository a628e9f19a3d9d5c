package com.ixvitro.bqpublic.webapi;

import com.google.gson.Gson;
import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.httpUtil.HttpUtil;
import com.ixvitro.bqpublic.webapi.data.ErrorData;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A request of the site's web API, like WebApiInfoWebApi and UserDefinedMenuWebApi: the common
 * parameters and its own, the checksum over all of them sorted by name, and the same reading of
 * the answer — not JSON is a failure, an errcode of 0 or more is an error, anything else is the
 * answer.
 */
public abstract class AbsSiteWebApi extends AbsMobilePlusWebApi
{
    private static final Logger logger = Logger.getLogger(AbsSiteWebApi.class);

    protected static final Gson gson = new Gson();

    private final String url;

    private final Map<String, String> params = new TreeMap<String, String>();

    protected AbsSiteWebApi(String url)
    {
        this.url = url;
    }

    protected void setParam(String name, String value)
    {
        params.put(name, value);
    }

    /**
     * The site's base URL as it is when the request runs.
     */
    protected String getUrl()
    {
        return GlobalData.baseUrl + url;
    }

    @Override
    public String fetchJsonData_post()
    {
        Map<String, String> all = new TreeMap<String, String>(params);
        all.put("from", "android");
        all.put("siteid", siteid);
        all.put("userid", userid);
        all.put("ver", GlobalData.WEB_VERSION);
        StringBuilder sorted = new StringBuilder();
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> e : all.entrySet())
        {
            sorted.append('&').append(e.getKey()).append('=').append(e.getValue());
            pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
        }
        paramsBySort = sorted.toString();
        pairs.add(new BasicNameValuePair("checksum", generateCheckSum()));
        return HttpUtil.requestWithPost(getUrl(), pairs);
    }

    @Override
    public void saveData(String jsonData)
    {
        JSONObject jobj;
        try
        {
            jobj = new JSONObject(jsonData);
        }
        catch (JSONException e)
        {
            logger.error(e.getMessage());
            onFail(new ErrorData(GlobalData.applicationContext.getResources().getString(R.string.fan)));
            return;
        }
        if (jobj.optInt("errcode", -1) >= 0)
        {
            onFail(gson.fromJson(jsonData, ErrorData.class));
            return;
        }
        onSucc(jsonData);
    }

    protected abstract void onSucc(String jsonData);

    protected void onFail(ErrorData errorData)
    {
        logger.warn(getClass().getSimpleName() + " failed: " + errorData);
    }
}
