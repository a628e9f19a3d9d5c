/*
 * Turns one chat message into the body of a broadcast packet. The constructor or setter stores the
 * message, and getBytes reads it again on each call, so replacing the message changes the next
 * serialization. The command code is set only when getBytes runs.
 */
package com.ixvitro.bqpublic.server.data.chat;

import com.ixvitro.bqpublic.manager.thread.data.SendByteBuilder;
import com.ixvitro.bqpublic.manager.thread.data.SendPacket;
import com.ixvitro.bqpublic.qs.data.BaseChatMessage;
import com.ixvitro.bqpublic.util.AndroidUtil;

import java.io.IOException;

public class SendBroadcastMessage extends SendPacket {

    private BaseChatMessage chatMessage;


    public SendBroadcastMessage(BaseChatMessage chatMessage) {
        super();
        this.chatMessage = chatMessage;
    }

    @Override
    public byte[] getBytes() throws IOException {
        mCmd = 0x11;
        // msgType + 292 + receiver count + receiver ids + 0 + content length + content + 0
        SendByteBuilder sb = new SendByteBuilder();

        sb.addNode(chatMessage.getMsgType());
        sb.addNode(292L);

        // Empty entries are skipped in both the count and the write loop, so the count always
        // matches the ids written. For example, "12,,34," splits to 12, an empty entry and 34,
        // which gives a count of 2. A non-numeric entry such as " 5" makes Integer.valueOf throw.
        String[] recvIdArray = chatMessage.getRecvIds().split(",");
        int recvCount = 0;
        for (String recvId : recvIdArray) {
            if (!recvId.equals("")) recvCount++;
        }
        sb.addNode(recvCount);
        for (String recvId : recvIdArray) {
            if (!recvId.equals("")) sb.addNode(Integer.valueOf(recvId).intValue());
        }
        sb.addNode(0L);

        String content = chatMessage.getContent();
        // The prefix is the byte count in the platform default charset, which can exceed
        // content.length() for non-ASCII text. Both calls use that same charset, so the prefix and
        // the bytes agree.
        sb.addNode(content.getBytes().length);
        sb.addNode(content.getBytes());

        AndroidUtil.printMessage("content len:" + content.getBytes().length + " content:" + content);
        sb.addNode(0L);
        return sb.getBytes();
    }

    public BaseChatMessage getChatMessage() {
        return chatMessage;
    }

    public void setChatMessage(BaseChatMessage chatMessage) {
        this.chatMessage = chatMessage;
    }
}
