/*
 * Handles the confirm click of the update dialog by downloading the offered package and handing it
 * to the system installer. The click shows a horizontal progress dialog and starts a background
 * thread that checks storage and streams the response into the app's external files directory.
 * Before installing, that thread checks that the package's name and signer set match the running
 * app. It then posts the install step to the handler created with this listener. The back key
 * stops the copy through a volatile flag. Failures are sent as messages through the application
 * object, and the thread's finally block cancels the dialog and finishes the host activity.
 */
package com.ixvitro.bqpublic.update;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.activity.SmallDialogActivity;
import com.ixvitro.bqpublic.application.CrashApplication;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.manager.dialog.ZzyProgressDialog;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.ixvitro.bqpublic.util.BqPublicUtil;
import com.ixvitro.bqpublic.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.log4j.Logger;

public class UpdateBtnConfirmListener implements View.OnClickListener{
	private static final Logger logger = Logger.getLogger("");
	
	private ZzyProgressDialog m_pd;
	private SmallDialogActivity context;
	/**
	 * Created when the listener is constructed, so it is bound to that thread's Looper; down()
	 * posts the install step there, off the download thread.
	 */
	private Handler m_handler = new Handler();
	private String downUrl = "";
	/**
	 * Volatile because the key listener writes it on the UI thread while the download thread polls
	 * it once per chunk.
	 */
	private volatile boolean isContinue = true;

	public UpdateBtnConfirmListener(SmallDialogActivity context, String downUrl)
	{
		this.context = context;
		this.downUrl = downUrl;
	}

	public void onClick(View v) {
		m_pd = BqPublicUtil.getProcessDialog(context, context.getResources().getString(R.string.update_wait_downloading), false);
		m_pd.setCanceledOnTouchOutside(false);
		m_pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); // 设置水平进度条 

