/*
 * Bottom popup for a chat image with two entries. The first entry saves the image message and/or
 * file attachment to the device on background threads, after a storage-space check. setAttach must
 * be called before a tap; otherwise both targets are null and nothing is saved.
 */
package com.ixvitro.bqpublic.custom.popwin;

import android.content.Context;

import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.entity.FileTranslation;
import com.ixvitro.bqpublic.entity.ImageMessage;
import com.ixvitro.bqpublic.util.BqPublicUtil;

import java.io.IOException;

public class ChatImageGalleryPopwin extends BottomPopwin {

	private ImageMessage imageMsg;
	private FileTranslation attach;

	public ChatImageGalleryPopwin(Context context) {
		super(new int[] { R.string.fanu, R.string.kafei }, context);
	}

	public void setAttach(ImageMessage imageMsg, FileTranslation attach) {
		this.imageMsg = imageMsg;
		this.attach = attach;
	}

	@Override
	protected void handleClickListener(int pos) {
		switch (pos) {
		case 0:
			// toastForSdcardSpaceEnough(true) gates all saving; when it returns false neither save
			// starts.
			if (BqPublicUtil.toastForSdcardSpaceEnough(true)) {
				if (imageMsg != null) {
					// Each save runs on its own plain thread so file I/O stays off the UI thread.
					// Any exception is only printed to the stack trace.
					new Thread() {
						@Override
						public void run() {
							try {
								imageMsg.saveToMobile();
							} catch (IOException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();
				}

				// If both are set, two independent threads save at the same time.
				if (attach != null) {
					new Thread() {
						public void run() {
							try {
								attach.saveToMobile();
							} catch (IOException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						};
					}.start();
				}
			}
			// Position 1 has no case here, so this class runs no action for it.
			break;

		}
	}

}
