/*
 * Caches comments and likes for posts in two fixed tables, Diary_Comments and Diary_Like, through
 * the database BaseDB opens. Rows are added one at a time and read back per post id, and delete
 * empties both tables at once. Nothing checks for duplicates, so saving the same comment or like
 * twice yields two rows.
 */
package cn.melsarel.sns.db;

import android.content.Context;
import android.database.Cursor;

import cn.melsarel.sns.entity.response.CommentData;
import cn.melsarel.sns.entity.response.LikeData;
import cn.melsarel.sns.util.L;

import java.util.LinkedList;
import java.util.List;

public class CommentsAndLikeDB extends BaseDB {
	public final static String CREATE_COMMENT = " CREATE table IF NOT EXISTS Diary_Comments ("
			+ "  _id INTEGER PRIMARY KEY AUTOINCREMENT,  "
			+ " postId INTEGER "
			+ ",  message TEXT "
			+ ", userId INTEGER "
			+ ", userNick TEXT "
			+ ", submitTime NUMERIC "
			+ ", id INTEGER" + ")";
	/**
	 * Likes have no id or time column of their own, so their order comes from the autoincrement
	 * _id.
	 */
	public final static String CREATE_LIKE = " CREATE table IF NOT EXISTS Diary_Like ("
			+ " _id INTEGER PRIMARY KEY AUTOINCREMENT," 
			+ " postId INTEGER "
			+ ", nickname TEXT "
			+ ", userId INTEGER" + ")";

	private final String TAG = "CommentsAndLikeDB";

	/**
	 * The context is ignored; the database comes from the BaseDB constructor.
	 */
	public CommentsAndLikeDB(Context context) {
	}

	// 保存单条评论信息
	public void saveCommentData(CommentData entity) {
		// The server id and submitTime are stored as given; SQLite assigns the local _id.
		db.execSQL(
				" insert into  Diary_Comments( postId , message , userId , userNick , id ,submitTime)"
						+ " values(? , ? , ? , ? , ? ,?)",
				new Object[] { entity.postId, entity.message, entity.userId,
						entity.userNick, entity.id,entity.submitTime});
	}

	// 保存单个点赞信息
	public void saveLike(LikeData entity) {
		db.execSQL(
				" insert into  Diary_Like( postId , nickname , userId )"
						+ " values(? , ? , ? )",
				new Object[] { entity.postId, entity.nickname, entity.userId });
	}

	public void delete() {
		L.d(TAG, "删除关注界面中（第一页）点赞与评论数据");
		// Both tables are cleared whatever the post, so later saves start from empty tables.
		db.execSQL(" delete from   Diary_Comments");
		db.execSQL(" delete from   Diary_Like");
	}
	
	@Override
	public void dropTable(String tablename) {
		db.execSQL(" DROP TABLE  if  exists  " + tablename);
	}

	// 获取postId下所有评论
	public List<CommentData> getCommentDataList(int postId) {
		List<CommentData> list = new LinkedList<CommentData>();
		// Comments for one post come back oldest submitTime first.
		Cursor c = db.rawQuery(
				"select postId , message , userId , userNick , id , submitTime from Diary_Comments where postId= "
						+ postId + " ORDER BY submitTime ASC", null);
		while (c.moveToNext()) {
			int postId2 = c.getInt(c.getColumnIndex("postId"));
			String message = c.getString(c.getColumnIndex("message"));
			int userId = c.getInt(c.getColumnIndex("userId"));
			String userNick = c.getString(c.getColumnIndex("userNick"));
			int id = c.getInt(c.getColumnIndex("id"));
			long  submitTime = c.getLong(c.getColumnIndex("submitTime"));
			CommentData item = new CommentData(id, userId, postId2, message,
					submitTime, userNick);
			list.add(item);
		}
		c.close();
		return list;
	}

	public List<LikeData> getLikeDataList(int postId) {
		List<LikeData> list = new LinkedList<LikeData>();
		// Likes come back in insertion order; _id is selected but not read into the item.
		Cursor c = db.rawQuery(
				"select _id , postId , nickname , userId from Diary_Like where postId="
						+ postId + " ORDER BY _id asc", null);
		while (c.moveToNext()) {
			int postId2 = c.getInt(c.getColumnIndex("postId"));
			int userId = c.getInt(c.getColumnIndex("userId"));
			String nickname = c.getString(c.getColumnIndex("nickname"));
			LikeData item = new LikeData(userId, postId2, nickname);
			list.add(item);
		}
		c.close();
		return list;
	}
}
