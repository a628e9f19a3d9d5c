/*
 * Menu model for the phone number dialog. It offers four labelled rows and a title resource. Row
 * taps become dialing, texting, copying the number from the inherited content field, or finishing
 * the dialog activity.
 */
package com.ixvitro.bqpublic.custom.popmodel;

import android.content.Intent;
import android.net.Uri;

import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.activity.PopwinDialogActivity;

public class TelPopDialogActModel extends AbsPopwinDialogActModel {
	public static int[] telMenu = { R.string.jingya, R.string.nanguo,
			R.string.ku, R.string.kafei };

	public TelPopDialogActModel(PopwinDialogActivity activity) {
		super(activity);
	}

	public void handleClickListener(int pos) {
		// pos indexes telMenu: 0 dials, 1 texts, 2 copies, 3 closes. Other values do nothing.
		switch (pos) {
		case 0:// 呼叫
			call(content);
			break;
		case 1:// 发短信
			sendSMS(content);
			break;
		case 2:
			copyText(content);
			break;
		case 3:
			activity.finish();
			break;
		}
	}

	public int[] getMenu() {
		return telMenu;
	}

	public int getTitle() {
		return R.string.ziya;
	}

	private void call(String telNo) {
		// ACTION_DIAL opens the dialer with the number filled in. It does not place the call
		// itself.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
				+ telNo));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}

	private void sendSMS(String telNo) {
		Uri smsToUri = Uri.parse("smsto:" + telNo);
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		// Started from the dialog activity itself, so no new-task flag is added here.
		activity.startActivity(intent);

	}
}
