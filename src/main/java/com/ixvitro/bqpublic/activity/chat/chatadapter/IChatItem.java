package com.ixvitro.bqpublic.activity.chat.chatadapter;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.Date;

/**
 * A row of a chat list.
 */
public interface IChatItem
{
    /** The row's kind, which picks its layout. */
    public int getType();

    public long getId();

    public Date getTime();

    public Bitmap getHeadPic(Context context);

    /** Sent by the user, not received. */
    public boolean isSend();

    public boolean isSendSuccess();

    public int getLayoutId();
}
