package com.ixvitro.bqpublic.custom.popmodel;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.ixvitro.bqpublic.activity.PopwinDialogActivity;
import com.ixvitro.bqpublic.util.AndroidUtil;

/**
 * The menu of a phone number, e-mail address or link tapped in a message: its title, its
 * options, and what each does.
 */
public abstract class AbsPopwinDialogActModel
{
    protected PopwinDialogActivity activity;

    /** What was tapped: the number, the address or the link. */
    protected String content;

    /** The text as the message shows it. */
    protected String srcContent;

    public AbsPopwinDialogActModel(PopwinDialogActivity activity)
    {
        this.activity = activity;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public void setSrcContent(String srcContent)
    {
        this.srcContent = srcContent;
    }

    /**
     * Puts text on the clipboard, says so, and closes the menu.
     */
    protected void copyText(String text)
    {
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(text, text));
        AndroidUtil.showShortToast(activity, com.zzy292.bqpublic.R.string.copied);
        activity.finish();
    }

    /** The title's string id. */
    public abstract int getTitle();

    /** The options' string ids, in the order handleClickListener takes them. */
    public abstract int[] getMenu();

    public abstract void handleClickListener(int pos);
}
