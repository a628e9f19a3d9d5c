package com.ixvitro.bqpublic.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtil
{
    /**
     * A spinner with a message, which the caller shows and dismisses.
     */
    public static Dialog createLoadingDialog(Context context, String msg)
    {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        return dialog;
    }
}
