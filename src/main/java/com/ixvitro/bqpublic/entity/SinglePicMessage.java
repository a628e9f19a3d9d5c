package com.ixvitro.bqpublic.entity;

import java.io.Serializable;

/**
 * An article with one picture.
 */
public class SinglePicMessage implements Serializable
{
    private static final long serialVersionUID = 6920339180716387725L;

    public long chatId;

    public String title;

    public String summary;

    /** The picture's URL. */
    public String cover;

    /** The article's URL. */
    public String link;
}
