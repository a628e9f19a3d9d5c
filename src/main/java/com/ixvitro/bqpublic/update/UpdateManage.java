package com.ixvitro.bqpublic.update;

import android.content.Context;
import android.content.Intent;

import com.ixvitro.bqpublic.activity.SmallDialogActivity;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.ixvitro.bqpublic.util.BqPublicUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.log4j.Logger;

public class UpdateManage {
	private static final Logger logger = Logger.getLogger("");
	
	public static void checkUpdate(final boolean isShowMenu,final Context context, final boolean isForce)
	{
		Thread thread = new Thread(new Runnable() 
		{
			public void run() 
			{
				// wait until the client is in the foreground
				while(!BqPublicUtil.isClientRunTop(context))
				{
					try {
						Thread.sleep(100);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				try
				{
					checkUpdateThread(context, isShowMenu, isForce);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		});
				
		thread.start();
	}
	
	private static void checkUpdateThread(Context context, boolean isShowMenu, boolean isForce)
	{
		versionUpdate(context, isShowMenu, isForce);
	}
	
	
	/**
	 * 检查版本更新
	 * */
	private static void versionUpdate(Context context, boolean showMenu, boolean isForce) {

        InputStream instreamTmp = null;
        String resultStr = "";
        
        HttpClient httpClient = new DefaultHttpClient();
      
        String updateURL = "http://" + GlobalData.UPDATE_HOST + ":" + GlobalData.UPDATE_HOST_PORT + "/CheckQVersion?version=" + GlobalData.ver;
        logger.info("updateURL:" + updateURL);
        HttpResponse httpResponseTmp = null;
        HttpGet httpGet = new HttpGet(updateURL); 
        
        try 
        {
			httpResponseTmp = httpClient.execute(httpGet);
			instreamTmp = httpResponseTmp.getEntity().getContent();
			
			if(instreamTmp != null)
			{
				byte ReadByte[] = new byte[1024];
				ByteArrayOutputStream result = new ByteArrayOutputStream();
			    int iRead = 0;
		        for (; (iRead = instreamTmp.read(ReadByte)) != -1; ) 
		        {
		        	result.write(ReadByte, 0, iRead);
		        }
		        
				resultStr = new String(result.toByteArray(), "gbk");
			}
			
			// response: "0" = no update, "-1" = bad parameters, otherwise "version|url|remark"
			if(!resultStr.startsWith("0"))
			{
				if(resultStr.startsWith("-1"))
				{
					logger.warn("versionUpdate: params is error...");
				}
				else
				{
					String strits[] = resultStr.split("\\|");
					String newVer = strits[0];
					
					logger.info("versionUpdate: newVer:" + strits[0] + "，url:" + strits[1]);
					
					if(GlobalData.ver.compareTo(newVer) < 0)
					{
						Intent intent = new Intent();
						intent.setClass(context, SmallDialogActivity.class);
						intent.putExtra("dialogType", 1);
						intent.putExtra("newVersion", strits[0]);
						intent.putExtra("url", strits[1]);
						intent.putExtra("remark", strits[2]);
						intent.putExtra("isForce", isForce);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				}
			}
		} 
        catch (IOException e) 
		{	
			e.printStackTrace();
			logger.error(AndroidUtil.dumpThrowable(e));
		} 
        catch(Exception e)
        {
        	logger.error(AndroidUtil.dumpThrowable(e));
        	e.printStackTrace();
        }
	}
}
