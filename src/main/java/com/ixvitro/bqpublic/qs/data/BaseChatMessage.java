/*
 * Holds one chat message, built either from a received message, whose fields are copied as given,
 * or for sending, where the receiver count, send time and optional file are derived.
 * getRecordContent makes the placeholder text that stands in for a file in the content. The
 * remaining methods read and write the fields with no checks.
 */
package com.ixvitro.bqpublic.qs.data;

import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.entity.FileTranslation;
import com.ixvitro.bqpublic.manager.chat.ChatMessageManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天消息
 */
public class BaseChatMessage{

   /**
    * 消息ID
    */
   private long mid;

   /**
    * 消息类型
    */
   private int msgType;
   /**
    * 聊天模式
    */
   private int chatType;

   /**
    * 接收者ID集合, 格式：id,id,id,id
    */
   private String recvIds = "";
   
   /**
    * 内容
    */
   private String content;
   
   /**
    * Empty unless the receiving constructor or the setter sets it.
    */
   private String syschatTheme = "";

   /**
    * 图文列表
    */
   private List<FileTranslation> fileTrans = new ArrayList<FileTranslation>();

   /**
    * 总接收人数
    */
   private int recvCount;
   
   /**
    * 接收还是发送
    */
   private long rev_sid;
   /**
    * Both sids are 0 for a message built for sending.
    */
   private long send_sid;
   
   /**
    * 消息创建时间
    */
   private long sendTime;
   
   /**
    * For a sent message, GlobalData.mFrom at construction time.
    */
   private long sendPersonId;

   /**
    * 是否发送完成标志
    */
   private boolean sendflag=true;
   
   /**
    * autoReply, createId and chatId keep their defaults on a sent message until a setter changes
    * them.
    */
   private boolean autoReply = false;
   
   /**
    * 创建此消息的用户id,用于区别客户机数据库之间关联
    */
   private long createId;
   
   /**
    * 是否系统提示文本
    */
   private boolean isTipText;
   
   /**
    * Starts true; neither constructor changes it, only the setter.
    */
   private boolean isRead = true;
   
   private boolean isPCSend;
   
   private boolean isOffline;

   /**
    * 聊天消息id
    */
   private long chatId;
   
   
   /**
    * 按文件类型生成文件占位内容（1图片，2音频，4文件，其他按图片）
    * @return
    */
   public static String getRecordContent(long fileid, int fileType) {
	   // The tag is chosen by fileType, and any type other than 2 or 4 gets the picture tag. With
	   // fileid 42 and type 4 the result is [\INSFILEID:42]; with type 3 it is [\INSPICID:42]. The
	   // doubled backslash in the literals yields one backslash.
	   String content = "";
	   switch (fileType) {
	   case 1:
		   content = "[\\INSPICID:" + fileid + "]";
		   break;
	   case 2:
		   content = "[\\INSAUDIOID:" + fileid + "]";
		   break;
	   case 4:
		   content = "[\\INSFILEID:" + fileid + "]";
		   break;
	   default:
		   content = "[\\INSPICID:" + fileid + "]";
	   }
	   return content;
   }
   
   /**
    * 接收消息构造函数
    * @param chatType
    * @param msgType
    * @param sendPersonId
    * @param recvIds
    * @param recvCount
    * @param content
    * @param revTime
    * @param chatId
    */
   public BaseChatMessage(int chatType, int msgType, int sendPersonId, String recvIds, int recvCount, String content, 
		   				   List<FileTranslation> fileTrans, long revTime, boolean autoReply, int createId, int chatId, 
		   				   String syschatTheme, long rev_sid, long send_sid){
	   // Fields are copied as given; recvCount is not checked against recvIds, and int ids widen
	   // to long.
	   this.sendPersonId = sendPersonId;
	   this.msgType = msgType;
	   this.chatType = chatType;
	   this.recvIds = recvIds;
	   this.content = content;
	   // The list itself is kept, replacing the default empty list, so null input leaves fileTrans
	   // null.
	   this.fileTrans = fileTrans;
	   this.recvCount = recvCount;
	   this.sendTime = revTime;
	   this.autoReply = autoReply;
	   this.createId = createId;
	   this.chatId = chatId;
	   this.syschatTheme = syschatTheme;
	   this.rev_sid = rev_sid;
	   this.send_sid = send_sid;
   }
   
   
   /**
    * 发送消息构造函数
    * @param chatType
    * @param msgType
    * @param recvIds
    * @param content
    * @param name
    * @param filepath
    * @param fileTranType
    */
   public BaseChatMessage(int chatType, int msgType, String recvIds, String content, String name,String filepath, int fileTranType) throws IOException{
	   this.chatType = chatType;
	   this.msgType = msgType;
	   this.recvIds = recvIds;
	   this.content = content;
	   this.sendPersonId = GlobalData.mFrom;
		
	   // recvCount is the number of comma-separated ids: 7 gives 1, 1,2,3 gives 3.
	   String[] recvArray = recvIds.split(",");
	   this.recvCount = recvArray.length;
		
	   this.rev_sid=0;//发送
	   this.send_sid=0;
	   // The creation time is the local clock shifted by ChatMessageManager.timeInterval.
	   this.sendTime = System.currentTimeMillis()+ChatMessageManager.timeInterval;
	   
	   // A file is attached only when a non-empty path is given.
	   if (filepath!=null&&filepath.length()>0) {
		   FileTranslation fileTran = new FileTranslation();
		   // chatId starts at 0 on the file; it is not linked to the message's chatId here.
		   fileTran.chatId=0;
		   fileTran.filePath=filepath;
		   File file = new File(filepath);
		   fileTran.name=name;
		   // The name must read prefix_<number>_..., as in voice_42_rec.amr, giving 42; only the
		   // second field is parsed, so later underscores do no harm, but a name without a numeric
		   // second field throws.
		   fileTran.fileid=Long.valueOf(fileTran.name.split("_")[1]);
		   // File.length gives 0 for a missing file.
		   fileTran.size=file.length();
		   fileTran.type=fileTranType+"";
		   this.fileTrans.add(fileTran);
	   }
	   
   }

