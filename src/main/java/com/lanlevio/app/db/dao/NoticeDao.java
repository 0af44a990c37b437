/*
 * Stores and reads notices in notice_table, whose columns, in COLUMN_NAME order, hold the id, the
 * notice JSON, a 0/1 read flag, a timestamp and a type. Each query or write method opens the
 * database, runs one statement and closes it in finally, so the caller needs no setup. Reads and
 * counts fall back to an empty list or zero on failure. Writes post events whose count comes from
 * the NIM MsgService total, not from this table.
 */
package com.lanlevio.app.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.application.library.log.DLOG;
import com.application.library.runtime.event.EventManager;
import com.google.gson.Gson;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.lanlevio.app.constant.EventTag;
import com.lanlevio.app.db.model.NoticeModel;
import com.lanlevio.app.server.entry.Notice;

import java.util.ArrayList;

public class NoticeDao extends GlobalHelperDao {

	public NoticeDao(Context context) {
		super(context);
	}

	/**
	 * A null notice counts as success and only closes the helper. An insert result of -1 is
	 * treated as failure, but the unread event is still posted once the open succeeds.
	 */
	public synchronized boolean addMessage(Notice notice) {
		boolean resultValue = true;
		if (notice == null) {
			closeDB();
			return resultValue;
		}
		try {
			openWritableDB();
			ContentValues cv = createContentValues(notice);
			long value = insert("notice_table", null, cv);
			if (value == -1) {
				resultValue = false;
			}
			sendUnReadMessageCountChanged();
		} catch (DaoException e) {
			resultValue = false;
			DLOG.d(TAG, e.toString());
		} finally {
			closeDB();
		}
		return resultValue;
	}

	/**
	 * Marks every unread notice of the given type as read. The type is inlined as a literal with
	 * single quotes doubled, so O'x becomes 'O''x'; a null type becomes the text null.
	 */
	public void updataReadState(String type) {
		try {
			openWritableDB();
			StringBuilder sql = new StringBuilder();
			sql.append("update ").append("notice_table")
					.append(" set ")
					.append(NoticeModel.COLUMN_NAME[2])
					.append(" = 1")
					.append(" where ")
					.append(NoticeModel.COLUMN_NAME[2])
					.append(" = 0 ").append(" and ")
					.append(NoticeModel.COLUMN_NAME[4])
					.append(" =  '" + String.valueOf(type).replace("'", "''") + "'");

			execSql(sql.toString());
			sendNoticeMessageCountChanged();
			sendUnReadMessageCountChanged();
		} catch (DaoException e) {
			DLOG.e(TAG, e.toString());
		} finally {
			closeDB();
		}
	}

