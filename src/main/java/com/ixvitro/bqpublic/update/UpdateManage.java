/*
 * Asks a version server whether a newer client build exists and, if so, opens SmallDialogActivity
 * with its version, URL, remark and force flag. The check runs on its own thread, which waits
 * until the client is in the foreground and then sends an HTTP GET carrying the current version.
 * It decodes the reply as GBK and parses it. The upgrade flag is saved to SystemSetting and pushed
 * to registered listeners, while the result code reaches a handler only for menu-driven checks.
 */
package com.ixvitro.bqpublic.update;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.ixvitro.bqpublic.activity.iupdate.IUpgradeListener;
import com.ixvitro.bqpublic.data.SystemSetting;

import com.ixvitro.bqpublic.activity.SmallDialogActivity;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.ixvitro.bqpublic.util.BqPublicUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.log4j.Logger;

public class UpdateManage {
	private static final Logger logger = Logger.getLogger("");

	/** To the check's handler: the app is up to date. */
	public static final int MSG_NO_UPDATE = 1;

	/** To the check's handler: the check failed. */
	public static final int MSG_CHECK_FAILED = 2;

	/**
	 * Copy-on-write so listeners can be added or removed while the check thread iterates; each
	 * loop walks a snapshot without ConcurrentModificationException.
	 */
	private static final List<IUpgradeListener> listeners = new CopyOnWriteArrayList<IUpgradeListener>();

	public static void registerListener(IUpgradeListener listener)
	{
		listeners.add(listener);
	}

	public static void removeListener(IUpgradeListener listener)
	{
		listeners.remove(listener);
	}

	/**
	 * Stores whether a newer version is known and tells the listeners.
	 */
	private static void setUpgrade(boolean isUpgrade)
	{
		SystemSetting.getInstance().setUpgrade(isUpgrade);
		for (IUpgradeListener listener : listeners)
		{
			// Called on the checking thread, not the main thread.
			listener.notifyUpgrade(isUpgrade);
		}
	}

	/**
	 * Compares dotted versions number by number, so 1.10 is newer than 1.9; a part that is not a
	 * number compares as text.
	 */
	static boolean isNewer(String current, String latest)
	{
		String[] a = current.trim().split("\\.");
		String[] b = latest.trim().split("\\.");
		// The shorter version is padded with "0" parts, so "1.2" against "1.2.0" compares equal
		// and gives false.
		for (int i = 0; i < Math.max(a.length, b.length); i++)
		{
			String x = i < a.length ? a[i] : "0";
			String y = i < b.length ? b[i] : "0";
			int c;
			try
			{
				c = Long.valueOf(x).compareTo(Long.valueOf(y));
			}
			catch (NumberFormatException e)
			{
				// A non-numeric part such as "2a" against "2b" falls back to string order.
				c = x.compareTo(y);
			}
			if (c != 0)
			{
				// The first differing part decides; "1.9" against "1.10" stops at 9 versus 10 and
				// returns true.
				return c < 0;
			}
		}
		return false;
	}

	public static void checkUpdate(final boolean isShowMenu,final Context context, final boolean isForce)
	{
		checkUpdate(isShowMenu, context, null, isForce);
	}

	/**
	 * With isShowMenu, handler hears MSG_NO_UPDATE or MSG_CHECK_FAILED. GlobalData.isUpdating is
	 * cleared when the check ends.
	 */
	public static void checkUpdate(final boolean isShowMenu,final Context context, final Handler handler, final boolean isForce)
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
					// Without isShowMenu the handler is dropped, so automatic checks send no
					// result.
					checkUpdateThread(context, isShowMenu, isForce, isShowMenu ? handler : null);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					GlobalData.isUpdating = false;
				}
			}
		});
				
		thread.start();
	}
	
	private static void checkUpdateThread(Context context, boolean isShowMenu, boolean isForce, Handler handler)
	{
		int result = versionUpdate(context, isShowMenu, isForce);
		// Zero means the update dialog was opened, so nothing is sent.
		if (handler != null && result != 0)
		{
			handler.sendEmptyMessage(result);
		}
	}
	
	
	/**
	 * 检查版本更新
	 * Returns MSG_NO_UPDATE, MSG_CHECK_FAILED, or 0 when a newer version is offered.
	 * */
	private static int versionUpdate(Context context, boolean showMenu, boolean isForce) {

        InputStream instream = null;
        String resultStr = "";
        
        HttpClient httpClient = new DefaultHttpClient();
      
        String updateURL = "http://" + GlobalData.UPDATE_HOST + ":" + GlobalData.UPDATE_HOST_PORT + "/CheckQVersion?version=" + GlobalData.ver;
        logger.info("updateURL:" + updateURL);
        HttpResponse httpResponse = null;
        HttpGet httpGet = new HttpGet(updateURL); 
        
        try 
        {
			httpResponse = httpClient.execute(httpGet);
			instream = httpResponse.getEntity().getContent();
			
			if(instream != null)
			{
				byte[] buffer = new byte[1024];
				ByteArrayOutputStream result = new ByteArrayOutputStream();
			    int iRead = 0;
		        for (; (iRead = instream.read(buffer)) != -1; ) 
		        {
		        	result.write(buffer, 0, iRead);
		        }
		        
				// The server's reply bytes are decoded as GBK.
				resultStr = new String(result.toByteArray(), "gbk");
			}
			
			// response: "0" = no update, "-1" = bad parameters, otherwise "version|url|remark"
			if(!resultStr.startsWith("0"))
			{
				if(resultStr.startsWith("-1"))
				{
					logger.warn("versionUpdate: params is error...");
					return MSG_CHECK_FAILED;
				}
				else
				{
					// A limit of -1 keeps trailing empty fields, so "2.1|url|" gives three parts
					// with an empty remark; fewer than three parts throws
					// ArrayIndexOutOfBoundsException, which is caught below and returns
					// MSG_CHECK_FAILED.
					String[] parts = resultStr.split("\\|", -1);
					String newVer = parts[0];
					
					logger.info("versionUpdate: newVer:" + parts[0] + "，url:" + parts[1]);
					
					// An offered version equal to or older than the current one falls through to
					// setUpgrade(false).
					if(isNewer(GlobalData.ver, newVer))
					{
						setUpgrade(true);
						Intent intent = new Intent();
						intent.setClass(context, SmallDialogActivity.class);
						intent.putExtra("dialogType", 1);
						intent.putExtra("newVersion", parts[0]);
						intent.putExtra("url", parts[1]);
						intent.putExtra("remark", parts[2]);
						intent.putExtra("isForce", isForce);
						// Needed because the given Context need not be an Activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						return 0;
					}
				}
			}
			setUpgrade(false);
			return MSG_NO_UPDATE;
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
        finally
        {
        	// Releases the client's connections on every path, including the early returns.
        	httpClient.getConnectionManager().shutdown();
        }
        // Reached only after an exception.
        return MSG_CHECK_FAILED;
	}
}
