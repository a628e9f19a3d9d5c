/*
 * Stores the base row of each chat message (time, chatType, type) in the chat table and links it
 * by chat id to a payload kept by another table class. The type value picks the payload class: 0
 * TextMessageDB, 1 SinglePicMessageDB, 2 a list from MorePicMessageDB, 3 ImageMessageDB, 4
 * VoiceMessageDB, 5 VideoMessageDB, 6 SingleChatDb. addItem writes the base row first so that its
 * generated id can be stamped into the payload's chatId. The list readers walk their cursors from
 * back to front so results come out oldest first, then fetch each payload by that id.
 */
package com.ixvitro.bqpublic.manager.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.MorePicMessage;
import com.ixvitro.bqpublic.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class ChatDB extends AbstractDB<Chat> {
	protected static final String TABLE_NAME = "chat";
	protected static String ID = "id";
	protected static String TIME = "time";
	protected static String CHATTYPE = "chatType";
	protected static String TYPE = "type";
	public static String[] ALL_COLUMNS = { ID, TIME, CHATTYPE, TYPE };

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * 获取最近的聊天msg
	 * 
	 * @param count
	 * @return
	 */
	public List<Chat> getChatList(int count) {
		// The query takes the count newest rows, newest first, and the loop walks them from the
		// last row back, so the list holds those rows oldest first. With times 30, 20 and 10 and
		// count 2 it returns [20, 30]. On an empty table moveToLast leaves the cursor before the
		// first row, so the loop does not run.
		List<Chat> chats = new ArrayList<Chat>();

		String sql = "select * from " + TABLE_NAME + " order by " + TIME
				+ " desc," + ID + " desc limit " + count;
		Cursor c = sdb.rawQuery(sql, new String[] {});
		c.moveToLast();
		while (!c.isBeforeFirst()) {
			Chat chat = cursorToItem(c);
			chats.add(chat);
			c.moveToPrevious();
			// Only types 0 to 6 get a payload; a row of any other type is returned with just its
			// base fields.
			if (chat.type == 0) {
				TextMessageDB textMessageDB = new TextMessageDB();
				chat.textMessage = textMessageDB.findTextMessageByChatId(chat.id);
			} else if (chat.type == 1) {
				SinglePicMessageDB singlePicMessageDB = new SinglePicMessageDB();
				chat.singlePicMessage = singlePicMessageDB
						.findSinglePicMessageByChatId(chat.id);
			} else if (chat.type == 2) {
				MorePicMessageDB morePicMessageDB = new MorePicMessageDB();
				List<MorePicMessage> list = morePicMessageDB.findMorePicMessageByChatId(chat.id);
				// The lookup's List is cast to ArrayList to fit the field; a null result leaves
				// the field untouched.
				if(list!=null) chat.morePicMessages = (ArrayList<MorePicMessage>) list;
			}else if (chat.type == 3) {
				ImageMessageDB imageMessageDB = new ImageMessageDB();
				chat.imageMessage = imageMessageDB
						.findImageMessageByChatId(chat.id);
			}else if (chat.type == 4) {
				VoiceMessageDB voiceMessageDB = new VoiceMessageDB();
				chat.voiceMessage = voiceMessageDB
						.findVoiceMessageByChatId(chat.id);
			}else if (chat.type == 5) {
				VideoMessageDB videoMessageDB = new VideoMessageDB();
				chat.videoMessage = videoMessageDB
						.findVideoMessageByChatId(chat.id);
			}else if (chat.type == 6) {
				chat.singleChat = new SingleChatDb().findSingleChatByChatId(chat.id);
			}
		}
		
		c.close();
		return chats;
	}

	public List<Chat> loadPicChatByBasechat() {
		ImageMessageDB imageMsgDb = new ImageMessageDB();
		SingleChatDb singleChatDb = new SingleChatDb();
		List<Chat> chatList = new ArrayList<Chat>();
		String sql = "select * from " + TABLE_NAME + " where " + TYPE
				+ "=? OR " + TYPE + " =? order by " + TIME + " desc";
		// Only image rows (3) and single-chat rows (6) are read, newest first, and then walked
		// from the end, so the result runs oldest first.
		Cursor c = sdb.rawQuery(sql, new String[] { "3", "6" });
		c.moveToLast();
		int curPage = 0;
		while (!c.isBeforeFirst()) {
			Chat chat = cursorToItem(c);
			boolean isPic = false;
			if (chat.type == 3) {
				chat.imageMessage = imageMsgDb
						.findImageMessageByChatId(chat.id);
				isPic = true;
			} else if (chat.type == 6) {
				chat.singleChat = singleChatDb.findSingleChatByChatId(chat.id);
				if (chat.singleChat != null && chat.singleChat.isPic()) {
					isPic = true;
				}
			}
			// A type-6 row whose record is missing or is not a picture is skipped without using a
			// page number, so curPage counts 0, 1, 2 across the kept pictures only. With rows
			// image, non-picture single chat, image (oldest first), the two images get 0 and 1.
			if (isPic) {
				chat.curPage = curPage;
				curPage++;
				chatList.add(chat);
				c.moveToPrevious();
			} else {
				c.moveToPrevious();
			}
		}
		c.close();
		return chatList;
	}

	/**
	 * 插入一条基础chat记录
	 * 
	 * @param type
	 * @return
	 */
	public Chat insertChat(short chatType, int type) {
		Chat chat = new Chat();
		// The time is the current wall-clock time in milliseconds, and addItem fills in chat.id.
		// No payload is attached, so only the base row is written.
		chat.time = System.currentTimeMillis();
		chat.chatType = chatType;
		chat.type = (short) type;
		this.addItem(chat);
		return chat;
	}

	/**
	 * 根据时间顺序向上拉取一组消息
	 * 
	 * @param count
	 * @return
	 */
	public List<Chat> findMoreChat(long from, int count) {

		TextMessageDB textMessageDB = new TextMessageDB();
		ImageMessageDB imageMessageDB = new ImageMessageDB();
		VoiceMessageDB voiceMessageDB = new VoiceMessageDB();
		VideoMessageDB videoMessageDB = new VideoMessageDB();
		SinglePicMessageDB singlePicMessageDB = new SinglePicMessageDB();
		MorePicMessageDB morePicMessageDB = new MorePicMessageDB();

		List<Chat> listChats = new ArrayList<Chat>();
		// Takes the count rows strictly older than from, newest first, and the reversed walk
		// returns them oldest first. With from=1000, count=2 and times 900, 800 and 700 it returns
		// [800, 900]. A row whose time equals from is left out.
		String sql = "select * from " + TABLE_NAME + " where " + TIME
				+ "<? order by " + TIME + " desc limit ?";
		Cursor c = sdb.rawQuery(sql, new String[] { from + "", count + "" });
		c.moveToLast();

		while (!c.isBeforeFirst()) {
			Chat chat = cursorToItem(c);
			listChats.add(chat);
			c.moveToPrevious();
			if (chat.type == 0) {
				chat.textMessage = textMessageDB
						.findTextMessageByChatId(chat.id);
			} else if (chat.type == 1) {

				chat.singlePicMessage = singlePicMessageDB
						.findSinglePicMessageByChatId(chat.id);
			} else if (chat.type == 2) {
				List<MorePicMessage> list = morePicMessageDB.findMorePicMessageByChatId(chat.id);
				if(list!=null) chat.morePicMessages = (ArrayList<MorePicMessage>) list;
			}else if (chat.type == 3) {
				chat.imageMessage = imageMessageDB
						.findImageMessageByChatId(chat.id);
			}else if (chat.type == 4) {
				chat.voiceMessage = voiceMessageDB
						.findVoiceMessageByChatId(chat.id);
			}else if (chat.type == 5) {
				chat.videoMessage = videoMessageDB
						.findVideoMessageByChatId(chat.id);
			}else if (chat.type == 6) {
				chat.singleChat = new SingleChatDb().findSingleChatByChatId(chat.id);
			}
		}
		c.close();
		return listChats;
	}

	/**
	 * 获取最新的20条消息
	 * 
	 * @return
	 */
	public List<Chat> getLatestChat() {
		List<Chat> chats = new ArrayList<Chat>();

		// Unlike the other readers, this keeps the newest row first and loads no payloads, so only
		// the base fields are set.
		String sql = "select * from " + TABLE_NAME + " order by " + TIME
				+ " desc limit ?";
		Cursor c = sdb.rawQuery(sql, new String[] { 20 + "" });
		while (c.moveToNext()) {
			Chat chat = cursorToItem(c);
			chats.add(chat);
		}
		c.close();
		return chats;
	}

	public Chat findChatById(long id) {
		List<Chat> chatList = this.getItemsByField(ID, id + "");
		return (chatList.size() > 0) ? chatList.get(0) : null;
	}

	/**
	 * 清空所有聊天记录
	 */
	public void deleteAllChat() {
		// Removes rows of this table only; payload rows in the other tables are not touched here.
		String sql = "delete from " + TABLE_NAME;
		sdb.execSQL(sql);
	}

	/**
	 * Deletes the rows of the user's own messages (type 6); the public account's stay.
	 */
	public void deleteSingleChat() {
		sdb.delete(TABLE_NAME, TYPE + "=?", new String[] { "6" });
	}

	/**
	 * How many rows of the user's own messages (type 6) there are.
	 */
	public int countSingleChat() {
		Cursor c = sdb.rawQuery("select count(*) from " + TABLE_NAME + " where " + TYPE + "=?", new String[] { "6" });
		// count(*) always yields one row, so moveToFirst succeeds; the 0 branch only guards
		// against a cursor with no rows.
		int count = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		return count;
	}

	/**
	 * count rows of the user's own messages from start on, oldest first, each with its message.
	 */
	public List<Chat> findSingleChatPage(int start, int count) {
		SingleChatDb singleChatDb = new SingleChatDb();
		// Ordering by time and then by id keeps pages stable even when times are equal. start=20
		// with count=10 returns the 21st to 30th rows.
		Cursor c = sdb.rawQuery("select * from " + TABLE_NAME + " where " + TYPE + "=? order by " + TIME + "," + ID
				+ " limit ? offset ?", new String[] { "6", "" + count, "" + start });
		List<Chat> chats = getResultFromCursor(c);
		for (Chat chat : chats) {
			chat.singleChat = singleChatDb.findSingleChatByChatId(chat.id);
		}
		return chats;
	}

	public void updateTime(long chatId, long time) {
		// Goes through updateItemField, so the time is passed as a decimal string; the column's
		// declared type gives it numeric affinity, so SQLite stores the value as an integer.
		updateItemField(chatId, TIME, "" + time);
	}

	/**
	 * 删除30天以前基础会话
	 */
	public void deleteBaseCThirtyDaysBefore() {
		long time = DateUtil.getThirtyDaysBefore();

		// Deletes rows with a time below the DateUtil cutoff, from this table only.
		String sql = "delete from " + TABLE_NAME + " where " + TIME + " < "
				+ time;
		sdb.execSQL(sql);
	}

	/**
	 * 查找最新的一条记录
	 * 
	 * @return
	 */
	public Chat getRecentChat() {
		// In SQLite, bare columns next to max() take their values from the row that holds the
		// maximum, so the row read here is the newest one.
		Cursor cursor = sdb.rawQuery("select *,max(" + TIME + ") from "
				+ getTableName(), new String[] {});
		Chat chat = null;
		// max over an empty table still gives one row, whose columns are all null
		if (cursor.moveToFirst() && !cursor.isNull(cursor.getColumnIndex(ID))) {
			chat = cursorToItem(cursor);
		}
		cursor.close();
		return chat;
	}

	public static String getCreateSQL() {
		StringBuilder sb = new StringBuilder();
		sb.append("create table if not exists ").append(TABLE_NAME)
				.append("(");
		// The id is the only column that SQLite fills in. itemToContentValues leaves it out, so
		// each insert gets a new autoincrement value and updates never change it.
		sb.append(ID).append(" integer primary key autoincrement,");
		sb.append(TIME).append(" long,");
		sb.append(CHATTYPE).append(" short,");
		sb.append(TYPE).append(" short");
		sb.append(");");
		return sb.toString();
	}

	public static String getDestroySQL() {
		StringBuilder sb = new StringBuilder();
		sb.append("drop table if exists ").append(TABLE_NAME).append(";");
		return sb.toString();
	}

	@Override
	public long addItem(Chat chat) {
		// Payloads are written after the base row because they need its generated id as their
		// chatId. Type 6 has no branch here, so its payload is not written by this method.
		long id = sdb.insert(getTableName(), null, itemToContentValues(chat));
		chat.id = id;
		if (chat.type == 0) {
			// 添加文本消息
			if (chat.textMessage != null) {
				TextMessageDB textMessageDB = new TextMessageDB();
				chat.textMessage.chatId = chat.id;
				textMessageDB.addItem(chat.textMessage);
			}
		} else if (chat.type == 1) {
			if (chat.singlePicMessage != null) {
				SinglePicMessageDB singlePicMessageDB = new SinglePicMessageDB();
				chat.singlePicMessage.chatId = chat.id;
				singlePicMessageDB.addItem(chat.singlePicMessage);
			}
		} else if (chat.type == 2) {
			MorePicMessageDB morePicMessageDB = new MorePicMessageDB();
			if (chat.morePicMessages != null) {
				for (MorePicMessage msg : chat.morePicMessages) {
					msg.chatId = chat.id;
					morePicMessageDB.addItem(msg);
				}
			}
		}else if (chat.type == 3) {
			if (chat.imageMessage != null) {
				ImageMessageDB imageMessageDB = new ImageMessageDB();
				chat.imageMessage.chatId = chat.id;
				imageMessageDB.addItem(chat.imageMessage);
			}
		}else if (chat.type == 4) {
			if (chat.voiceMessage != null) {
				VoiceMessageDB voiceMessageDB = new VoiceMessageDB();
				chat.voiceMessage.chatId = chat.id;
				voiceMessageDB.addItem(chat.voiceMessage);
			}
		}else if (chat.type == 5) {
			if (chat.videoMessage != null) {
				VideoMessageDB videoMessageDB = new VideoMessageDB();
				chat.videoMessage.chatId = chat.id;
				videoMessageDB.addItem(chat.videoMessage);
			}
		}
		return id;
	}

	@Override
	public Chat cursorToItem(Cursor c) {
		Chat chat = new Chat();
		// Columns are looked up by name, so this also reads cursors that carry extra columns, such
		// as the max() column in getRecentChat.
		chat.id = c.getLong(c.getColumnIndex(ID));
		chat.time = c.getLong(c.getColumnIndex(TIME));
		chat.chatType = c.getShort(c.getColumnIndex(CHATTYPE));
		chat.type = c.getShort(c.getColumnIndex(TYPE));
		return chat;
	}

	public ContentValues itemToContentValues(Chat chat) {
		ContentValues cv = new ContentValues();
		cv.put(TIME, chat.time);
		cv.put(CHATTYPE, chat.chatType);
		cv.put(TYPE, chat.type);
		return cv;
	}

	@Override
	public void removeItem(Chat chat) {
		sdb.delete(getTableName(), ID + "=?", new String[] { chat.id + "" });
	}

	@Override
	public void updateItem(Chat chat) {
		ContentValues cv = itemToContentValues(chat);
		sdb.update(getTableName(), cv, ID + "=?",
				new String[] { chat.id + "" });
	}

	@Override
	public void updateItemField(Long id, String field, String value) {
		ContentValues values = new ContentValues();
		values.put(field, value);

		super.updateItemByField(ChatDB.ID, id.toString(), values);
	}
}
