/*
 * Reads a session id sent as two halves plus an update time, and rebuilds the 64-bit id in
 * setSubData.
 */
package com.ixvitro.bqpublic.server.data.global;

import com.ixvitro.bqpublic.manager.thread.data.DataParser;
import com.ixvitro.bqpublic.manager.thread.data.SMessage;

public class SMessageSid extends SMessage {

    public long mSid;
    public long update_time;

    private long mSidHigh;
    private long mSidLow;

    @Override
    protected void setSubData(DataParser dp) {
        mSidHigh = dp.parseLong();
        mSidLow = dp.parseLong();
        // The high half comes first on the wire, the reverse of the order SendChatReadStateMessage
        // writes. Masking keeps only 32 bits of each half, so high 1 and low 5 give 0x100000005.
        mSid = (mSidHigh << 32) & 0xFFFFFFFF00000000L | (mSidLow & 0xFFFFFFFFL);
        // The value is scaled by 1000, so 1700 becomes 1700000; the TransAck classes keep their
        // update_time unscaled.
        update_time = dp.parseLong() * 1000;
    }

    @Override
    public String toString() {
        return "SMessageSid [mSid=" + mSid + ", update_time=" + update_time + ", mLen=" + mLen + ", mCmd=" + mCmd + ", mSeqNum=" + mSeqNum + ", mSessionID=" + mSessionID + "]";
    }
}
