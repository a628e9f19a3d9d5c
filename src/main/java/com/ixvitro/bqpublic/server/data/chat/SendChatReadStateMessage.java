/*
 * Builds a command 0xd7 packet that lists session ids under a type code. The constructor fixes
 * every input, and getBytes writes them in order.
 */
package com.ixvitro.bqpublic.server.data.chat;

import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.manager.thread.data.SendByteBuilder;
import com.ixvitro.bqpublic.manager.thread.data.SendPacket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SendChatReadStateMessage extends SendPacket {

    private long type;
    private List<Long> sids = new ArrayList<Long>();
    private Chat basechat;

    public SendChatReadStateMessage(int type, List<Long> sids, Chat basechat) {
        super();
        this.type = type;
        this.sids = sids;
        this.basechat = basechat;
        this.mCmd = (short) 0xd7;
    }

    @Override
    public byte[] getBytes() throws IOException {
        SendByteBuilder sb = new SendByteBuilder();

        // 1 + type + sid count, then for each sid: (292 if type is 1) + low part + high part
        sb.addNode(1L);

        sb.addNode(type);

        sb.addNode(sids.size());
        for (long sid : sids) {
            // The 292 marker precedes each id only when type is 1, so the size of each entry
            // depends on type.
            if (type == 1) sb.addNode(292L);
            // Each 64-bit id goes out low half first, so 0x100000005 gives low 5, then high 1. The
            // arithmetic shift keeps the sign: -1 gives low 0xFFFFFFFF and high -1.
            long high = (sid >> 32);
            long low = (sid & 0x00000000FFFFFFFFL);
            sb.addNode(low);
            sb.addNode(high);
        }

        return sb.getBytes();
    }
}
