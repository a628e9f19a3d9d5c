/*
 * Shows the supplied message with the cancel button visible; the confirm and cancel handlers do
 * nothing, so any closing of the dialog is left to the activity.
 */
package com.ixvitro.bqpublic.dialogact;

import android.view.View;

import com.ixvitro.bqpublic.activity.ZzyDialogActivity;

public class ExpiredDialogModel extends AbsDialogActModel {
    private String message;
    public ExpiredDialogModel(ZzyDialogActivity activity,String message) {
        super(activity);
        this.message = message;
    }

    @Override
    public void setContent() {
        activity.contentTv.setText(message);
        // The cancel button is made visible here, where the simple tip model hides it.
        activity.cancelBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void handleConfirm() {
    }

    @Override
    public void handleCancel() {
    }

}
