/*
 * Parses a four-field transfer acknowledgement in setSubData. The reads follow wire order, so
 * reordering them would assign values to the wrong fields.
 */
package com.ixvitro.bqpublic.server.data.global;

import com.ixvitro.bqpublic.manager.thread.data.DataParser;
import com.ixvitro.bqpublic.manager.thread.data.SMessage;

public class SMessageTransAck3 extends SMessage {

    public long transid;
    public long sid;
    public long state;
    public long update_time;

    @Override
    protected void setSubData(DataParser dp) {
        transid = dp.parseLong();
        sid = dp.parseLong();
        state = dp.parseLong();
        // Unlike in SMessageSid, update_time is stored as read, without scaling. toString shows
        // none of the header fields.
        update_time = dp.parseLong();
    }

    @Override
    public String toString() {
        return "SMessageTransAck3 [transid=" + transid + ", sid=" + sid + ", state=" + state + ", update_time=" + update_time + "]";
    }

}
