/*
 * Moves one file to or from an offline file server over a plain socket, building on AbsFileMsg,
 * which holds the stream, rate and timing state and the byte-copy helpers. The command code set by
 * the constructor goes into a SMessageFileProxyConnect header. sendFile sends that header and the
 * receiver list, reads a connect ack, streams the file and waits for a final ack. recvFile asks to
 * resume at rate and appends to a draft file. Results update the file and chat tables and remove
 * the transfer from OffLineFileManage, while exceptions hand it to that manager's sleep.
 */
package com.ixvitro.bqpublic.manager.offlinefile;

import android.util.Log;

import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.application.CrashApplication;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.data.ServersInfo;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.FileTranslation;
import com.ixvitro.bqpublic.manager.attach.AbsFileMsg;
import com.ixvitro.bqpublic.manager.attach.AttachRecvManage;
import com.ixvitro.bqpublic.manager.attach.SMessageFileProxyConnect;
import com.ixvitro.bqpublic.manager.attach.SMessageFileProxyConnectAck;
import com.ixvitro.bqpublic.manager.database.ChatDB;
import com.ixvitro.bqpublic.manager.database.FileTranslationDB;
import com.ixvitro.bqpublic.manager.database.SingleChatDb;
import com.ixvitro.bqpublic.manager.thread.data.SendByteBuilder;
import com.ixvitro.bqpublic.server.data.global.SMessageAck;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.ixvitro.bqpublic.util.DataUtil;
import com.ixvitro.bqpublic.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;

import org.apache.log4j.Logger;

public class OffLineFileMsg extends AbsFileMsg
{
	private static final Logger logger = Logger.getLogger("");

	/**
	 * Builds a transfer without a receiver list, using command 29.
	 */
	public OffLineFileMsg(FileTranslation ft,long senderId)
	{
		super(ft,senderId);
		mCmd  =  29;
		sm = new SMessageFileProxyConnect(mCmd);
	}

	/**
	 * Dumps every transfer field, and is logged when a receive stops before the file is complete.
	 */
	public String toString()
	{
		return "OffLineFileMsg [sm=" + sm + ", mCmd=" + mCmd + ", socket=" + socket + ", ft=" + ft + ", rate="
				+ rate + ", senderId=" + senderId + ", recvIds=" + recvIds + ", toCount=" + toCount + ", realRate="
				+ realRate + ", is=" + is + ", os=" + os + ", isStop=" + isStop + ", startTime=" + startTime
				+ ", sleepTime=" + sleepTime + ", lastSleepTime=" + lastSleepTime + ", isRecv=" + isRecv + "]";
	}

	private short mCmd;
	private SMessageFileProxyConnect sm;
	private Socket socket;
	
	/**
	 * Builds a transfer to the comma-separated receiver ids, using command 25.
	 */
	public OffLineFileMsg(FileTranslation ft,long senderId,String recvIds)
	{
		super(ft,senderId,recvIds);
		mCmd = 25;
		sm = new SMessageFileProxyConnect(mCmd);
	}
	
	
	/**
	 * Streams are opened for each connection inside sendFile and recvFile, so nothing is prepared
	 * here.
	 */
	public void initStream()throws IOException
	{
	}
	
