package com.ixvitro.bqpublic.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One row of the chat list. type says which detail it carries: 0 text, 1 single picture article,
 * 2 several articles, 3 image, 4 voice, 5 video, 6 a message of the user's own (singleChat).
 * chatType is 0 for received, 1 for sent.
 */
public class Chat implements Serializable
{
    private static final long serialVersionUID = -3416187240377924655L;

    public long id;

    public long time;

    public short chatType;

    public short type;

    public TextMessage textMessage;

    public SinglePicMessage singlePicMessage;

    public ArrayList<MorePicMessage> morePicMessages;

    public ImageMessage imageMessage;

    public VoiceMessage voiceMessage;

    public VideoMessage videoMessage;

    public SingleChat singleChat;

    /** The page of this picture in the picture viewer. */
    public int curPage;

    /** Created while offline, before a login. */
    public boolean sendBeforeLogin;
}
