/*
 * Shows a given message with a visible cancel button in the shared dialog activity. Confirming
 * returns RESULT_OK with no data and closes the activity, while cancelling does nothing here.
 */
package com.ixvitro.bqpublic.dialogact;

import android.app.Activity;
import android.view.View;

import com.ixvitro.bqpublic.activity.ZzyDialogActivity;

public class ClearMsgDialogModel extends AbsDialogActModel {
	private String message;
	public ClearMsgDialogModel(ZzyDialogActivity activity, String msg) {
		super(activity);
		message = msg;
	}

	@Override
	public void setContent() {
		activity.contentTv.setText(message);
		activity.cancelBtn.setVisibility(View.VISIBLE);
	}

	@Override
	public void handleCancel() {
	}

	@Override
	public void handleConfirm() {
		activity.setResult(Activity.RESULT_OK, null);
		activity.finish();
	}

}
