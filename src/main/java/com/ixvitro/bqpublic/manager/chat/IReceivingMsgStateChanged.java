package com.ixvitro.bqpublic.manager.chat;

/**
 * Hears when a sync of missed messages starts and ends.
 */
public interface IReceivingMsgStateChanged
{
    public void startReceivingMsg();

    /**
     * basechatId is MessageSyncManager.SYNC_ALL_BASECHAT when messages came, SYNC_BASECHAT_EMPTY
     * when none did.
     */
    public void endReceivingMsg(long basechatId);
}
