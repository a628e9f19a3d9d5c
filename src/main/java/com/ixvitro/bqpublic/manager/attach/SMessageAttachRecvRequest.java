/*
 * Builds the request, command 20002, that asks for an attachment by sender and id and can resume
 * from a given offset. setSubByte writes the fields in their declared order.
 */
package com.ixvitro.bqpublic.manager.attach;

import com.ixvitro.bqpublic.manager.thread.data.Message;
import com.ixvitro.bqpublic.manager.thread.data.SendMessageBuilder;

import java.io.IOException;

/**
 * 客户端拉取附件请求消息
 *
 */

public class SMessageAttachRecvRequest extends Message {

	public long mFrom;
	public long mId;
	public long mStartFileSize; // 续传 开始长度
	public String mCheckSum;
	public short mType;

	public SMessageAttachRecvRequest(long from,long id,long startFileSize,short type){
		super();
		mCmd = 20002;
		mFrom = from;
		mId = id;
		mStartFileSize = startFileSize;
		// This fixed checksum string is 33 characters long, the same as the length passed for it
		// in setSubByte.
		mCheckSum = "012345678901234567890123456789012";
		mType = type;
	}
	
	@Override
	protected void setSubByte(SendMessageBuilder sb) throws IOException {
		sb.addNode(mFrom);
		sb.addNode(mId);
		sb.addNode(mStartFileSize);
		sb.addNode(mCheckSum, 33);
		// mType goes last as a short, after the fixed-length checksum.
		sb.addNode(mType);
	}
	
	
	@Override
	public String toString() {
		return "SMessageAttachRecvRequest [mFrom=" + mFrom + ", mId=" + mId
				+ ", mStartFileSize=" + mStartFileSize + ", mCheckSum="
				+ mCheckSum + ", mType=" + mType + "]";
	}
	
	
	
	
}
