package com.ixvitro.bqpublic.activity.chat.chatadapter;

import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.FileTranslation;

/**
 * A row whose message carries a file: it shows the transfer's progress and end, and plays.
 */
public abstract class AbsChatFileItem extends AbsChatItem
{
    public AbsChatFileItem(Chat chatMessage)
    {
        super(chatMessage);
    }

    public abstract void updateProgress(int rate);

    public abstract void updateFileView(FileTranslation ft);

    public abstract void setPlayState(boolean isPlaying);
}
