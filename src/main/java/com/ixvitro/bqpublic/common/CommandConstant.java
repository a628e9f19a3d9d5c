package com.ixvitro.bqpublic.common;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Commands the server sends as single S-messages; every other command arrives as packets.
 */
public class CommandConstant
{
    /** An offline file was pushed to this user. */
    public static final short CMD_OFFLINE_FILE = 41;

    /** The server has delivered every offline message. */
    public static final short CMD_OFFLINE_MSG_END = 123;

    /** A file notice pushed by the server. */
    public static final short CMD_FILE_NOTICE = 288;

    public static final Set<Short> CMDS_SET = Collections.unmodifiableSet(new HashSet<Short>(Arrays.asList(
            CMD_OFFLINE_FILE, CMD_OFFLINE_MSG_END, CMD_FILE_NOTICE)));
}
