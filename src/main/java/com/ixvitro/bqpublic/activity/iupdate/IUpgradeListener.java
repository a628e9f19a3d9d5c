package com.ixvitro.bqpublic.activity.iupdate;

/**
 * Hears whether a newer version is known; may be called off the main thread.
 */
public interface IUpgradeListener
{
    public void notifyUpgrade(boolean isUpgrade);
}
