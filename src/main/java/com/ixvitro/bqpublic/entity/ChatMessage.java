package com.ixvitro.bqpublic.entity;

import java.io.Serializable;

/**
 * A message of the user's own conversation, as stored in singlechat.
 */
public class ChatMessage implements Serializable
{
    private static final long serialVersionUID = 4286135716322548733L;

    /** The singlechat row. */
    public long id;

    /** The server's id of a received message. */
    public long rev_sid;

    /** The server's id of a sent message. */
    public long send_sid;

    /** The chat row this message belongs to. */
    public long baseChatId;

    public long logTime;

    public long sender;

    public String style;

    public String content;

    /** Sent successfully. */
    public boolean state;

    /** 0 text, 1/5/6 picture, 2 voice, 3 video, 4/7 file. */
    public short chatType;
}
