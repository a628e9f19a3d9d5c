/*
 * Handles receiving a small picture. The download is named after the base file name plus a _small
 * suffix, inside the directory for the record's type, and that path is stored as the thumbnail.
 * After download the record is marked downloaded, saved, and the file view is told to refresh.
 */
package com.ixvitro.bqpublic.manager.attach;

import com.ixvitro.bqpublic.entity.FileTranslation;
import com.ixvitro.bqpublic.manager.database.FileTranslationDB;

import java.io.File;

/**
 * 小图片传递，继承AttachFileMsg类，属性请参考AttachFileMsg
 * 
 */
public class SmallPicFileMsg extends AttachFileMsg {
	
	public SmallPicFileMsg(FileTranslation ft,long senderId){
		super(ft, senderId);
	}
	
	@Override
	protected String getRecvPath() {
		// ft.type must parse as an integer, or NumberFormatException is thrown. A null name makes
		// the path end in null_small.
		String path = AttachUtil.getPathByType(Integer.parseInt(ft.type)) + baseName(ft.name) + "_small";
		ft.thumbFilePath = path;
		return path;
	}

	private static String baseName(String name) {
		if (name == null) {
			return null;
		}
		// Backslashes become slashes first, so a name like a\b\c.jpg yields c.jpg on any platform.
		return new File(name.replace('\\', '/')).getName();
	}

	@Override
	protected void updateDataAfterRecv() {
		ft.isDownloaded = true;
		ft.type = "5";
		FileTranslationDB fdb = new FileTranslationDB();
		// The fields are changed before the database update and the notice comes last, so the view
		// sees the stored record.
		fdb.updateFileTranslation(ft);
		AttachRecvManage.getAttachInstance().noticeUpdateFileView(ft);
	}

	@Override
	public short getFileMsgType() {
		return 2;
	}

	@Override
	public String toString() {
		return "SmallPicFileMsg [su=" + su + ", ft=" + ft + ", rate=" + rate
				+ ", senderId=" + senderId + ", recvIds=" + recvIds
				+ ", toCount=" + toCount + ", realRate=" + realRate + ", is="
				+ is + ", os=" + os + ", isStop=" + isStop + ", startTime="
				+ startTime + ", sleepTime=" + sleepTime + ", lastSleepTime="
				+ lastSleepTime + ", isRecv=" + isRecv + "]";
	}
	
	
}