	/**
	 * 发送绝对路径, 单文传输
	 */
	public void sendFile()
	{
		try
		{
			// The header carries path, receivers, file id and size, and must be filled before
			// getByte is written.
			sm.initSend(ft.filePath, recvIds, ft.fileid, ft.size);
			socket = new Socket(ServersInfo.offlinefileServer, ServersInfo.offlinefileServer_port);
			if(socket != null)
			{
				// A 10 second read timeout makes a silent server fail readFully with an
				// IOException, which the catch below turns into a sleep.
				socket.setSoTimeout(10000); 
				is = new DataInputStream(socket.getInputStream());
				os = socket.getOutputStream();
			}
			byte[] bb = sm.getByte();
			os.write(bb);
			os.flush();

			SendByteBuilder sb =  new SendByteBuilder();
			// With no receivers, only the header has been sent: no ack is read, and finally closes
			// the socket.
			if(recvIds == null || "".equals(recvIds))
			{
				return;	
			}
			// Blank entries are skipped, so "12,,7" adds nodes 12 and 7; an id that does not parse
			// throws, and the general catch puts the transfer to sleep.
			String[] ids = recvIds.split(",");
			for(String id : ids)
			{
				if(!id.trim().equals(""))
				{
					sb.addNode(Integer.parseInt(id));
				}
			}
			os.write(sb.getBytes());
			os.flush();
			// The ack buffer is sized by getByte, and readFully blocks until exactly that many
			// bytes arrive or the timeout fires.
			SMessageFileProxyConnectAck sc = new SMessageFileProxyConnectAck();
			bb = sc.getByte();
			is.readFully(bb);
			startTime = System.currentTimeMillis();
			sc.convertByte(bb);
			logger.info("SMessageFileProxyConnectAck:" + sc);
					
			switch ((int)sc.mState)
			{
			case 0: // 发送成功, 根据命令传数据
			case 4:
					if(mCmd != 111)
					{
						DataInputStream fis = new DataInputStream(new BufferedInputStream(new FileInputStream(ft.filePath)));
						// The server reports the starting offset as low and high halves, which are
						// joined into rate before streaming.
						rate = sc.mFileSizeLow | (sc.mFileSizeHigh << 32);
						startTime = System.currentTimeMillis();
						// On a false result the final ack is never read and the transfer stays
						// with the manager.
						boolean result = sendSocketData(fis);
						if(!result)
						{	
							break;
						}
						
						// A second ack after the data confirms that the server stored the whole
						// file.
						SMessageAck sack = new SMessageAck();
						bb = sack.getByte();
						is.readFully(bb);
						sack.convertBytes(bb);
						// Only a positive ack counts as success. For a sent chat (chatType 1) a request is
						// also sent to the receivers.
						if(sack.mAck > 0)
						{
							ChatDB chatDB = new ChatDB();
							Chat bc = chatDB.findChatById(ft.baseChatId);
							if(bc.chatType == 1){
								new OffLineFileManager().sendRequest(recvIds, sm.mFileSizeLow, ft.name, sm.mId, ft);
							}
							FileTranslationDB fdb = new FileTranslationDB();
							SingleChatDb sdb = new SingleChatDb();
							fdb.beginTransaction();
							try {
								sdb.updateSuccessChat(ft.chatId);
								ft.isDownloaded = true;
								fdb.updateFileTranslation(ft);
								sdb.setTransactionSuccessful();
							} catch (Exception e) {
								e.printStackTrace();
								// Rethrown so the outer catch puts the transfer to sleep instead
								// of treating it as sent.
								throw e;
							} finally{
								sdb.endTransaction();
							}
							
							// The transfer leaves the manager queue before the view is told to
							// redraw the entry.
							OffLineFileManage.getOffLineFileManageInstance().remove(this);
							AttachRecvManage.getAttachInstance().noticeUpdateFileView(ft);
							AndroidUtil.printMessage("send file success");
						}
					}
					break;
			case 1:
					break;
			case 2: // 文件超过服务器允许的大小
					{
						// The size in this reply is the server's limit, shown to the user together
						// with the toast text.
						long fileSize = sc.mFileSizeLow | (sc.mFileSizeHigh << 32);
						String str = GlobalData.globalContext.getResources().getString(R.string.file_cannot_bigger);
						((CrashApplication)GlobalData.globalContext).sendShowToastMessage(str + DataUtil.getShowFileSizeString(fileSize));
						OffLineFileManage.getOffLineFileManageInstance().remove(this);
						AttachRecvManage.getAttachInstance().noticeUpdateFileView(ft);
					}
					break;
			case 3: // 从头重新发送
					{
						rate = 0;
						// Restarts from offset 0 over a new connection, after closing this one; each
						// further state 3 reply recurses again.
						socket.close();
						sendFile();
					}
					break;
			case 5:
					break;
			case 10: // 发送失败
					{
						// Only a toast is shown; the transfer is neither removed nor put to sleep.
						String s = GlobalData.globalContext.getResources().getString(R.string.chat_file_send_failure);
						((CrashApplication)GlobalData.globalContext).sendShowToastMessage(s);
					}
					break;
			}				
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// Any I/O failure, timeouts included, keeps the transfer in the manager by putting it
			// to sleep rather than removing it.
			logger.info(AndroidUtil.dumpThrowable(e));
			// 改变状态
			OffLineFileManage.getOffLineFileManageInstance().sleep(this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			logger.info(AndroidUtil.dumpThrowable(e));

			// 改变状态
			OffLineFileManage.getOffLineFileManageInstance().sleep(this);
			AndroidUtil.dumpThrowable(e);
		}
		finally
		{
			try
			{
				// Runs on every exit, including the early return; the isClosed check skips a
				// socket already closed by the state 3 restart.
				if(socket != null && !socket.isClosed())
				{
					socket.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
				AndroidUtil.dumpThrowable(e);
			}
		}
	}
	
	/**
	 * Only closing the output file can throw out of this method; socket and protocol failures are
	 * caught and end in a sleep.
	 */
	public void recvFile() throws IOException
	{
		DataOutputStream fos = null;
		try
		{
			socket = new Socket(ServersInfo.offlinefileServer, ServersInfo.offlinefileServer_port);
			if(socket != null)
			{
				socket.setSoTimeout(10000);
				is = new DataInputStream(socket.getInputStream());
				os = socket.getOutputStream();
			}
			sm.initRec(senderId, ft);
			// The resume offset is sent in two halves, the high half being rate shifted right 32
			// bits, so rate 6442450944 gives a high half of 1.
			sm.mStartFileSizeLow = rate;
			sm.mStartFileSizeHigh = rate >> 32;

			byte[] bb = sm.getByte();
			os.write(bb);
			os.flush();
			 
			SMessageAck sack = new SMessageAck();
			bb = sack.getByte();
			is.readFully(bb);
			sack.convertBytes(bb);
			// Ack 0 means the server will stream the data from the requested offset.
			switch ((int)(sack.mAck))
			{
			case 0:
			{
					long sdcardSize = FileUtil.getExternalStorageRealSize();
					AndroidUtil.printMessage("sdcard size:" + sdcardSize);
				  	// Only the bytes still missing must fit, so a 100 MB file with 40 MB already
				  	// received needs 60 MB free.
				  	if(ft.size - rate > sdcardSize)
				  	{
				  		((CrashApplication)GlobalData.globalContext).sendShowToastMessage(GlobalData.globalContext.getString(R.string.sdcard_is_full));
				  		OffLineFileManage.getOffLineFileManageInstance().remove(this);
				  		AttachRecvManage.getAttachInstance().noticeUpdateFileView(ft);
				  		break;
				  	}
				  	// 创建接收文件的输出流
				  	if(ft.name != null)
				  	{
				  		// The name is cut to its last path part, and empty, "." or ".." names are
				  		// rejected, so the draft stays inside the file directory.
				  		ft.name = new File(ft.name).getName();
				  		if(ft.name.length() == 0 || ".".equals(ft.name) || "..".equals(ft.name))
				  		{
				  			throw new IOException("invalid file name: " + ft.name);
				  		}
				  	}
				  	// A fresh download gets its name from FileUtil.getFileName, while a resumed
				  	// one keeps its name so new bytes go to the same draft.
				  	if(rate == 0)
				  	{
				  		ft.name = FileUtil.getFileName(ft.name, ft.getFileDir());
				  	}
				  	String savePath = ft.getFileDir() + File.separator + ft.name;
				  	ft.isDownloaded = false;
					// The draft path is stored with isDownloaded false before any data arrives, so
					// an interrupted transfer can resume later.
					ft.filePath = savePath;//draft file path
					FileTranslationDB fdb = new FileTranslationDB();
				  	fdb.updateFileTranslation(ft);
				  	// The stream opens in append mode, so resumed data follows the bytes already
				  	// on disk.
				  	fos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(savePath,true)));
					startTime = System.currentTimeMillis();
					// The copy runs up to ft.size; false leaves isDownloaded false and the
					// transfer queued, so a later call can resume.
					boolean result = super.writeSocketData(fos,ft.size);
					if(result)
					{
						ft.isDownloaded = true;
						fdb.updateFileTranslation(ft);
						OffLineFileManage.getOffLineFileManageInstance().remove(this);
						AttachRecvManage.getAttachInstance().noticeUpdateFileView(ft);
					}else{
						Log.e("AbsFileMsg", "暂时下载..."+this.toString());
					}
					AndroidUtil.printMessage("receive file success");
					break;
			}
			case 1:
			{
				break;
			}
			case 2: // 文件已不在服务器上
			{
					// The file is marked as no longer on the server, so the record is kept but its
					// view is updated.
					FileTranslationDB fdb = new FileTranslationDB();
					ft.isOnServer = false;
					fdb.updateFileTranslation(ft);
					AttachRecvManage.getAttachInstance().noticeUpdateFileView(ft);
					break;
			}
			case 3: // 从头重新接收
			{
					// With rate at 0 the recursive call sends a fresh request over a new socket
					// and picks a new file name.
					rate = 0;
					socket.close();
					recvFile();
					break;
			}
			}
			
		}
		catch (IOException e)
		{
			e.printStackTrace();
			logger.info(AndroidUtil.dumpThrowable(e));
			// 改变状态
			OffLineFileManage.getOffLineFileManageInstance().sleep(this);
		}
		catch (Exception e)
		{
			logger.info(AndroidUtil.dumpThrowable(e));
			e.printStackTrace();
			OffLineFileManage.getOffLineFileManageInstance().sleep(this);
		}
		finally
		{
			try {
				if(socket != null && !socket.isClosed())
				{
					socket.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The output file is closed after the socket, and an IOException from this close
			// leaves the method.
			if(fos != null)
			{
				fos.close();
			}
		}
	}
}
