package com.ixvitro.bqpublic.httpUtil;

public interface IAudioCallback
{
    /**
     * path is the local file, AsyncAudioLoader.AUDIO_NOT_ONSERVER, or null when the download
     * failed.
     */
    public void audioLoaded(String path, String audioUrl);
}
