/*
 * Shows a one-button tip: the message is set and cancel hidden, and confirming closes both the
 * dialog activity and the activity held in the global context.
 */
package com.ixvitro.bqpublic.dialogact;

import android.app.Activity;
import android.view.View;

import com.ixvitro.bqpublic.activity.ZzyDialogActivity;
import com.ixvitro.bqpublic.common.GlobalData;

public class SimpleTipDialogModel extends AbsDialogActModel {
    private String message;
    public SimpleTipDialogModel(ZzyDialogActivity activity,String message) {
        super(activity);
        this.message = message;
    }

    @Override
    public void setContent() {
        activity.contentTv.setText(message);
        activity.cancelBtn.setVisibility(View.GONE);
    }

    @Override
    public void handleConfirm() {
        activity.finish();
        ((Activity)GlobalData.globalContext).finish();
    }

    @Override
    public void handleCancel() {
    }

}
