/*
 * Menu model for the email dialog. It supplies three menu label resources and a title resource. A
 * tapped row index becomes copying the address, opening a mail composer, or closing the dialog.
 * The content, copyText and activity members are inherited from AbsPopwinDialogActModel.
 */
package com.ixvitro.bqpublic.custom.popmodel;

import android.content.Intent;
import android.net.Uri;

import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.activity.PopwinDialogActivity;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.util.AndroidUtil;

public class EmailPopDialogActModel extends AbsPopwinDialogActModel {
	public static int[] emailMenu = { R.string.zhuakuang, R.string.tu,
			R.string.kafei };

	public EmailPopDialogActModel(PopwinDialogActivity activity) {
		super(activity);
	}

	public void handleClickListener(int pos) {
		// pos indexes emailMenu, so reordering that array changes which action each row runs. Any
		// other index does nothing.
		switch (pos) {
		case 0:
			copyText(content);
			break;
		case 1:
			sendEmail(content);
			break;
		case 2:
			activity.finish();
			break;
		}
	}

	private void sendEmail(String content) {
		Intent toSendMail = new Intent(Intent.ACTION_SENDTO);
		// 传值
		toSendMail.setData(Uri.parse("mailto:" + content));
		toSendMail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			GlobalData.applicationContext.startActivity(toSendMail);
		} catch (Exception e) {
			AndroidUtil.showShortToast_All(GlobalData.applicationContext,
					R.string.sure_to_del_custom_face);
		}
	}

	public int[] getMenu() {
		return emailMenu;
	}

	public int getTitle() {
		return R.string.lenghan;
	}
}
