/*
 * Base for a dialog activity's content and buttons: each subclass fills the shared activity's
 * views and reacts to confirm and cancel.
 */
package com.ixvitro.bqpublic.dialogact;

import com.ixvitro.bqpublic.activity.ZzyDialogActivity;

public abstract class AbsDialogActModel {   
    protected ZzyDialogActivity activity;
    public AbsDialogActModel(ZzyDialogActivity activity){
        this.activity = activity;
    }
    public abstract void setContent();
    public abstract void handleConfirm();
    public abstract void handleCancel();
}
