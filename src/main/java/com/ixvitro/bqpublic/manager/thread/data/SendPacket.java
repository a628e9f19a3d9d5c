/*
 * Splits a subclass's serialised payload into PacketMessages of at most 1400 bytes each. Every
 * piece carries the command and a type flag that marks the first, middle and last piece, so the
 * pieces can be put back together in order. The subclass supplies the bytes through getBytes; mCmd
 * and mCallback are set on the object by the caller.
 */
package com.ixvitro.bqpublic.manager.thread.data;

import com.ixvitro.bqpublic.manager.thread.data.IMessageCallBack;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.ixvitro.bqpublic.util.ByteDataUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class SendPacket
{
    public short mCmd;

    public short getmCmd()
    {
        return mCmd;
    }

    public void setmCmd(short mCmd)
    {
        this.mCmd = mCmd;
    }

    protected IMessageCallBack mCallback;

    public IMessageCallBack getmCallback()
    {
        return mCallback;
    }

    public void setmCallback(IMessageCallBack mCallback)
    {
        this.mCallback = mCallback;
    }

    public abstract byte[] getBytes() throws IOException;

    public List<PacketMessage> getPacketMessages() throws IOException
    {
        List<PacketMessage> pMessages = new ArrayList<PacketMessage>();
        byte[] buffers = this.getBytes();
        int datasize = buffers.length;
        // split into 1400-byte packets when the payload is too large
        if (datasize > 1400)
        {
            // Example: 3000 bytes gives div 2, mod 200, num 3, so the pieces are 1400, 1400 and
            // 200 bytes; 2800 bytes gives num 2, with two pieces of 1400.
            int div = datasize / 1400;
            int mod = datasize % 1400;
            int num = div + (mod == 0 ? 0 : 1);
            for (int i = 0; i < num; i++)
            {
                int length = 1400;
                // Only the last piece can be shorter, and only when the size is not a multiple of
                // 1400.
                if (mod != 0)
                {
                    if (i == num - 1)
                    {
                        length = datasize % 1400;
                    }
                }
                byte[] b = new byte[length];
                // Piece i starts at offset i*1400 in the payload.
                System.arraycopy(buffers, i * 1400, b, 0, length);

                // Types: the first piece gets BEGIN|MORE, the last gets END, and any piece between
                // gets MORE; with exactly two pieces there is no middle one.
                short mType = ByteDataUtil.MESSAGEPACKET_TYPE_MORE;
                if (i == 0)
                {
                    mType = (short) (ByteDataUtil.MESSAGEPACKET_TYPE_BEGIN | ByteDataUtil.MESSAGEPACKET_TYPE_MORE);
                }
                else
                {
                    if (i == num - 1)
                    {
                        mType = ByteDataUtil.MESSAGEPACKET_TYPE_END;
                    }
                }

                PacketMessage pm = new PacketMessage(b, mType, mCmd);

                pMessages.add(pm);
            }

        }
        else
        {
            // A payload of 1400 bytes or less, including an empty one, is sent as a single packet
            // flagged both BEGIN and END.
            short mType = (short) (ByteDataUtil.MESSAGEPACKET_TYPE_BEGIN | ByteDataUtil.MESSAGEPACKET_TYPE_END);
            AndroidUtil.printMessage("send...packetmessage...mtype:" + mType + " mCmd:" + mCmd);
            PacketMessage pm = new PacketMessage(buffers, mType, mCmd);
            pMessages.add(pm);
        }
        return pMessages;
    }
}
