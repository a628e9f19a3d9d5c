/*
 * Carries one acknowledgement number. An instance built with an ack and a command is serialized
 * through setSubByte, while an empty instance is filled by convertBytes from a received buffer.
 */
package com.ixvitro.bqpublic.server.data.global;

import com.ixvitro.bqpublic.manager.thread.data.DataParser;
import com.ixvitro.bqpublic.manager.thread.data.Message;
import com.ixvitro.bqpublic.manager.thread.data.SendMessageBuilder;
import com.ixvitro.bqpublic.util.AndroidUtil;

import java.io.IOException;

public class SMessageAck extends Message {

    public long mAck;

    public SMessageAck() {
    }

    public SMessageAck(long ack, short cmd) {
        this.mAck = ack;
        this.mCmd = cmd;
    }

    public void convertBytes(byte[] buf) {
        // Reads must follow wire order: length and command as shorts, then sequence number and
        // session id as longs, then the ack.
        DataParser dp = new DataParser(buf);
        mlen = dp.parseShort();
        mCmd = dp.parseShort();
        mSeqNum = dp.parseLong();
        mSessionID = dp.parseLong();

        mAck = dp.parseLong();
        AndroidUtil.printMessage(toString());
    }

    @Override
    protected void setSubByte(SendMessageBuilder sb) throws IOException {
        // Only the ack is written here, the same value that convertBytes reads last.
        sb.addNode(mAck);
    }

    @Override
    public String toString() {
        return "SMessageAck [mAck=" + mAck + ", mlen=" + mlen + ", mCmd=" + mCmd + ", mSeqNum=" + mSeqNum + ", mSessionID=" + mSessionID + "]";
    }

}
