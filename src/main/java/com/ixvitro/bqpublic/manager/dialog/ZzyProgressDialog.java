/*
 * A ProgressDialog subclass that adds nothing; its constructor only passes the context on.
 */
package com.ixvitro.bqpublic.manager.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The app's progress dialog.
 */
public class ZzyProgressDialog extends ProgressDialog
{
    public ZzyProgressDialog(Context context)
    {
        super(context);
    }
}