		   // Returning true for every key makes the dialog consume all keys, so only back key-down
		   // has an effect, and no other key closes it.
		   m_pd.setOnKeyListener( new DialogInterface.OnKeyListener() {  
		        @Override  
		        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {  
		           // back key cancels the download
		           if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
		        	   m_pd.dismiss();
		        	   isContinue = false;
		           }
		  	     
		         return  true ;  
		        }  
		    });
		m_pd.show();
		// Returns at once; all network and file work runs on the thread started here.
		downFile(downUrl);
	}
	
	private void downFile(final String urlStr)
	{
		new Thread()
		{
			public void run()
			{
				InputStream is = null;
				FileOutputStream fos = null;
				String path = "";
				int len = 0;
				URL url = null;
				HttpURLConnection conn = null;
				try
				{
					url = new URL(urlStr);
					conn =(HttpURLConnection) url.openConnection();
					conn.connect();
					// HttpURLConnection reports -1 when the server sends no length, and -1 never
					// compares as full.
					int length = conn.getContentLength();
					long sdcardCanUseSize = FileUtil.getExternalStorageSize();
					File file = FileUtil.getExternalStorageDirectory();
					boolean isSpaceFull = length >= sdcardCanUseSize;
					
					if(file == null)
					{
						logger.warn("downFile: sdcard is unmount...");
						sendShowMessage(CrashApplication.MSG_SDCARD_UNMOUNTED, 0);
						return;
					}
					else if(isSpaceFull)
					{
						logger.warn("downFile: space is full...");
						sendShowMessage(CrashApplication.MSG_SDCARD_FULL, 0);
						return;
					}
					
					// The bar's maximum is the byte length, so the running byte count set below
					// fills it exactly.
					m_pd.setMax(length);
					is = conn.getInputStream();
					if (null != is) 
					{
						file = new File(context.getExternalFilesDir(null), "MobilePlus.apk");
						boolean isDown = true;
						// an existing file of the same size is taken as already downloaded
						if (file.exists() && file.isFile()) 
						{ 
							long fileSize = file.length(); 
							// A partial file left by an earlier cancelled run, for example 500 of
							// 1000 bytes, has a different size and is deleted and fetched again;
							// an equal size skips the copy and leaves path empty for the log.
							if (fileSize != length)
							{
								file.delete(); 
							}
							else
							{
								isDown = false;
							}
						} 
						
						if(isDown)
						{
							try
							{
								fos = new FileOutputStream(file);
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
							path = file.getAbsolutePath();
							byte[] buf = new byte[1024];
							int iEndFlag = 0;
							// Reads arrive in chunks of at most 1024 bytes; iEndFlag is the
							// running total, for example 3072 after three full reads.
							while ((len = is.read(buf)) != -1)
							{
								if(!isContinue)
								{
									// A cancelled copy stops here with a partial file that the
									// size check above discards on the next attempt.
									return;
								}
								
								fos.write(buf, 0, len);
								iEndFlag += len;
								m_pd.setProgress(iEndFlag);
							}
							fos.flush();
						}
					}
					
					logger.info("downFile: download OK!!! path:" + path);
					
					if (null != fos) 
					{
						fos.close();
					}
					
					File apkFile = new File(context.getExternalFilesDir(null), "MobilePlus.apk");
					// Runs even when the copy was skipped, so a reused file is checked as well.
					if (!hasMatchingSignature(apkFile))
					{
						logger.warn("downFile: package signature does not match...");
						apkFile.delete();
						sendShowMessage(CrashApplication.MSG_UPDATE_FAILED, 0);
						return;
					}
					
					// Only the directory is passed; update() appends the fixed file name.
					down(context.getExternalFilesDir(null).getPath());
				}
				catch (IOException e)
				{
					e.printStackTrace();
					logger.error(AndroidUtil.dumpThrowable(e));
					sendShowMessage(CrashApplication.MSG_UPDATE_FAILED, 0);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					logger.error(AndroidUtil.dumpThrowable(e));
					sendShowMessage(CrashApplication.MSG_UPDATE_FAILED, 0);
				}
				finally
				{
					// Runs on every exit, including cancellation, failure and success, so the host
					// activity is finished in each case.
					m_pd.cancel();
					if (null != fos)
					{
						try
						{
							fos.close();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
					if(conn != null)
					{
						conn.disconnect();
					}
					context.finish();
				}
				
			}
		}.start();
	}
	
	private void down(String fileStr) {
		m_handler.post(new UpdateRunnable(fileStr));
	}
	
	/**
	 * Returns true only when the archive parses, carries at least one signature, declares the
	 * running app's package name, and its signer set equals the installed one; comparing as sets
	 * ignores order.
	 */
	private boolean hasMatchingSignature(File apk)
	{
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !context.getPackageName().equals(archive.packageName))
		{
			return false;
		}
		try
		{
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null
					&& new HashSet<Signature>(Arrays.asList(installed.signatures)).equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	/**
	 * Runs on the handler's thread and cancels the dialog again before launching the installer.
	 */
	class UpdateRunnable implements Runnable {
		private String fileDir;

		public UpdateRunnable(String fileStr	) {
			this.fileDir = fileStr;
		}

		public void run() {
			m_pd.cancel();
			update(this.fileDir);
		}
	}
	
	private void update(String fileStr) {
		// ACTION_VIEW with the package-archive MIME type on a file Uri asks the system installer
		// to open the downloaded file.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		File downloadFile = new File(fileStr + "/" + "MobilePlus.apk");
		intent.setDataAndType(Uri.fromFile(downloadFile),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		context.finish();
	}
	
	/**
	 * Wraps what and arg1 in a Message and forwards it to the CrashApplication stored in
	 * GlobalData.applicationContext.
	 */
	private void sendShowMessage(int what, int arg1)
	{
		CrashApplication myApp=null;
		if (GlobalData.applicationContext != null)
        {
           myApp = (CrashApplication)GlobalData.applicationContext;     
        }
		
		Message message = new Message();
    	message.what = what;
    	message.arg1 = arg1;
    	myApp.sendMessage(message);
	}
}
