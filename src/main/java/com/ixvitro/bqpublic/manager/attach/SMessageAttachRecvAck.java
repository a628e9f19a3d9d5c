/*
 * Holds the server's reply to an attachment receive request. convertBytes reads the common header
 * and then three longs from the raw bytes, and setSubByte writes those same three longs in the
 * same order.
 */
package com.ixvitro.bqpublic.manager.attach;

import com.ixvitro.bqpublic.manager.thread.data.DataParser;
import com.ixvitro.bqpublic.manager.thread.data.Message;
import com.ixvitro.bqpublic.manager.thread.data.SendMessageBuilder;

import java.io.IOException;

public class SMessageAttachRecvAck extends Message{

	public long mState;
	public long mFileSize; // 文件大小
	public long mStartFileSize;// 文件上次已经传送的大小 续传用
	
	
	
	@Override
	protected void setSubByte(SendMessageBuilder sb) throws IOException {
		sb.addNode(mState);
		sb.addNode(mFileSize);
		sb.addNode(mStartFileSize);
	}
	
	
	/**
	 * Reads strictly in wire order: short length, short command, long sequence number and long
	 * session id, then state, file size and resume offset. Reordering any read shifts every field
	 * after it.
	 */
	public void convertBytes(byte[] bs){
		DataParser dp = new DataParser(bs);
		mlen = dp.parseShort();
		mCmd = dp.parseShort();
		mSeqNum = dp.parseLong();
		mSessionID = dp.parseLong();
		mState = dp.parseLong();
		mFileSize = dp.parseLong();
		mStartFileSize = dp.parseLong();
	}

	
	@Override
	public String toString() {
		return "SMessageAttachRecvAck [mState=" + mState + ", mFileSize="
				+ mFileSize + ", mStartFileSize=" + mStartFileSize + ", mlen="
				+ mlen + ", mCmd=" + mCmd + ", mSeqNum=" + mSeqNum
				+ ", mSessionID=" + mSessionID + "]";
	}
	
	
}
