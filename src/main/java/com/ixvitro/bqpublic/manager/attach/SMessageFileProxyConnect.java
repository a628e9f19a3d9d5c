/*
 * Builds the connect packet sent to the file proxy for sending or receiving a file. The
 * constructor sets the command and version 0x000F (15). A caller then fills the other fields
 * through initSend, which also hashes the whole local file, or through initRec, which copies the
 * id and size from a FileTranslation record. setSubByte writes every field in a fixed order.
 */
package com.ixvitro.bqpublic.manager.attach;

import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.entity.FileTranslation;
import com.ixvitro.bqpublic.manager.thread.SendMessageList;
import com.ixvitro.bqpublic.manager.thread.data.Message;
import com.ixvitro.bqpublic.manager.thread.data.SendMessageBuilder;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.ixvitro.bqpublic.util.MD5;
import com.ixvitro.bqpublic.util.MD5Util;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

/*
 * 文件代理链接类型的实体
 * 文件发送/接收使用的实体
 */

public class SMessageFileProxyConnect extends Message {

	private static final Logger logger = Logger.getLogger(SMessageFileProxyConnect.class);

	public long mVersion;
	public long mFrom;
	public long mto;
	public long mId;
	public long mFileSizeHigh;
	public long mFileSizeLow;
	/**
	 * The start size fields are never assigned in this class, so they go out as 0 unless a caller
	 * sets them.
	 */
	public long mStartFileSizeHigh;
	public long mStartFileSizeLow;
	public String userName;
	public String password;
	public String mcheckSum;
	public short mType;
	public short mSourcetype;
	
	public SMessageFileProxyConnect(short cmd){
		this.mCmd = cmd;
		this.mVersion = 0x000F;
	}
	
	public void initSend(String filePath,String recvIds, long fileId,long totalLength) throws IOException {
		this.mId = fileId;
		this.mSeqNum = 0;
		this.mFrom = GlobalData.mFrom;
		this.mto = GlobalData.mTo;
		this.mFileSizeLow = totalLength;
		// Splits the length into a high word (length >> 32) and a low field that holds the full
		// length. Any length under 4 GiB gives a high word of 0.
		this.mFileSizeHigh = totalLength >> 32;
		// 把id 换成占位值
		this.userName = "0@0";
		this.password = "";
		this.mType = 1;
		this.mSourcetype = SendMessageList.SOURCE_TYPE;
		File file = new File(filePath);
		long s = System.currentTimeMillis();
		// Reads the whole file to compute its MD5, so this call takes longer as the file grows.
		// The elapsed milliseconds are logged.
		this.mcheckSum = MD5Util.getFileMD5(file);
		logger.info("md5 time:" + (System.currentTimeMillis() - s));
		AndroidUtil.printMessage("mFileSizeLow:" + mFileSizeLow);
		AndroidUtil.printMessage("mFileSizeHigh:" + mFileSizeHigh);
	}
	
	public void initRec(long senderId, FileTranslation ft) {
		this.mSeqNum = 0;
		// On receive the sender id comes from the caller, the receiver is GlobalData.mTo, and the
		// checksum is sent as an empty string.
		this.mFrom = senderId;
		this.mto = GlobalData.mTo;
		this.mId = ft.fileid;
		this.mFileSizeLow = ft.size;
		this.mFileSizeHigh = ft.size >> 32;
		this.userName = "0@0";
		this.password = "";
		this.mType = 1;
		this.mSourcetype = SendMessageList.SOURCE_TYPE;
		this.mcheckSum = "";
	}
	
	@Override
	protected void setSubByte(SendMessageBuilder sb) throws IOException {
		sb.addNode(mVersion);
		sb.addNode(mFrom);
		sb.addNode(mto);
		sb.addNode(mId);
		sb.addNode(mFileSizeHigh);
		sb.addNode(mFileSizeLow);
		sb.addNode(mStartFileSizeHigh);
		sb.addNode(mStartFileSizeLow);
		sb.addNode(userName,260);
		// If neither initSend nor initRec has run, userName, password and mcheckSum are still null
		// when these lines execute.
		sb.addNode(MD5.md5(password),36);
		sb.addNode(mcheckSum, 33);
		sb.addNode(mType);
		sb.addNode(mSourcetype);
	}

	@Override
	public String toString() {
		return "SMessageFileProxyConnect [mVersion=" + mVersion + ", mFrom="
				+ mFrom + ", mto=" + mto + ", mId=" + mId + ", mFileSizeHigh="
				+ mFileSizeHigh + ", mFileSizeLow=" + mFileSizeLow
				+ ", mStartFileSizeHigh=" + mStartFileSizeHigh
				+ ", mStartFileSizeLow=" + mStartFileSizeLow + ", userName="
				+ userName + ", password=" + password + ", mcheckSum="
				+ mcheckSum + ", mlen=" + mlen + ", mCmd=" + mCmd
				+ ", mSeqNum=" + mSeqNum + ", mSessionID=" + mSessionID + "]";
	}
	
	

	
}
