package com.ixvitro.bqpublic.activity.scrawl.inf;

/**
 * The colour picker should close: a colour was chosen.
 */
public interface IPopupDismiss
{
    public void brushColorPickerPopDismiss(boolean isDismiss);
}
