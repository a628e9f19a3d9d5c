package com.ixvitro.bqpublic.media;

public interface IZzyRecordInfoListener
{
    /**
     * The recording reached its longest duration; may be called off the main thread.
     */
    public void onInfo();
}
