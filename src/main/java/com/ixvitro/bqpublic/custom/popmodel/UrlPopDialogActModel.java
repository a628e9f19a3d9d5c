/*
 * Menu model for the link dialog. It offers three labelled rows and a title resource. Row taps
 * become opening the link in a viewer app, copying text, or finishing the dialog activity.
 */
package com.ixvitro.bqpublic.custom.popmodel;

import android.content.Intent;
import android.net.Uri;

import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.activity.PopwinDialogActivity;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.util.AndroidUtil;

public class UrlPopDialogActModel extends AbsPopwinDialogActModel {
	public static int[] urlMenu = { R.string.aoman, R.string.baiyan,
			R.string.kafei };

	public UrlPopDialogActModel(PopwinDialogActivity activity) {
		super(activity);
	}

	public void handleClickListener(int pos) {
		// Opening uses content while copying uses srcContent, both inherited fields, so the link
		// opened and the text copied can differ.
		switch (pos) {
		case 0:
			lookUrl(content);
			break;
		case 1:
			copyText(srcContent);
			break;
		case 2:
			activity.finish();
			break;
		}
	}

	private void lookUrl(String content) {
		// Uri.parse does no validation. If no app handles the result, startActivity throws, and
		// the catch shows a toast instead.
		Uri uri = Uri.parse(content);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			GlobalData.applicationContext.startActivity(intent);

		} catch (Exception e) {
			AndroidUtil.showShortToast_All(GlobalData.applicationContext,
					R.string.add_to_face);
		}

	}

	public int[] getMenu() {
		return urlMenu;
	}

	public int getTitle() {
		return R.string.keai;
	}
}
