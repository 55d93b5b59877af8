/*
 * Stores chat messages in a private database file, one table per ordered pair of user ids. Callers
 * build the table name, create the table, then save, look up, update or page through messages.
 * update and updateOrSave rebuild the name from the message's own userId and relateionUserId, so
 * they reach the same table only when the pair was ordered the same way. The single handle opened
 * in the constructor serves every method until close.
 */
package cn.melsarel.sns.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;

import cn.melsarel.sns.entity.db.ChatItem;
import cn.melsarel.sns.util.L;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Uses its own file, chat.db, separate from melsarel.db, with one table per conversation.
 */
public class ChatDB {

	private final String MSG_DBNAME = "chat.db";
	private SQLiteDatabase db;

	public ChatDB(Context context) {
		db = context.openOrCreateDatabase(MSG_DBNAME, Context.MODE_PRIVATE,
				null);
	}

	// 获取tableName
	public String getTableName(int myid, int friednId){
		// Order matters: ids 5 and 9 give _5_9, while 9 and 5 give _9_5, a different table.
		return 	"_"+myid+"_"+friednId;
	}
	// 创建表
	public void createTable(String tablename) {
		db.execSQL(
		"create table IF NOT EXISTS "
				+ tablename
				+ " (  _id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "   id INTEGER "
				+ ",  userId INTEGER "
				+ ",  relateionUserId INTEGER "
				+ ",  msgContent TEXT "
				+ ",  addTime NUMERIC " + "    " + ")");
	}

	// 删除表
	public void dropTable(String tablename) {
		try {
			db.execSQL(" DROP TABLE  if  exists  " + tablename);
		} catch (SQLiteDatabaseLockedException e) {
			L.e("删除表异常，表被锁定");
		}

	}

	// 保存单条聊天记录
	public void save(ChatItem entity, String tablename) {
		db.execSQL(
				" insert into  "
						+ tablename
						+ "( id , userId , relateionUserId , msgContent , addTime)"
						+ " values(? , ? , ? , ? , ?)",
				new Object[] { entity.id, entity.userId, entity.relateionUserId,
						entity.msgContent, entity.addTime });
	}

	// 保存多条聊天记录
	public void save(List<ChatItem> list, String tablename) {
		// Inserts one row per item, with no transaction and no duplicate check.
		for (int i = 0; i < list.size(); i++) {
			save(list.get(i), tablename);
		}
	}

	// 获取单条聊天记录
	public ChatItem get(int entityId, String tablename) {
		ChatItem item = null;
		Cursor c = db
				.rawQuery(
						"  select  id , userId , relateionUserId , msgContent , addTime from "
								+ tablename + "  where id=" + entityId , null);
		// If several rows share the id, the last one read wins; returns null when none match.
		while (c.moveToNext()) {
			int id = c.getInt(c.getColumnIndex("id"));
			int userId = c.getInt(c.getColumnIndex("userId"));
			int relateionUserId = c.getInt(c.getColumnIndex("relateionUserId"));
			String msgContent = c.getString(c.getColumnIndex("msgContent"));
			long addTime = c.getLong(c.getColumnIndex("addTime"));
			item = new ChatItem(id, userId, relateionUserId, msgContent,
					addTime);
		}
		c.close();
		return item;
	}

	// 删除数据
	public void delete(int entityId, String tablename) {
		db.execSQL(" delete from   " + tablename + " where id=" + entityId);
	}

	// 修改数据
	public void update(int entityId, ChatItem entity) {
		db.execSQL(
				" update "
						+ getTableName(entity.userId, entity.relateionUserId)
						+ " set  id =?  , userId =?  , relateionUserId =?  , msgContent =?  , addTime =?"
						+ " where  id=" + entityId, new Object[] { entity.id,
						entity.userId, entity.relateionUserId,
						entity.msgContent, entity.addTime });

	}

	// 更新或者保存
	public void updateOrSave(int entityId, ChatItem entity) {

		// A null lookup result means no row with this id exists yet, so the message is inserted.
		ChatItem old = get(entityId, getTableName(entity.userId,
				entity.relateionUserId));
		if (old == null) {
			save(entity, getTableName(entity.userId, entity.relateionUserId));
		} else {
			update(entityId, entity);
		}

	}



	// 分页获取聊天记录
	public List<ChatItem> getNextList(Long lastAddTime, String tablename) {
		List<ChatItem> list = new LinkedList<ChatItem>();
		String where = "";
		// A null or non-positive lastAddTime means the first page; otherwise only messages older
		// than that time are read.
		if (lastAddTime != null && lastAddTime > 0) {
			where = " where addTime < " + lastAddTime + " ";
		}

		Cursor c = db
				.rawQuery(
						"select id , userId , relateionUserId , msgContent , addTime from "
								+ tablename
								+ where
								+ "  ORDER BY id DESC LIMIT 0 , 20",
						null);
		while (c.moveToNext()) {
			int id = c.getInt(c.getColumnIndex("id"));
			int userId = c.getInt(c.getColumnIndex("userId"));
			int relateionUserId = c.getInt(c.getColumnIndex("relateionUserId"));
			String msgContent = c.getString(c.getColumnIndex("msgContent"));
			long addTime = c.getLong(c.getColumnIndex("addTime"));

			ChatItem item = new ChatItem(id, userId, relateionUserId,
					msgContent, addTime);
			list.add(item);
		}
		c.close();
		// The query takes the 20 highest ids first; reversing returns them in ascending id order.
		Collections.reverse(list);
		return list;
	}

	public void close() {
		if (db != null) {
			db.close();
		}

	}



}
