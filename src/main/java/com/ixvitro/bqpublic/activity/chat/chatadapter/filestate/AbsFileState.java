/*
 * Base for the file-row states: holds the row, and for the chat records it reuses the chat's state
 * text, so a subclass overrides getRecordStateString only when the two texts differ.
 */
package com.ixvitro.bqpublic.activity.chat.chatadapter.filestate;

import com.ixvitro.bqpublic.activity.chat.chatadapter.ChatFileItem;

public abstract class AbsFileState implements IFileState
{
    protected ChatFileItem item;

    public AbsFileState(ChatFileItem item)
    {
        this.item = item;
    }

    /**
     * The same text as in the chat.
     */
    @Override
    public String getRecordStateString()
    {
        return getFileStateString();
    }
}
