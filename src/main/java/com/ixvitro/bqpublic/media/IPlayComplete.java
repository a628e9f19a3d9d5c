package com.ixvitro.bqpublic.media;

public interface IPlayComplete
{
    /**
     * Called on the main thread when a played file has come to its end.
     */
    public void doAfterPlay();
}
