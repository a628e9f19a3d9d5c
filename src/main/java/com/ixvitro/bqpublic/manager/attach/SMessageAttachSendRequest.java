/*
 * Builds the send-attachment request, command 20004, with sender, receiver, file id, size and
 * checksum. The constructor sets the start size to 0, and it stays 0 unless a caller changes the
 * public field.
 */
package com.ixvitro.bqpublic.manager.attach;

import com.ixvitro.bqpublic.manager.thread.data.Message;
import com.ixvitro.bqpublic.manager.thread.data.SendMessageBuilder;

import java.io.IOException;

/**
 * 客户端发送附件请求消息
 *
 */

public class SMessageAttachSendRequest extends Message {

	public long mFrom;
	public long mTo;
	public long mId;
	public long mFileSize;
	public long mStartFileSize; // 续传 开始长度
	public String mCheckSum;
	public short mType;

	public SMessageAttachSendRequest(long from, long to, long id,
			long fileSize, String checkSum, short type) {
		super();
		mFrom = from;
		mTo = to;
		mId = id;
		mFileSize = fileSize;
		mCmd = 20004;
		mStartFileSize = 0;
		mCheckSum = checkSum;
		mType = type;
	}

	@Override
	protected void setSubByte(SendMessageBuilder sb) throws IOException {
		sb.addNode(mFrom);
		sb.addNode(mTo);
		sb.addNode(mId);
		sb.addNode(mFileSize);
		sb.addNode(mStartFileSize);
		// The checksum gets 34 here, one more than the 33 used by the receive request and the
		// proxy connect packet.
		sb.addNode(mCheckSum, 34);
		sb.addNode(mType);
	}

}