	public long getCreateId() {
		return createId;
	}

	public void setCreateId(long createId) {
		this.createId = createId;
	}

	
	public long getChatId() {
		return chatId;
	}

	public void setChatId(long chatId) {
		this.chatId = chatId;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getChatType() {
		return chatType;
	}

	public void setChatType(int chatType) {
		this.chatType = chatType;
	}

	public String getRecvIds() {
		return recvIds;
	}

	public void setRecvIds(String recvIds) {
		this.recvIds = recvIds;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSyschatTheme() {
		return syschatTheme;
	}

	public void setSyschatTheme(String syschatTheme) {
		this.syschatTheme = syschatTheme;
	}

	public List<FileTranslation> getFileTrans() {
		return fileTrans;
	}

	public void setFileTrans(List<FileTranslation> fileTrans) {
		this.fileTrans = fileTrans;
	}

	public int getRecvCount() {
		return recvCount;
	}

	public void setRecvCount(int recvCount) {
		this.recvCount = recvCount;
	}

	public long getMid() {
		return mid;
	}

	public void setMid(long mid) {
		this.mid = mid;
	}

	public long getRevSid() {
		return rev_sid;
	}

	public void setRevSid(long sid) {
		this.rev_sid = sid;
	}
	
	public long getSendSid() {
		return send_sid;
	}

	public void setSendSid(long sid) {
		this.send_sid = sid;
	}
	
	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public long getSendPersonId() {
		return sendPersonId;
	}

	public void setSendPersonId(long sendPersonId) {
		this.sendPersonId = sendPersonId;
	}

	public boolean isSendflag() {
		return sendflag;
	}

	public void setSendflag(boolean sendflag) {
		this.sendflag = sendflag;
	}
	
	
	public boolean isAutoReply() {
		return autoReply;
	}

	public void setAutoReply(boolean autoReply) {
		this.autoReply = autoReply;
	}

	public void setTipText(boolean isTipText) {
		this.isTipText = isTipText;
	}

	/**
	 * 是否是系统提示文本
	 * @return
	 */
	public boolean isTipText() {
		return isTipText;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}
	
	public boolean isPCSend()
	{
		return isPCSend;
		
	}

	public void setPCSend(boolean isPCSend)
	{
		this.isPCSend = isPCSend;
	
	}

	public boolean isOffline()
	{
		return isOffline;
	}
	public void setOffline(boolean isOffline)
	{
		 this.isOffline=isOffline;
	}
	@Override
	public String toString() {
		return "BaseChatMessage [msgType=" + msgType + ", recvIds=" + recvIds + ", content=" + content + ", syschatTheme=" + syschatTheme + ", sendPersonId="
				+ sendPersonId + ", fileTrans=" + fileTrans + ", recvCount=" + recvCount + ", mid=" + mid + ", rev_sid="+ rev_sid +
				", send_sid="+ send_sid + ", sendTime=" + sendTime + ", sendflag=" + sendflag + ", autoReply="
				+ autoReply + ", createId=" + createId + ", isTipText=" + isTipText + ", isRead=" + isRead + ", isPCSend="
				+ isPCSend  + ", isOffline=" + isOffline + ", chatId=" + chatId + "]";
	}
   
}
