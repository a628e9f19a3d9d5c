/*
 * Parses a five-field transfer acknowledgement. It matches SMessageTransAck3 except for an extra
 * id read between transid and sid, which shifts every later field by one long.
 */
package com.ixvitro.bqpublic.server.data.global;

import com.ixvitro.bqpublic.manager.thread.data.DataParser;
import com.ixvitro.bqpublic.manager.thread.data.SMessage;

public class SMessageTransAck4 extends SMessage {

    public long transid;
    public long id;
    public long sid;
    public long state;
    public long update_time;

    @Override
    protected void setSubData(DataParser dp) {
        transid = dp.parseLong();
        id = dp.parseLong();
        sid = dp.parseLong();
        state = dp.parseLong();
        // Kept unscaled, as in SMessageTransAck3, and unlike SMessageSid.
        update_time = dp.parseLong();
    }

    @Override
    public String toString() {
        return "SMessageTransAck4 [transid=" + transid + ", id=" + id + ", sid=" + sid + ", state=" + state + ", update_time=" + update_time + "]";
    }
}
