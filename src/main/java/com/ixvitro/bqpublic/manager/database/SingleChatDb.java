/*
 * Stores one-to-one chat messages in the SQLite table "singlechat" and reads them back as
 * SingleChat objects, on top of the shared database handle sdb from AbstractDB. Every row read
 * goes through cursorToItem, and every full write goes through itemToContentValues, so the column
 * names defined here must agree with both and with getCreateSQL. Several readers also attach a
 * FileTranslation by asking FileTranslationDB for the record keyed by the message's _id, and
 * insertSingleChat writes both records in one transaction. Paged readers return messages
 * oldest-first.
 */
package com.ixvitro.bqpublic.manager.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.entity.SingleChat;
import com.ixvitro.bqpublic.manager.chat.ReadStateItemData;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.ixvitro.bqpublic.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class SingleChatDb extends AbstractDB<SingleChat> {

  protected static String TABLE_NAME = "singlechat";

  protected static String ID = "_id";
  protected static String CHATID = "chatId";
  protected static String REV_SID = "rev_sid";
  protected static String SEND_SID = "send_sid";
  protected static String STYLE = "style";
  protected static String CONTENT = "content";
  protected static String LOGTIME = "logTime";
  protected static String STATE = "state";
  protected static String CHAT_TYPE = "chattype";
  protected static String SENDER = "sender";
  protected static String IS_TIP_MSG = "is_tip_msg";

  /**
   * Holds every column of the table, but in a different order from getCreateSQL, so it is not a
   * positional row layout.
   */
  public static String[] ALL_COLUMNS = new String[] { ID, CHATID, REV_SID,
      SEND_SID, STYLE, CONTENT, LOGTIME, STATE, CHAT_TYPE, SENDER
    ,IS_TIP_MSG};

  public List<SingleChat> getSingleChatList(){
    return getAllItem();
  }

  /**
   * 根据id查找SingleChat
   * @param id
   * @return
   */
  public SingleChat findSingleChatById(long id){
    // The id is passed as a string and the first match is taken; FileTranslation is not attached
    // here, unlike findSingleChatDataById.
    List<SingleChat> result = getItemsByField(ID, "" + id);
    return result.size() > 0 ? result.get(0) : null;
  }

  /**
   * 根据ID查出SingleChat，包括FileTranslation
   * @param id
   * @return
   */
  public SingleChat findSingleChatDataById(long id){
    Cursor cursor = sdb.rawQuery("select * from " + TABLE_NAME
                                     + " where " + ID + "=?",
        new String[]{"" + id});
    SingleChat sc = null;
    FileTranslationDB fdb = new FileTranslationDB();
    if(cursor != null && cursor.moveToFirst()){
      sc = cursorToItem(cursor);
      // FileTranslation rows are keyed by this message's _id, not by its base chat id.
      sc.fileTrans = fdb.findFileTranslationByChatId(sc.id);
    }
    cursor.close();
    return sc;
  }

  /**
   * 查出同一秒内的消息个数
   * @param time ms
   */
  public int getSingleChatTimeCount(long time){
    // Matching relies on SQLite integer division of logTime; for example, time 5000123 gives
    // second 5000, and rows with logTime 5000000 to 5000999 are counted.
    long second = time/1000;
    Cursor cursor = sdb.rawQuery("select count(" + LOGTIME + ") from " + TABLE_NAME
        + " where " + LOGTIME + "/1000=" + second, null);
    int count  = 0;
    if(cursor != null && cursor.moveToFirst()){
      count = cursor.getInt(0);
    }
    cursor.close();
    AndroidUtil.printMessage("getSingleChatTimeCount:" + count);
    return count;
  }

  /**
   * 根据接收记录ID查找SingleChat
   * @param recvSid
   * @return
   */
  public SingleChat findSingleChatByRecvSid(long recvSid){
    List<SingleChat> result = getItemsByField(REV_SID, "" + recvSid);
    return result.size() > 0 ? result.get(0) : null;
  }

  /**
   * 根据发送记录ID查找SingleChat
   * @param sendSid
   * @return
   */
  public SingleChat findSingleChatBySendSid(long sendSid){
    List<SingleChat> result = getItemsByField(SEND_SID, "" + sendSid);
    return result.size() > 0 ? result.get(0) : null;
  }

  /**
   * 根据chatId查找SingleChat
   * 此数据中包含FileTranslation
   * @param chatId
   * @return
   */
  public SingleChat findSingleChatByChatId(long chatId){
    // Despite the name, this matches the chatId column, which holds the base chat id, and returns
    // only the first row.
    Cursor cursor = sdb.rawQuery("select * from " + TABLE_NAME
                         + " where " + CHATID + "=?",new String[]{""+chatId});
    SingleChat sc = null;
    FileTranslationDB fdb = new FileTranslationDB();
    if(cursor != null && cursor.moveToFirst()){
      sc = cursorToItem(cursor);
      sc.fileTrans = fdb.findFileTranslationByChatId(sc.id);
    }
    cursor.close();
    return sc;
  }

  /**
   * 根据会话ID读取对应的多条SingleChat
   * @param basechatId
   * @param currentCount
   * @param count
   * @return
   */
  public List<SingleChat> loadSingleChatByBasechat(long basechatId, int currentCount, int count){
    FileTranslationDB fdb = new FileTranslationDB();
    List<SingleChat> chatList = new ArrayList<SingleChat>();
    // The query selects the newest rows first, skipping currentCount of them, with _id breaking
    // ties in logTime. For example, with 100 messages, currentCount 0 and count 20, it picks the
    // 20 newest.
    Cursor cursor = sdb.rawQuery("select * from " + TABLE_NAME +" where " + CHATID + "=? "
                                     + " order by " + LOGTIME + " desc," + ID
                                     + " desc limit "+ currentCount +"," + count,
        new String[]{"" + basechatId});

    // Walking from the last row back to the first reverses the page, so the list comes out
    // oldest-first. On an empty cursor isBeforeFirst is already true, so the loop does not run and
    // the list is empty.
    cursor.moveToLast();
    while(!cursor.isBeforeFirst()){
      SingleChat sc = cursorToItem(cursor);
      chatList.add(sc);
      // Moving the cursor here is harmless, because sc is already fully read from the current row.
      cursor.moveToPrevious();
      sc.fileTrans = fdb.findFileTranslationByChatId(sc.id);
      // When the row is marked as a non-zero chat type but has no FileTranslation, the row is
      // rewritten in the database as well as in memory, so later loads see type 0.
      if(sc.fileTrans == null && sc.chatType != 0){
        //没有对应的FileTranslation时，恢复为普通消息类型
        sc.chatType = 0;
        updateSingleChatById(sc);
      }
    }
    cursor.close();
    return chatList;
  }

  /**
   * 加载更多singlechat的接收ID列表
   * @param basechatId
   * @param time
   * @param count
   * @return
   */
  public List<Long> findMoreSingleChatRecvSidByBasechat(long basechatId, long time, int count) {
    List<Long> recvSidList = new ArrayList<Long>();
    // Returns only rev_sid values, for rows strictly older than time, newest-first, and not
    // reversed, unlike the SingleChat loaders.
    Cursor cursor = sdb.rawQuery("select " + REV_SID + " from " + TABLE_NAME +" where "
                                     + CHATID + "=? and " +  LOGTIME
                                     + "<? order by " + LOGTIME + " desc," + ID + " desc limit ?",
        new String[]{"" + basechatId, "" + time, "" + count});
    while(cursor.moveToNext()){
      recvSidList.add(cursor.getLong(0));
    }
    cursor.close();
    return recvSidList;
  }

  public List<SingleChat> findMoreSingleChatByBasechat(long basechatId, long time, int count){
    FileTranslationDB fdb = new FileTranslationDB();
    List<SingleChat> chatList = new ArrayList<SingleChat>();
    // Unlike findMoreSingleChatRecvSidByBasechat, this has no _id tiebreak, so rows sharing a
    // logTime may come back in either order. The reverse walk below again yields oldest-first.
    Cursor cursor = sdb.rawQuery("select * from " + TABLE_NAME +" where "
                                     + CHATID + "=? and " + LOGTIME + "<? order by " + LOGTIME
                                     + " desc limit ?",
        new String[]{"" + basechatId, "" + time, "" + count});
    cursor.moveToLast();
    while(!cursor.isBeforeFirst()){
      SingleChat sc = cursorToItem(cursor);
      chatList.add(sc);
      cursor.moveToPrevious();
      sc.fileTrans = fdb.findFileTranslationByChatId(sc.id);
    }
    cursor.close();
    return chatList;
  }

  /**
   * 获取会话记录数量
   * @param basechatId
   * @return
   */
  public int getSingleChatNumByBasechat(long basechatId){
    int chatNum = 0;
    Cursor cursor = sdb.rawQuery("select count(*) from " + TABLE_NAME +" where "
                                     + CHATID + "=?",
        new String[]{"" + basechatId});
    // count(*) always yields one row, so the loop reads it once; 0 remains if there are no
    // matches.
    while(cursor.moveToNext()){
      chatNum = cursor.getInt(0);
    }
    cursor.close();
    return chatNum;
  }

  /**
   * 获取搜索的聊天记录数量
   * @param basechatId
   * @param key
   * @return
   */
  public int getSingleChatNumByIdAndKey(long basechatId, String key) {
    int chatNum = 0;
    // Only rows with chat type 0 that are not tip messages are counted, which keeps the count
    // equal to what findSingleChatByIdAndKey can page through. With escape '/', any %, _ or / in
    // key acts as a wildcard or escape unless it is preceded by /.
    Cursor cursor = sdb.rawQuery("select count(*) from " + TABLE_NAME
        + " where " + CHATID + " = " + basechatId + " and " + CHAT_TYPE + " = 0 and " + IS_TIP_MSG + " = 0 and (" + CONTENT.toLowerCase()
        + " like ? escape '/' )", new String[]{"%" + key.toLowerCase() + "%"});
    while(cursor.moveToNext()){
      chatNum = cursor.getInt(0);
    }
    cursor.close();
    return chatNum;
  }

  /**
   * 获取指定消息在会话中的序号
   * @param basechatId
   * @return
   */
  public int getCurrNumByIdAndKey(long basechatId, int id) {
    int currNum = 0;
    // Returns the 1-based position of the message with this _id in the same logTime/_id ascending
    // order as findSingleChatByBasechat. For example, if it is third, the result is 3, and passing
    // 2 as passNum there starts the page at it. If the id is absent, the result is the chat's
    // total row count; for an empty chat it is 0.
    Cursor cursor = sdb.rawQuery("select * from " + TABLE_NAME +" where "
            + CHATID + "=? " + " order by " + LOGTIME + "," + ID ,
        new String[]{"" + basechatId});
    while(cursor.moveToNext()){
      currNum ++;
      if(cursor.getInt(cursor.getColumnIndex(ID)) == id){
        break;
      }
    }
    cursor.close();
    return currNum;
  }

  /**
   *
   * @param basechatId
   * @param num
   * @return
   */
  public List<SingleChat> findSingleChatByBasechat(long basechatId, int passNum
      , int num) {
    List<SingleChat> chatList = new ArrayList<SingleChat>();
    // passNum is the number of rows skipped and num is the page size, in oldest-first order, with
    // FileTranslation attached to each row.
    Cursor cursor = sdb.rawQuery("select * from " + TABLE_NAME +" where "
                                     + CHATID + "=? " + " order by " + LOGTIME + "," + ID + " limit ?,?",
        new String[]{"" + basechatId, ""+passNum, "" + num});
    FileTranslationDB fdb = new FileTranslationDB();
    while(cursor.moveToNext()){
      SingleChat sc = cursorToItem(cursor);
      sc.fileTrans = fdb.findFileTranslationByChatId(sc.id);
      chatList.add(sc);
    }
    cursor.close();
    return chatList;
  }

  /**
   * @param basechatId
   * @param num
   * @return
   * 搜索聊天
   */
  public List<SingleChat> findSingleChatByIdAndKey(long basechatId, int passNum
      , int num, String key) {
    List<SingleChat> chatList = new ArrayList<SingleChat>();
    // The filter is the same as in getSingleChatNumByIdAndKey, but results are paged by _id rather
    // than by logTime, and no FileTranslation is attached.
    Cursor cursor = sdb.rawQuery("select * from " + TABLE_NAME
        + " where " + CHATID + "=? and " + CHAT_TYPE + " = 0 and "
        + IS_TIP_MSG + " = 0 and (" + CONTENT.toLowerCase()
        + " like ? escape '/' ) order by " + ID + " limit ?,?",
        new String[]{"" + basechatId, "%" + key.toLowerCase() + "%", ""+passNum, "" + num});
    while(cursor.moveToNext()){
      SingleChat sc = cursorToItem(cursor);
      chatList.add(sc);
    }
    cursor.close();
    return chatList;
  }

  /**
   * 检测发送ID是否存在
   * @param sendSid
   * @return
   */
  public boolean isSendSidExist(long sendSid){
    Cursor cursor = sdb.rawQuery("select " + SEND_SID + " from " + TABLE_NAME
        + " where " + SEND_SID + "=?",new String[]{""+sendSid});
    // Only the row count matters, so just the one column is selected.
    boolean exist = cursor.getCount() > 0;
    cursor.close();
    return exist;
  }

  /**
   * 检测接收ID是否存在
   * @param recvSid
   * @return
   */
  public boolean isRecvSidExist(long recvSid){
    Cursor cursor = sdb.rawQuery("select " + REV_SID + " from " + TABLE_NAME
        + " where " + REV_SID + "=?",new String[]{""+recvSid});
    boolean exist = cursor.getCount() > 0;
    cursor.close();
    return exist;
  }

  /**
   * 根据发送ID查找对应会话ID
   * @param sid
   * @return
   */
  public long getSingleChatIdBySendSid(long sid){
    Cursor cursor = sdb.rawQuery("select * from " + TABLE_NAME +" where " + SEND_SID + "=?",
        new String[]{"" + sid});
    SingleChat sc = null;
    if(cursor != null && cursor.moveToFirst()){
      sc = cursorToItem(cursor);
    }
    cursor.close();
    // The result is the message's base chat id, or -1 when no row has this send_sid, which lets
    // batch callers drop misses.
    return sc == null ? -1 : sc.baseChatId;
  }



  /**
   * 获取某一会话中收到消息的最大ID
   * @param id
   * @return
   */
  public long getMaxRevSidById(long id){
    long sid = 0;
    // Rows whose sender equals GlobalData.mFrom are excluded, and the value is concatenated
    // straight into the SQL. max() over no rows gives NULL, which getLong reads as 0.
    Cursor cursor = sdb.rawQuery("select max(" + REV_SID + ") from " + TABLE_NAME
                                     + " where " + CHATID + "= ?  and " + SENDER + " != "+ GlobalData.mFrom,
        new String[]{""+id});
    if(cursor != null && cursor.moveToFirst()){
      sid = cursor.getLong(0);
    }
    cursor.close();
    return sid;
  }

  /**
   * 获取某一会话中的发送消息最大的ID
   * @param id
   * @return
   */
  public long getMaxSendSidById(long id){
    long sid = 0;
    // Unlike getMaxRevSidById, this has no sender filter, so every row in the chat counts.
    Cursor cursor = sdb.rawQuery("select max(" + SEND_SID + ") from " + TABLE_NAME
                                     + " where " + CHATID + "= ?"
        ,new String[]{""+id});
    if(cursor != null && cursor.moveToFirst()){
      sid = cursor.getLong(0);
    }
    cursor.close();
    return sid;
  }

  /**
   * 获得所有消息中最大的接收sid
   * @return
   */
  public long getMaxRevSid(){
    long sid = 0;
    Cursor cursor = sdb.rawQuery("select max(" + REV_SID + ") from " + TABLE_NAME
        , null);
    if(cursor.moveToFirst()){
      sid = cursor.getLong(0);
    }
    cursor.close();
    return sid;
  }

  public long getSpecialMinRecvSid(long maxSid) {
    long sid = 0;
    // Finds the smallest rev_sid above maxSid across all chats; when there is none, the NULL
    // result reads as 0.
    Cursor cursor = sdb.rawQuery("select min(" + REV_SID + ") from " + TABLE_NAME
                                     + " where " + REV_SID + ">" + maxSid
        , null);
    if(cursor.moveToFirst()){
      sid = cursor.getLong(0);
    }
    cursor.close();
    return sid;

  }

  /**
   * 获得某一聊天记录中收到消息的最大id
   * @return
   */
  public long getMaxBaseChatRevSid(long bcId) {
    long sid = 0;
    // This is the same query as getMaxRevSidById, with bcId concatenated instead of bound.
    Cursor cursor = sdb.rawQuery("select max(" + REV_SID + ") from " + TABLE_NAME
                                     + " where " + CHATID + " = " + bcId + " and " + SENDER + " != "+ GlobalData.mFrom, null);

    if(cursor != null && cursor.moveToFirst()) {
      sid = cursor.getLong(0);
    }
    cursor.close();
    return sid;
  }

  /**
   * 获取所有聊天对话中的最大发送ID
   * @return
   */
  public long getMaxSendSid() {
    long sid = 0;
    Cursor cursor = sdb.rawQuery("select max(" + SEND_SID + ") from " + TABLE_NAME, null);

    if(cursor != null && cursor.moveToFirst()) {
      sid = cursor.getLong(0);
    }
    cursor.close();
    return sid;
  }

  /**
   * 根据发送id批量获取baseChatId
   * @param sids
   * @return
   */
  public List<Long> getBaseChatIdsBySendSids(List<Long> sids) {
    List<Long> result = new ArrayList<Long>();
    // Runs one query per sid. Misses (-1) are skipped, duplicates are kept, and the output can be
    // shorter than the input.
    for (long sid : sids) {
      long temp = getSingleChatIdBySendSid(sid);
      if(temp >= 0){
        result.add(temp);
      }
    }
    return result;
  }

  /**
   * 根据接收Sids批量查询到SingleChatId
   * @param items
   * @return
   */
  public List<Long> getSingleChatIdsByRevSids(List<ReadStateItemData> items) {
    List<Long> result = new ArrayList<Long>();
    long temp;
    for (ReadStateItemData item : items) {
      // Here the result is the message's own _id, not its base chat id as in
      // getSingleChatIdBySendSid.
      temp = getSingleChatIdByRevSid(item.sid);
      if(temp >= 0){
        result.add(temp);
      }
    }
    return result;
  }

  /**
   * 根据接收ID找到SingleChatId
   * @param sid
   * @return
   */
  public long getSingleChatIdByRevSid(long sid) {
    Cursor cursor = sdb.rawQuery("select * from " + TABLE_NAME +" where "
                                     + REV_SID + "=?",
        new String[]{"" + sid});
    SingleChat sc = null;
    if(cursor != null && cursor.moveToFirst()){
      sc = cursorToItem(cursor);
    }
    cursor.close();
    return sc == null ? -1 : sc.id;
  }

  /**
   * 用于计算某一条消息后面有多少条未读消息
   * @param basechatId 会话ID
   * @param sid 接收id
   * @return
   */
  public int getUnReadCountByRevSidAndId(long basechatId,long sid) {
    int num = 0;
    // Counts rows in the chat with a rev_sid above sid that were not sent by GlobalData.mFrom. For
    // example, rev_sids 10, 11 and 12 with sid 10 give 2. The order by clause does not change a
    // count.
    Cursor cursor = sdb.rawQuery("select count(rev_sid) from " + TABLE_NAME +" where "
                    + REV_SID + ">? and "
                    + CHATID + " = " + basechatId + " and " + SENDER + " != "+ GlobalData.mFrom +  " order by " + REV_SID,
        new String[]{"" + sid});
    while(cursor.moveToNext()){
      num = cursor.getInt(0);
    }
    cursor.close();
    return num;
  }

  /**
   * 插入SingleChat
   * @param sbc
   * @return
   */
  public long insertSingleChat(SingleChat sbc) {
    // The same-second count, the insert and the FileTranslation insert all run in one transaction,
    // so the count and the new row stay consistent.
    AndroidUtil.printMessage("start save SingleChat..." + sbc);
    long id = 0;
    try{
      sdb.beginTransaction();
      // Adding the number of rows already in the same second gives each message a distinct
      // logTime. For example, logTime 5000123 with two rows already in second 5000 becomes
      // 5000125, so ordering by time keeps insertion order.
      int add = getSingleChatTimeCount(sbc.logTime);
      sbc.logTime += add;
      AndroidUtil.printMessage("logTime:" + sbc.logTime );
      ContentValues cv = itemToContentValues(sbc);
      id = sdb.insert(TABLE_NAME, null, cv);
      sbc.id = id;
      if(sbc.fileTrans != null){
        FileTranslationDB fdb = new FileTranslationDB();
        // The FileTranslation is linked by the new row's _id, which is the key all readers here
        // use to find it.
        sbc.fileTrans.chatId = id;
        sbc.fileTrans.baseChatId = sbc.baseChatId;
        fdb.insert(sbc.fileTrans);
      }
      sdb.setTransactionSuccessful();
    }catch (Exception e){
      e.printStackTrace();
      // both inserts are rolled back, so no row has this id
      id = 0;
      sbc.id = id;
    }finally {
      sdb.endTransaction();
    }

    return id;
  }

  /**
   * 根据id删除
   * @param id
   * @return
   */
  public int deleteSingleChatById(long id){
    // The row is read first to learn its _id for the FileTranslation delete; if the row is absent,
    // only the delete below runs, and it affects 0 rows.
    SingleChat sc = findSingleChatById(id);
    if(sc != null){
      FileTranslationDB fdb = new FileTranslationDB();
      fdb.deleteFileTranslationByChatId(sc.id);
    }
    return sdb.delete(TABLE_NAME, ID + "=?",
        new String[]{""+id});

  }

  /**
   * 删除所有的消息记录
   */
  public void deleteAllSingleChat(){
    sdb.execSQL("delete from " + TABLE_NAME);
    // After clearing messages, three basechat rows are added with chat type 11, 12 and 13 and
    // visible 1. The null id lets SQLite assign it, and the twelve values must match the column
    // order in getCreateBaseChatSQL.
    sdb.execSQL("insert into basechat values(null,'','',0,0,0,'',11,0,0,0,1);");
    sdb.execSQL("insert into basechat values(null,'','',0,0,0,'',12,0,0,0,1);");
    sdb.execSQL("insert into basechat values(null,'','',0,0,0,'',13,0,0,0,1);");
  }

  /**
   * 计算三十天之前的时间，不删除记录
   */
  public void deleteSCThirtyDaysBefore() {
    DateUtil.getThirtyDaysBefore();
  }

  /**
   * 删除某一会话的聊天
   * @param basechatId
   */
  public void deleteFriendSCWithoutVoip(long basechatId) {
    // Removes every message of the chat in one statement, without touching FileTranslation rows.
    sdb.execSQL("delete from " + TABLE_NAME + " where " + CHATID
                    + " = " + basechatId);
  }

  /**
   * 要删除的聊天记录的附件id
   * @return
   */
  public List<Long> getRelativeFileIDThirtyDaysBefore() {
    List<Long> idArray = new ArrayList<Long>();
    // The ids collected are singlechat _id values, which are the keys FileTranslation rows are
    // found by. Nothing is deleted here.
    long time = DateUtil.getThirtyDaysBefore();
    Cursor cursor = sdb.rawQuery("select * from " +
                    TABLE_NAME + " where " + LOGTIME + " < " + time, null);
    while(cursor.moveToNext()) {
      long id = cursor.getLong(cursor.getColumnIndex(ID));
      idArray.add(id);
    }
    cursor.close();
    return idArray;
  }
  /**
   * 根据会话id删除
   * @return
   */
  public int deleteSingleChatByBaseChatId( long basechatId){
    // Returns the number of rows removed; FileTranslation rows stay.
    return sdb.delete(TABLE_NAME, CHATID + "=?",
        new String[]{""+basechatId});
  }

  /**
   * 根据会话ids批量删除SingleChat，不会删除对应的FileTranslation
   * @param ids
   */
  public void deleteSingleChatByIds(List<Long> ids) {
    // Each entry is treated as a base chat id, not a message id, so each one clears a whole
    // conversation.
    for (long delId : ids) {
      deleteSingleChatByBaseChatId(delId);
    }
  }

  /**
   * 将聊天状态改为失败
   * @param id
   */
  public void updateFailureChat(long id){
    // State 0 reads back as false in cursorToItem, and any non-1 value does too.
    sdb.execSQL("update "+ TABLE_NAME + " set " + STATE + " = 0 where " + ID
        + "="+ id);
  }

  /**
   * 将chat的sid和time更新
   */
  public void setChatSidAndTime(long id, long sid, long update_time){
    // Unlike insertSingleChat, the new time is written as given, with no same-second adjustment.
    sdb.execSQL("update "+ TABLE_NAME + " set " + SEND_SID + " = "
                    + sid + ", " + LOGTIME + " = " +update_time + " where " + ID
                    + "="+ id);
  }

  /**
   * 将聊天状态改为成功
   * @param id
   */
  public void updateSuccessChat(long id){
    sdb.execSQL("update "+ TABLE_NAME + " set " + STATE + " = 1 where " + ID
        + "="+ id);
   }

  /**
   * 根据ID更新SingleChat
   * @param sc
   * @return
   */
  public int updateSingleChatById(SingleChat sc){
    ContentValues cv = itemToContentValues(sc);
    // Every column except _id is overwritten from sc, so fields left unset on sc overwrite stored
    // values. The return value is the number of rows changed.
    return sdb.update(TABLE_NAME, cv, ID + "=?", new String[]{""+sc.id});
  }

  public static String getCreateSQL(){
    // rev_sid and send_sid are declared as "long", which SQLite gives numeric affinity, so whole
    // numbers are still stored as integers.
    return "create table if not exists " + TABLE_NAME + "("
        + ID + " integer primary key,"
        + CHATID + " integer,"
        + CHAT_TYPE + " integer,"
        + CONTENT + " varchar,"
        + LOGTIME + " integer,"
        + STATE + " integer,"
        + SENDER + " integer,"
        + STYLE + " varchar, "
        + IS_TIP_MSG + " integer,"
        + REV_SID + " long,"
        + SEND_SID + " long"
        + ");";
  }

  /**
   * The table deleteAllSingleChat refills; its columns follow the values written there.
   */
  public static String getCreateBaseChatSQL(){
    return "create table if not exists basechat("
        + ID + " integer primary key,"
        + "name varchar,"
        + CONTENT + " varchar,"
        + "unread integer,"
        + LOGTIME + " integer,"
        + STATE + " integer,"
        + STYLE + " varchar,"
        + CHAT_TYPE + " integer,"
        + SENDER + " integer,"
        + REV_SID + " long,"
        + SEND_SID + " long,"
        + "visible integer"
        + ");";
  }

  public static String getDestroySQL(){
    return "drop table if exists " + TABLE_NAME + ";";
  }

  @Override
  public long addItem(SingleChat singleChat) {
    // A plain insert, without the logTime adjustment, transaction or FileTranslation write that
    // insertSingleChat performs. The assigned _id is written back to the object.
    long id = sdb.insert(getTableName(), null, this.itemToContentValues(singleChat));
    singleChat.id = id;
    return id;
  }

  @Override
  public SingleChat cursorToItem(Cursor cursor) {
    // Columns are found by name, so any select * works whatever the column order, but a query
    // lacking any of these columns cannot be mapped.
    SingleChat sc = new SingleChat();
    sc.baseChatId = cursor.getLong(cursor.getColumnIndex(CHATID));
    sc.content = cursor.getString(cursor.getColumnIndex(CONTENT));
    sc.id = cursor.getLong(cursor.getColumnIndex(ID));
    sc.rev_sid = cursor.getLong(cursor.getColumnIndex(REV_SID));
    sc.send_sid = cursor.getLong(cursor.getColumnIndex(SEND_SID));
    sc.logTime = cursor.getLong(cursor.getColumnIndex(LOGTIME));
    // Only the stored value 1 maps to true, for both state and isTipMsg.
    sc.state = cursor.getShort(cursor.getColumnIndex(STATE)) == 1;
    sc.style = cursor.getString(cursor.getColumnIndex(STYLE));
    sc.chatType = cursor.getShort(cursor.getColumnIndex(CHAT_TYPE));
    sc.sender = cursor.getLong(cursor.getColumnIndex(SENDER));
    sc.isTipMsg = cursor.getShort(cursor.getColumnIndex(IS_TIP_MSG)) == 1;
    return sc;
  }

  @Override
  public ContentValues itemToContentValues(SingleChat bc) {
    ContentValues cv = new ContentValues();
    // _id is left out, so inserts get a new SQLite id and updates never change the key.
    cv.put(CHATID, bc.baseChatId);
    cv.put(REV_SID, bc.rev_sid);
    cv.put(SEND_SID, bc.send_sid);
    cv.put(CONTENT, bc.content);
    cv.put(LOGTIME, bc.logTime);
    cv.put(STATE, bc.state?1:0);
    cv.put(STYLE, bc.style);
    cv.put(CHAT_TYPE, bc.chatType);
    cv.put(SENDER, bc.sender);
    // The boolean is bound by the database as 1 or 0, which cursorToItem reads back.
    cv.put(IS_TIP_MSG,bc.isTipMsg);
    return cv;
  }

  @Override
  public void removeItem(SingleChat singleChat){
    sdb.delete(getTableName(), ID + "=?", new String[]{""+singleChat.id});
  }

  @Override
  public void updateItem(SingleChat singleChat) {
    ContentValues cv = itemToContentValues(singleChat);
    sdb.update(getTableName(), cv, ID + "=?",
        new String[]{""+singleChat.id});
  }

  @Override
  public void updateItemField(Long id, String field, String value) {
    // The value is stored as a string in whatever column field names, for the row whose _id equals
    // id.
    ContentValues cv = new ContentValues();
    cv.put(field, value);
    super.updateItemByField(ID, id.toString(), cv);
  }

  @Override
  protected String getTableName() {
    return TABLE_NAME;
  }

}
