/*
 * Builds the fixed-layout login packet for the attachment connection. The constructor sets command
 * 20000 and version 15, and setSubByte writes the version, user name, hashed password and source
 * type in that order.
 */
package com.ixvitro.bqpublic.manager.attach;

import com.ixvitro.bqpublic.manager.thread.data.Message;
import com.ixvitro.bqpublic.manager.thread.data.SendMessageBuilder;
import com.ixvitro.bqpublic.util.MD5;

import java.io.IOException;

/*
 *   附件登录包，固定长度
 * */

public class SMessageAttachLogin extends Message{

	public long mVersion;
	public String mUsername;
	public String mPassword;
	public short mSourcetype;
	
	public SMessageAttachLogin(String userName,String password,short sourceType){
		super();
		mCmd = 20000;
		mVersion = 15;
		mUsername = userName;
		mPassword = password;
		mSourcetype = sourceType;
	}

	
	@Override
	protected void setSubByte(SendMessageBuilder sb) throws IOException {
		sb.addNode(mVersion);
		sb.addNode(mUsername, 260);
		// The password stays plain in the field and is hashed with MD5 only while it is written,
		// and toString leaves it out.
		sb.addNode(MD5.md5(mPassword), 36);
		sb.addNode(mSourcetype);
	}
	
	
	@Override
	public String toString() {
		return "SMessageAttachLogin [mVersion=" + mVersion + ", mUsername="
				+ mUsername + ", mSourcetype="
				+ mSourcetype + ", mlen=" + mlen + ", mCmd=" + mCmd
				+ ", mSeqNum=" + mSeqNum + ", mSessionID=" + mSessionID + "]";
	}
	
}
