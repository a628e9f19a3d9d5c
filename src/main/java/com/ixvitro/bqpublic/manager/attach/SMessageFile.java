/*
 * Carries a file notice with command CMD_OFFLINE_FILE. One constructor prepares an outgoing notice
 * and splits the size into high and low fields. convertFromByte parses an incoming notice, which
 * also carries the receiving server id and an update time. convertToFileProxyConnect copies the
 * file fields into a SMessageFileProxyConnect.
 */
package com.ixvitro.bqpublic.manager.attach;

import com.ixvitro.bqpublic.common.CommandConstant;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.manager.thread.data.DataParser;
import com.ixvitro.bqpublic.manager.thread.data.Message;
import com.ixvitro.bqpublic.manager.thread.data.SendMessageBuilder;
import com.ixvitro.bqpublic.util.AndroidUtil;

import java.io.IOException;

/*
 *  通知客户端来拉取附件的类，包括图片和语音文件
 *  
 * */

public class SMessageFile extends Message {

	public long mRecvSidHigh;
	public long mRecvSidLow;
	public long recvSid;
	public long updateTime;
	public String fileName = "";
	public long mFrom;
	public long mTo;
	public long mFileId;
	public long mFileSizeHigh;
	public long mFileSizeLow;

	
	/**
	 * Empty constructor for incoming notices, whose fields convertFromByte fills afterwards.
	 */
	public SMessageFile(){
		
	}
	
	/**
	 * 构造函数,构造用于发送的SMessaeFile 不包含收件服务器id和更新时间
	 * 
	 * @param size
	 * @param fileName
	 * @param to
	 * @param fileId
	 */
	public SMessageFile(long size,String fileName,long to,long fileId) {
		this.mCmd = CommandConstant.CMD_OFFLINE_FILE;
		this.mFrom = GlobalData.mFrom;
		this.mTo = to;
		this.mFileId = fileId;
		this.mFileSizeLow = size;
		// The high field is the size shifted right by 32, and the low field gets the full size.
		// For 5,000,000,000 bytes the high field is 1.
		this.mFileSizeHigh = size >> 32;
		this.fileName = fileName;
	}
	
	@Override
	protected void setSubByte(SendMessageBuilder sb) throws IOException {
		sb.addNode(mFrom);
		sb.addNode(mTo);
		sb.addNode(mFileId);
		sb.addNode(mFileSizeHigh);
		sb.addNode(mFileSizeLow);
		sb.addNode(fileName, 1024);
	}

	/**
	 * The inherited convertFromByte reads from the same parser first, so the overload below
	 * continues right after what it consumed.
	 */
	public void convertFromByte(byte[] datas) {
		DataParser dp = new DataParser(datas);
		super.convertFromByte(dp);
		this.convertFromByte(dp);
	}

	public void convertFromByte(DataParser dp) {

		mRecvSidHigh = dp.parseLong();
		mRecvSidLow = dp.parseLong();
		// Rebuilds the 64-bit receiving server id from two longs: a high of 1 and a low of 5 give
		// 0x100000005.
		this.recvSid = mRecvSidHigh << 32 & 0xFFFFFFFF00000000L | mRecvSidLow
				& ~0L;
		//convert to milliseconds
		this.updateTime = dp.parseLong() * 1000;
		mFrom = dp.parseLong();
		mTo = dp.parseLong();
		mFileId = dp.parseLong();
		mFileSizeHigh = dp.parseLong();
		mFileSizeLow = dp.parseLong();

		fileName = dp.parseString(1024);
		int index = fileName.indexOf("\0");
		// Cuts the 1024-byte name at its first NUL. A name with no NUL, or one whose first
		// character is NUL (index 0), is left as parsed.
		if (index > 0) {
			fileName = fileName.substring(0, index);
		}
		AndroidUtil.printMessage(this.toString());
	}

	/**
	 * 将文件传输实体 转换成 文件代理的发送实体
	 * 
	 * @param cmd
	 *            文件发送/接收 的类型
	 * @return
	 */
	public SMessageFileProxyConnect convertToFileProxyConnect(short cmd) {
		SMessageFileProxyConnect fpc = new SMessageFileProxyConnect(cmd);
		fpc.mFileSizeHigh = this.mFileSizeHigh;
		fpc.mFileSizeLow = this.mFileSizeLow;
		fpc.mFrom = this.mFrom;
		fpc.mId = this.mFileId;
		// The proxy packet's sequence number comes from the global offline server counter, and
		// setmCmd runs after the constructor has already stored cmd.
		fpc.setmSeqNum(GlobalData.getOfflineServerSeqNum());
		fpc.mto = this.mTo;
		fpc.setmCmd((short) 0x1D);
		return fpc;
	}

	@Override
	public String toString() {
		return "SMessageFile [mFrom=" + mFrom + ", mTo=" + mTo + ", mFileId="
				+ mFileId + ", mFileSizeHigh=" + mFileSizeHigh
				+ ", mFileSizeLow=" + mFileSizeLow + ", fileName=" + fileName
				+ ", mlen=" + mlen + ", mCmd=" + mCmd + ", mSeqNum=" + mSeqNum
				+ ", mSessionID=" + mSessionID + "]";
	}

}
