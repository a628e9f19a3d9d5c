/*
 * Holds one lazily created instance that forwards offline file transfers to a single thread pool.
 * Receive and send queue a message only while online; the other calls pass stop, sleep, rate
 * queries and removals straight to the pool.
 */
package com.ixvitro.bqpublic.manager.offlinefile;

import com.ixvitro.bqpublic.manager.attach.AttachDownloadThreadPool;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.entity.FileTranslation;

/**
* @ClassName: OffLineFileManage
* @Description: 离线文件传输队列管理类
 */
public class OffLineFileManage {

	private AttachDownloadThreadPool offlineFileThreadPool = new AttachDownloadThreadPool();
	private static OffLineFileManage offLineFileInstance;

	private OffLineFileManage() {

	}

	public static OffLineFileManage getOffLineFileManageInstance() {
		if (offLineFileInstance == null) {
			offLineFileInstance = new OffLineFileManage();
		}
		return offLineFileInstance;
	}

	public void recv(FileTranslation ft, long senderId) {
		if(GlobalData.isOnline()){
			// Type "7" transfers are queued with sender id 0; any other type keeps the given
			// sender.
			long fromId = ft.type.equals("7") ? 0 : senderId;
			OffLineFileMsg msg = new OffLineFileMsg(ft, fromId);
			offlineFileThreadPool.receive(msg);
			}
	}

	public void send(FileTranslation ft, String recvIds) {
		if(GlobalData.isOnline()){
			// The local visitor id is the sender and recvIds names the receivers.
			OffLineFileMsg msg = new OffLineFileMsg(ft,
					GlobalData.getVisitorId(), recvIds);
			offlineFileThreadPool.send(msg);
			}
	}

	public void stop(long ftId) {
		offlineFileThreadPool.stop(ftId);
	}

	public void sleep(OffLineFileMsg msg) {
		offlineFileThreadPool.sleep(msg);
	}

	public void startAllRecv() {
	}

	public void stopAllRecv() {

	}

	// 获取传输的比例
	public int getRate(long ftId) {
		return offlineFileThreadPool.getRate(ftId);
	}
	
	public void remove(OffLineFileMsg att){
		offlineFileThreadPool.remove(att);
	}
	public void removeBasechatTask(long basechatId)
	{
		offlineFileThreadPool.removeFileMsgByBasechatId(basechatId);
	}
	public void shutDown(){
		// Running tasks are stopped before the task list is cleared.
		offlineFileThreadPool.stopAllTask();
		offlineFileThreadPool.clearTasks();
	}

	
}
