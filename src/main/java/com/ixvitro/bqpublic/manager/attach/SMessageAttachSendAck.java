/*
 * Holds the server's reply to an attachment send request. convertBytes parses the common header
 * and then the state and the start size.
 */
package com.ixvitro.bqpublic.manager.attach;

import com.ixvitro.bqpublic.manager.thread.data.DataParser;
import com.ixvitro.bqpublic.manager.thread.data.Message;
import com.ixvitro.bqpublic.manager.thread.data.SendMessageBuilder;

import java.io.IOException;

public class SMessageAttachSendAck extends Message{

	public long mState;
	public long mStartFileSize;
	
	@Override
	protected void setSubByte(SendMessageBuilder sb) throws IOException {
		sb.addNode(mState);
		sb.addNode(mStartFileSize);
	}
	
	
	/**
	 * Uses the same header layout as the receive reply, but the body has only two longs, state
	 * then start size, with no file size between them.
	 */
	public void convertBytes(byte[] bs){
		DataParser dp = new DataParser(bs);
		mlen = dp.parseShort();
		mCmd = dp.parseShort();
		mSeqNum = dp.parseLong();
		mSessionID = dp.parseLong();
		mState = dp.parseLong();
		mStartFileSize = dp.parseLong();
	}

	
	
	@Override
	public String toString() {
		return "SMessageAttachSendAck [mState=" + mState + ", mStartFileSize="
				+ mStartFileSize + ", mlen=" + mlen + ", mCmd=" + mCmd
				+ ", mSeqNum=" + mSeqNum + ", mSessionID=" + mSessionID + "]";
	}
	
	
	
}
