/*
 * Keeps chat and notice messages in a local SQLite table named "message" inside the app's private
 * database, which the constructor opens or creates. Writes go through saveOrUpdate: it looks a row
 * up by its message id, then either inserts or updates it. Reads turn each row back into a
 * MessageData and return pages of up to 20 rows. Each page is queried newest first and then
 * reversed, so callers get it oldest first. Every method shares the single db handle, and close()
 * ends it.
 */
package cn.melsarel.sns.activity.chat;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.entity.response.MessageData;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MessageDB extends BaseDB {

	/**
	 * Opened once in the constructor and used by every query until close() is called.
	 */
	private SQLiteDatabase db;
	private final String MSG_DBNAME = "melsarel.db";
	private final String tablename = "message";
	private String[] filterFiled = { "opt" };

	public MessageDB(Context context) {
		db = context.openOrCreateDatabase(MSG_DBNAME, Context.MODE_PRIVATE, null);
		// Rows get a local autoincrement _id, but every lookup, update and delete here uses the
		// separate id column. That column has no unique constraint in this schema, so keeping it
		// unique depends on callers saving through saveOrUpdate.
		String str_create_table = " CREATE table IF NOT EXISTS " + tablename + " (  _id INTEGER PRIMARY KEY AUTOINCREMENT,   id INTEGER ,  msgType INTEGER ,  noticeType INTEGER ,  userId INTEGER ,  relateionUserId INTEGER ,  relationUserNick TEXT ,  msgContent TEXT ,  addTime NUMERIC  ,  opt INTEGER    )";
		db.execSQL(str_create_table);
	}

	public void createByReflex() {
		String[] indexFiled = { "" };
		// Builds the table from MessageData's fields through BaseDB, passing filterFiled so those
		// fields are left out.
		super.createTable(db, tablename, MessageData.class, filterFiled, indexFiled);
	}

	public void saveByReflex(MessageData object) {
		// Inserts through BaseDB with the same filterFiled list that createByReflex uses.
		super.insertPojo(db, tablename, object, filterFiled);
	}

	public MessageData getItemForMaxAddTime(int userId) {
		return null;
	}

	public void dropTable() {
		// Deletes the table and all of its rows. Queries on this instance then fail until the
		// table exists again, for example after a new MessageDB is constructed.
		String str_update = " DROP TABLE  if  exists  " + tablename;
		db.execSQL(str_update);
	}

	public void save(List<MessageData> messageDataList) {
		// A null list is ignored. Each element is upserted under its own id, so when two elements
		// share an id, the later one's values are kept.
		if (null == messageDataList)
			return;
		for (MessageData m : messageDataList) {
			this.saveOrUpdate(m.id, m);
		}
	}

	public void save(MessageData obj) {
		String sql = " insert into  message( id , msgType , noticeType , userId , relateionUserId , relationUserNick , msgContent , addTime , opt) values(? , ? , ? , ? , ? , ? , ? , ? , ?)";
		// The bound values must stay in the same order as the column list above.
		db.execSQL(sql, new Object[] { obj.id, obj.msgType, obj.noticeType, obj.userId, obj.relateionUserId, obj.relationUserNick, obj.msgContent, obj.addTime, obj.opt });
	}

	public MessageData get(int id) {
		MessageData item = null;
		String sql = "  select  id , msgType , noticeType , userId , relateionUserId , relationUserNick , msgContent , addTime , opt from message  where id=" + id;
		Cursor c = db.rawQuery(sql, null);
		// If several rows share the id, each pass overwrites item, so the last row read is
		// returned; null means no match.
		while (c.moveToNext()) {
			// 所有字段
			int _id = c.getInt(c.getColumnIndex("id"));
			int msgType = c.getInt(c.getColumnIndex("msgType"));
			int noticeType = c.getInt(c.getColumnIndex("noticeType"));
			int userId = c.getInt(c.getColumnIndex("userId"));
			int relateionUserId = c.getInt(c.getColumnIndex("relateionUserId"));
			String relationUserNick = c.getString(c.getColumnIndex("relationUserNick"));
			String msgContent = c.getString(c.getColumnIndex("msgContent"));
			long addTime = c.getLong(c.getColumnIndex("addTime"));
			int opt = c.getInt(c.getColumnIndex("opt"));
			item = new MessageData(_id, msgType, noticeType, userId, relateionUserId, relationUserNick, msgContent, addTime, opt);
		}
		c.close();
		return item;
	}

	public void delete(int id) {
		String sql = " delete from   message where id=" + id;
		db.execSQL(sql);
	}

	public void deleteAll(int userId) {
		String sql = " delete from   message where userId=" + userId;
		db.execSQL(sql);
	}

	public void update(int id, MessageData obj) {
		// The where clause matches the old id, while "set id" may change that row's id to obj.id.
		String sql = " update message set  id =?  , msgType =?  , noticeType =?  , userId =?  , relateionUserId =?  , relationUserNick =?  , msgContent =?  , addTime =?  , opt =? where  id=" + id;
		db.execSQL(sql, new Object[] { obj.id, obj.msgType, obj.noticeType, obj.userId, obj.relateionUserId, obj.relationUserNick, obj.msgContent, obj.addTime, obj.opt });
	}

	/**
	 * Returns true only when a new row was inserted. Every call runs one select before its write.
	 */
	public boolean saveOrUpdate(int id, MessageData obj) {
		boolean flag = false;
		MessageData old = get(id);
		if (null == old) {
			save(obj);
			flag = true;
		} else {
			update(id, obj);
		}
		return flag;
	}

	public List<MessageData> getListLTaddTime(Long aid) {
		List<MessageData> list = new LinkedList<MessageData>();
		int start = 0;
		int end = 20;
		String sql = "";
		// Only the signed-in user's rows are read. When myid is 0 or less, an empty list is
		// returned and no query runs.
		int myid = SysApplication.getInstance().getMyUserId();
		if (myid > 0) {
			// With start 0 and end 20 this selects the 20 newest rows whose addTime is below aid.
			sql = "select id , msgType , noticeType , userId , relateionUserId , relationUserNick , msgContent , addTime , opt from message where addTime<" + aid + "  and userId= " + myid + " ORDER BY addTime DESC LIMIT " + start + " , " + end + "";
			Cursor c = db.rawQuery(sql, null);
			while (c.moveToNext()) {
				// 所有字段
				int id = c.getInt(c.getColumnIndex("id"));
				int msgType = c.getInt(c.getColumnIndex("msgType"));
				int noticeType = c.getInt(c.getColumnIndex("noticeType"));
				int userId = c.getInt(c.getColumnIndex("userId"));
				int relateionUserId = c.getInt(c.getColumnIndex("relateionUserId"));
				String relationUserNick = c.getString(c.getColumnIndex("relationUserNick"));
				String msgContent = c.getString(c.getColumnIndex("msgContent"));
				long addTime = c.getLong(c.getColumnIndex("addTime"));
				int opt = c.getInt(c.getColumnIndex("opt"));
				MessageData item = new MessageData(id, msgType, noticeType, userId, relateionUserId, relationUserNick, msgContent, addTime, opt);
				list.add(item);
			}
			c.close();
			// The query sorted by addTime descending, so reversing leaves the list in ascending
			// time order.
			Collections.reverse(list);
		}
		return list;
	}

	public List<MessageData> getList(int pageindex) {
		List<MessageData> list = new LinkedList<MessageData>();

		// pageindex 1 gives offset 0, and pageindex 3 gives offset 40. This query covers every
		// user and sorts by id rather than by addTime.
		int start = (pageindex - 1) * 20;
		int end = 20;
		String sql = "select id , msgType , noticeType , userId , relateionUserId , relationUserNick , msgContent , addTime , opt from message ORDER BY id DESC LIMIT " + start + " , " + end + "";
		Cursor c = db.rawQuery(sql, null);
		while (c.moveToNext()) {
			// 所有字段
			int id = c.getInt(c.getColumnIndex("id"));
			int msgType = c.getInt(c.getColumnIndex("msgType"));
			int noticeType = c.getInt(c.getColumnIndex("noticeType"));
			int userId = c.getInt(c.getColumnIndex("userId"));
			int relateionUserId = c.getInt(c.getColumnIndex("relateionUserId"));
			String relationUserNick = c.getString(c.getColumnIndex("relationUserNick"));
			String msgContent = c.getString(c.getColumnIndex("msgContent"));
			long addTime = c.getLong(c.getColumnIndex("addTime"));
			int opt = c.getInt(c.getColumnIndex("opt"));
			MessageData item = new MessageData(id, msgType, noticeType, userId, relateionUserId, relationUserNick, msgContent, addTime, opt);
			list.add(item);
		}
		c.close();
		// Each page then runs from its lowest id to its highest.
		Collections.reverse(list);
		return list;
	}

	public void close() {
		if (null != db) {
			db.close();
		}
	}

}
