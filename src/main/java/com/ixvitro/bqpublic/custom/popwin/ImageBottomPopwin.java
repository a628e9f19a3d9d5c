/*
 * Bottom popup for the image preview screen with two entries. Tapping the first asks the owning
 * ImagePreviewActivity to show its alert dialog. The second has no action in this class.
 */
package com.ixvitro.bqpublic.custom.popwin;

import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.activity.ImagePreviewActivity;

public class ImageBottomPopwin extends BottomPopwin {

	private ImagePreviewActivity activity;

	public ImageBottomPopwin(ImagePreviewActivity context) {
		super(new int[] { R.string.access_fail, R.string.kafei }, context);
		this.activity = context;
	}

	@Override
	protected void handleClickListener(int pos) {
		switch (pos) {
		case 0:
			activity.showAlertDialog();
			break;
		}
	}

}
