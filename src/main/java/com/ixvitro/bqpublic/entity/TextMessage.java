/*
 * Holds the text of a text chat row and the id of the chat row it belongs to.
 */
package com.ixvitro.bqpublic.entity;

import java.io.Serializable;

public class TextMessage implements Serializable
{
    private static final long serialVersionUID = -2163356118283839372L;

    public long chatId;

    public String content;
}
