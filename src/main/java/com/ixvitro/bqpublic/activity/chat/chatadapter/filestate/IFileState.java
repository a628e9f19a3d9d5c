package com.ixvitro.bqpublic.activity.chat.chatadapter.filestate;

import android.app.Activity;
import android.widget.ProgressBar;

import com.ixvitro.bqpublic.entity.Chat;

/**
 * What a file row shows and does in one state of its transfer.
 */
public interface IFileState
{
    public void setProgress(ProgressBar complete);

    public String getFileStateString();

    /** The state's text in the chat records. */
    public String getRecordStateString();

    public void click(Activity activity, Chat item);
}
