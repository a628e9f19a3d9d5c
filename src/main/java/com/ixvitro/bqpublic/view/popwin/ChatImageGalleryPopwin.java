/*
 * A bottom popup offering to save a chat image or to cancel. setAttach must supply the
 * ImageMessage before the save entry is chosen. Choosing save first checks SD card space through
 * BqPublicUtil, and only if that returns true copies the message's source path to the device with
 * FileUtil.saveToMobile on a new thread.
 */
package com.ixvitro.bqpublic.view.popwin;

import android.content.Context;

import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.custom.popwin.BottomPopwin;
import com.ixvitro.bqpublic.entity.ImageMessage;
import com.ixvitro.bqpublic.util.BqPublicUtil;
import com.ixvitro.bqpublic.util.FileUtil;

import java.io.IOException;

public class ChatImageGalleryPopwin extends BottomPopwin { 

	private ImageMessage imageMsg;
	
	public ChatImageGalleryPopwin(Context context) {
		super(new int[] {R.string.save_to_album,R.string.cancel}, context);
	}
	
	public void setAttach(ImageMessage imageMsg){
		this.imageMsg = imageMsg;
	}
	
	@Override
	protected void handleClickListener(int pos) {
		// pos indexes the string array given in the constructor: 0 is save, and any other entry
		// does nothing.
		switch (pos) {
		case 0:
			if(BqPublicUtil.toastForSdcardSpaceEnough(true)){
				new Thread(){
					public void run() {
						try {
							FileUtil.saveToMobile(context,imageMsg.getSrcPath());
						} catch (IOException e) {
							// Failures are printed only; the popup gives no feedback after the
							// thread starts.
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
			break;
		default:
			break;
		}
	}

}
