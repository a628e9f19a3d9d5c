package com.ixvitro.bqpublic.entity;

import java.io.Serializable;

/**
 * One article of a message with several; the first is the head.
 */
public class MorePicMessage implements Serializable
{
    private static final long serialVersionUID = -7350862001232866391L;

    public long chatId;

    public String title;

    public String cover;

    public String link;
}