	/**
	 * Returns up to orderNum notices of one type, newest first by the timestamp column; the limit
	 * is bound as a string argument.
	 */
	public ArrayList<Notice> getNotices(int orderNum, String type) {
		Cursor cursor = null;
		ArrayList<Notice> noticesArrayList = new ArrayList<Notice>();
		try {
			openReadableDB();
			StringBuilder sql = new StringBuilder();
			sql.append("select * from ").append("notice_table")
					.append(" where ")
					.append(NoticeModel.COLUMN_NAME[4])
					.append(" = ? ")
					.append(" order by ")
					.append(NoticeModel.COLUMN_NAME[3])
					.append(" desc limit ? ");
			cursor = query(sql.toString(), new String[] { type,
					String.valueOf(orderNum) });
			if (checkCursorAvaible(cursor)) {
				while (cursor.moveToNext()) {
					Notice notice = NoticeDao.createMessageModel(cursor);
					noticesArrayList.add(notice);
				}
			}
		} catch (DaoException e) {
			DLOG.e(TAG, e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDB();
		}
		return noticesArrayList;
	}

	/**
	 * Pages backwards through one type, taking only rows whose timestamp is below time, newest
	 * first, at most index rows. For example, passing the time of the last loaded notice fetches
	 * the next older page.
	 */
	public ArrayList<Notice> getNoticeByTime(long time, int index, String type) {
		Cursor cursor = null;
		ArrayList<Notice> noticesArrayList = new ArrayList<Notice>();
		try {
			openReadableDB();
			StringBuilder sql = new StringBuilder();
			sql.append("select * from ").append("notice_table")
					.append("  where  ")
					.append(NoticeModel.COLUMN_NAME[3])
					.append(" < ? ")
					.append(" and ")
					.append(NoticeModel.COLUMN_NAME[4])
					.append(" = ? ").append(" order by ")
					.append(NoticeModel.COLUMN_NAME[3])
					.append(" desc ").append(" limit ? ");
			cursor = query(sql.toString(),
					new String[] { String.valueOf(time), type,
							String.valueOf(index) });
			if (checkCursorAvaible(cursor)) {
				while (cursor.moveToNext()) {
					Notice notice = NoticeDao.createMessageModel(cursor);
					noticesArrayList.add(notice);
				}
			}
		} catch (DaoException e) {
			DLOG.e(TAG, e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDB();
		}
		return noticesArrayList;
	}

	/**
	 * Deletes by the id column; the unread event is posted only when the helper reports a
	 * deletion.
	 */
	public boolean deleteMessage(String msgId) {
		boolean result = false;
		try {
			openWritableDB();
			String whereClause = NoticeModel.COLUMN_NAME[0]
					+ " = ?";
			String[] whereArgs = new String[] { msgId };
			result = delete("notice_table", whereClause,
					whereArgs);
			if (result) {
				sendUnReadMessageCountChanged();
			}
		} catch (DaoException e) {
			DLOG.d(TAG, e.toString());
		} finally {
			closeDB();
		}
		return result;
	}

	/**
	 * Works like deleteMessage but has no where clause, so every notice row is removed.
	 */
	public boolean clearMessageData() {
		boolean resultValue = false;
		try {
			openWritableDB();
			resultValue = delete("notice_table", null, null);
			if (resultValue) {
				sendUnReadMessageCountChanged();
			}
		} catch (DaoException e) {
			DLOG.e(TAG, e.toString());
		} finally {
			closeDB();
		}
		return resultValue;
	}

	/**
	 * Counts rows with read flag 0 for one type. count(*) always yields one row, so a single
	 * moveToNext reaches it; any exception is printed and 0 is returned.
	 */
	public int getUnReadMessageCountByType(String type) {
		int readCount = 0;
		Cursor countCursor = null;
		try {
			openReadableDB();
			StringBuilder countSql = new StringBuilder();
			countSql.append("select count(*) from ")
					.append("notice_table")
					.append(" where ")
					.append(NoticeModel.COLUMN_NAME[2])
					.append(" = ?").append(" and ")
					.append(NoticeModel.COLUMN_NAME[4])
					.append(" = ?");
			countCursor = query(countSql.toString(), new String[] { "0", type });
			if (checkCursorAvaible(countCursor)) {
				countCursor.moveToNext();
				readCount = countCursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (countCursor != null) {
				countCursor.close();
			}
			closeDB();
		}
		return readCount;
	}

	/**
	 * Works like the typed count without the type filter; three unread rows of any types give 3.
	 */
	public int getUnReadMessageCount() {
		int readCount = 0;
		Cursor countCursor = null;
		try {
			openReadableDB();
			StringBuilder countSql = new StringBuilder();
			countSql.append("select count(*) from ")
					.append("notice_table")
					.append(" where ")
					.append(NoticeModel.COLUMN_NAME[2])
					.append(" = ?");
			countCursor = query(countSql.toString(), new String[] { "0" });
			if (checkCursorAvaible(countCursor)) {
				countCursor.moveToNext();
				readCount = countCursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (countCursor != null) {
				countCursor.close();
			}
			closeDB();
		}
		return readCount;
	}

	/**
	 * Counts all rows, read or unread, through the query overload without arguments.
	 */
	public int getNoticeCount() {
		int count = 0;
		Cursor cursor = null;
		try {
			openReadableDB();
			StringBuilder countSql = new StringBuilder();
			countSql.append("select count(*) from ").append(
					"notice_table");
			cursor = query(countSql.toString());
			if (checkCursorAvaible(cursor)) {
				cursor.moveToNext();
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDB();
		}
		return count;
	}

	/**
	 * Builds a Notice by parsing the JSON in column 1 with Gson, then overwrites id, raw JSON,
	 * read state, time and type from the columns, so column values win over the same fields in the
	 * JSON. Read is true only when the flag is 1.
	 */
	static Notice createMessageModel(Cursor cursor) {
		/** 消息id **/
		String _id = cursor.getString(0);
		/** 内容 **/
		String typeInfo = cursor.getString(1);
		Notice notice = new Gson().fromJson(typeInfo, Notice.class);
		notice.setNoticeId(_id);
		notice.setNoticitifyContent(typeInfo);
		int isReadInt = cursor.getInt(2);
		boolean isRead = isReadInt == 1 ? true : false;
		notice.setRead(isRead);
		long time = cursor.getLong(3);
		notice.setTime(time);
		String user = cursor.getString(4);
		notice.setInsertType(user);
		return notice;
	}

	/**
	 * The id column is never put here, and the content column is added only when the content is
	 * non-empty.
	 */
	private ContentValues createContentValues(Notice notice) {
		ContentValues contentValues = new ContentValues();
		if (!TextUtils.isEmpty(notice.getNoticitifyContent())) {
			contentValues.put(
					NoticeModel.COLUMN_NAME[1],
					notice.getNoticitifyContent());
		}
		contentValues.put(
				NoticeModel.COLUMN_NAME[2],
				notice.isRead() ? 1 : 0);
		contentValues.put(
				NoticeModel.COLUMN_NAME[3],
				notice.getTime());
		// The type column takes actionType when operation equals "action", otherwise the operation
		// itself. For example, operation "action" with actionType "like" stores "like", and
		// operation "chat" stores "chat". getOperation must be non-null here.
		if (notice.getOperation().equals("action")) {
			contentValues
					.put(NoticeModel.COLUMN_NAME[4],
							notice.getActionType());
		} else {
			contentValues
					.put(NoticeModel.COLUMN_NAME[4],
							notice.getOperation());
		}
		return contentValues;
	}

	/**
	 * Delegates unchanged; because getTableName returns notice_table, this empties that table.
	 */
	@Override
	public void clearData() {
		super.clearData();
	}

	@Override
	String getTableName() {
		return "notice_table";
	}

	/**
	 * Sends ON_READ_MESSAGE_COUNT with the NIM total unread count as the last argument; both int
	 * arguments are zero.
	 */
	public void sendUnReadMessageCountChanged() {
		MsgService service = NIMClient.getService(MsgService.class);
		int unReadMessageTotalCount = service.getTotalUnreadCount();
		EventManager.ins().sendEvent(EventTag.ON_READ_MESSAGE_COUNT, 0, 0, unReadMessageTotalCount);
	}

	/**
	 * Sends the same count under ON_NOTICE_MESSAGE_STATED_CHANGED.
	 */
	public void sendNoticeMessageCountChanged() {
		MsgService service = NIMClient.getService(MsgService.class);
		int unReadMessageTotalCount = service.getTotalUnreadCount();
		EventManager.ins().sendEvent(EventTag.ON_NOTICE_MESSAGE_STATED_CHANGED, 0, 0, unReadMessageTotalCount);
	}

}
