package com.ixvitro.bqpublic.util;

/**
 * Flags of the packet-type field of a PacketMessage; a payload split over several packets is
 * tagged BEGIN|MORE, MORE, ..., END.
 */
public class ByteDataUtil
{
    public static final short MESSAGEPACKET_TYPE_BEGIN = 0x01;

    public static final short MESSAGEPACKET_TYPE_MORE = 0x02;

    public static final short MESSAGEPACKET_TYPE_END = 0x04;
}
