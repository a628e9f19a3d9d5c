/*
 * Parses the file proxy's reply to a connect packet. convertByte reads the common header, then the
 * state, the file size in high and low parts, and a type, and logs each value as it is read.
 * setSubByte writes the same body fields in the same order.
 */
package com.ixvitro.bqpublic.manager.attach;

import com.ixvitro.bqpublic.manager.thread.data.DataParser;
import com.ixvitro.bqpublic.manager.thread.data.Message;
import com.ixvitro.bqpublic.manager.thread.data.SendMessageBuilder;
import com.ixvitro.bqpublic.util.AndroidUtil;

import java.io.IOException;

public class SMessageFileProxyConnectAck extends Message {

	public long mState;
	public long mFileSizeHigh;
	public long mFileSizeLow;
	public short mtype;
	
	public SMessageFileProxyConnectAck(){
		
	}
	
	@Override
	protected void setSubByte(SendMessageBuilder sb) throws IOException {
		sb.addNode(mState);
		sb.addNode(mFileSizeHigh);
		sb.addNode(mFileSizeLow);
		sb.addNode(mtype);
	}

	
	/**
	 * Reads in wire order. The header is two shorts and two longs, and the trailing type is a
	 * short, so its read must stay last to match setSubByte.
	 */
	public void convertByte(byte[] bs){
		DataParser dp = new DataParser(bs);
		mlen = dp.parseShort();
		mCmd = dp.parseShort();
		mSeqNum = dp.parseLong();
		mSessionID = dp.parseLong();
		
		AndroidUtil.printMessage("mlen:"+mlen);
		AndroidUtil.printMessage("mCmd:"+mCmd);
		AndroidUtil.printMessage("mSeqNum:"+mSeqNum);
		AndroidUtil.printMessage("mSessionID:"+mSessionID);
		
		
		// The high and low size parts arrive as separate longs and are not combined into one size
		// here.
		mState = dp.parseLong();
		mFileSizeHigh = dp.parseLong();
		mFileSizeLow = dp.parseLong();
		mtype = dp.parseShort();
		
		AndroidUtil.printMessage("mstate:"+mState);
		AndroidUtil.printMessage("mFileSizeHigh:"+mFileSizeHigh);
		AndroidUtil.printMessage("mFileSizeLow:"+mFileSizeLow);
		AndroidUtil.printMessage("mtype:"+mtype);
		
	}

	
	
	@Override
	public String toString() {
		return "SMessageFileProxyConnectAck [mState=" + mState
				+ ", mFileSizeHigh=" + mFileSizeHigh + ", mFileSizeLow="
				+ mFileSizeLow + ", mtype=" + mtype + ", mlen=" + mlen
				+ ", mCmd=" + mCmd + ", mSeqNum=" + mSeqNum + ", mSessionID="
				+ mSessionID + "]";
	}
	
	
	
	
	
}
