package com.ixvitro.bqpublic.entity;

import java.io.Serializable;

/**
 * A picture the public account sent: link is its URL.
 */
public class ImageMessage implements Serializable
{
    private static final long serialVersionUID = 1833180874925604616L;

    public long id;

    public long chatId;

    public String link;

    public long size;
}
