/*
 * A serializable holder of a video's name, description, picture and video links and length, tied
 * to its chat row through chatId.
 */
package com.ixvitro.bqpublic.entity;

import java.io.Serializable;

/**
 * A video link with its picture.
 */
public class VideoMessage implements Serializable
{
    private static final long serialVersionUID = 3375712302736386014L;

    public long chatId;

    public String name;

    public String description;

    public String picLink;

    public String videoLink;

    /** Seconds. */
    public long duration;
}
