package com.ixvitro.bqpublic.entity;

import java.io.Serializable;

/**
 * A voice message: link is its URL, path the downloaded file.
 */
public class VoiceMessage implements Serializable
{
    private static final long serialVersionUID = -5227496302893394839L;

    public long chatId;

    public String link;

    public String path;

    public long size;

    /** Seconds. */
    public long duration;

    /** 1 while the server still has the file. */
    public int isOnServer = 1;

    /** 1 once played. */
    public int isRead;
}
