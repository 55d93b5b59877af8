/*
 * Keeps diary posts in three SQLite tables with the same columns (Diary_My, Diary_Attention,
 * Diary_Play) and reads them back by postId or in pages of 20. As a SyncDB subclass it supplies
 * the sync hooks: getPager picks the request URL for a table, doJsonAndSave turns one JSON object
 * into a DiaryData and writes it, and doSyncLong records a SyncLog after a run. Every write from
 * sync or from lists goes through updateOrSave, which reads the row by postId and then inserts or
 * updates it. For Diary_Attention the comments and likes inside each post are also stored through
 * the application's CommentsAndLikeDB. The public isClear flag is shared state: the first page-one
 * attention save clears the old data and then sets it to false.
 */
package cn.melsarel.sns.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.activity.me.UserCenterActivity;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.entity.response.CommentData;
import cn.melsarel.sns.entity.response.DiaryData;
import cn.melsarel.sns.entity.response.LikeData;
import cn.melsarel.sns.entity.vo.SyncLog;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.string.StringUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏日记-数据库操作
 */
public class DiaryDB extends SyncDB {
	/**
	 * Written at the start of every log line from this class and returned by getTAG.
	 */
	private final String TAG = "DiaryDB";

	/** 游戏日记 */
	public static final String CRATE_DIARY_MY = " CREATE table IF NOT EXISTS Diary_My ( "
			+ " _id INTEGER PRIMARY KEY AUTOINCREMENT,  "
			+ " postId INTEGER , "
			+ " gameId INTEGER , "
			+ " content TEXT , "
			+ " attachmentType INTEGER , "
			+ " attachment TEXT , "
			+ " pics TEXT ,"
			+ " defaultImg TEXT ,"
			+ " shareType INTEGER , "
			+ " imageWidth INTEGER , "
			+ " imageHeight INTEGER , "
			+ " longitude TEXT , "
			+ " latitude TEXT , "
			+ " loc TEXT , "
			+ " diaryWeather TEXT , "
			+ " tags TEXT , "
			+ " audioPath TEXT , "
			+ " userNickname TEXT , "
			+ " userId INTEGER , "
			+ " hasLike INTEGER , "
			+ " likeNum INTEGER , "
			+ " submitTime NUMERIC   "
			+ ",_updateTime NUMERIC ,"
			+ " _dataIndex  INTEGER DEFAULT 999 )";

	/** 关注-游戏日记 */
	public static final String CRATE_DIARY_ATTENTION = " CREATE table IF NOT EXISTS Diary_Attention ( "
			+ " _id INTEGER PRIMARY KEY AUTOINCREMENT,  "
			+ " postId INTEGER , "
			+ " gameId INTEGER , "
			+ " content TEXT , "
			+ " attachmentType INTEGER , "
			+ " attachment TEXT,"
			+ " pics TEXT ,"
			+ " defaultImg TEXT , "
			+ " shareType INTEGER , "
			+ " imageWidth INTEGER , "
			+ " imageHeight INTEGER , "
			+ " longitude TEXT , "
			+ " latitude TEXT , "
			+ " loc TEXT , "
			+ " diaryWeather TEXT , "
			+ " tags TEXT , "
			+ " audioPath TEXT , "
			+ " userNickname TEXT , "
			+ " userId INTEGER , "
			+ " hasLike INTEGER , "
			+ " likeNum INTEGER , "
			+ " submitTime NUMERIC ,"
			+ " _updateTime NUMERIC  ,"
			+ " _dataIndex  INTEGER DEFAULT 999  )";

	/** 广场-视频-游戏日记 */
	public static final String CRATE_DIARY_PLAY = " CREATE table IF NOT EXISTS Diary_Play ( "
			+ " _id INTEGER PRIMARY KEY AUTOINCREMENT,  "
			+ " postId INTEGER , "
			+ " gameId INTEGER , "
			+ " content TEXT , "
			+ " attachmentType INTEGER , "
			+ " attachment TEXT , "
			+ " pics TEXT ,"
			+ " defaultImg TEXT ,"
			+ " shareType INTEGER , "
			+ " imageWidth INTEGER , "
			+ " imageHeight INTEGER , "
			+ " longitude TEXT , "
			+ " latitude TEXT , "
			+ " loc TEXT , "
			+ " diaryWeather TEXT , "
			+ " tags TEXT , "
			+ " audioPath TEXT , "
			+ " userNickname TEXT , "
			+ " userId INTEGER , "
			+ " hasLike INTEGER , "
			+ " likeNum INTEGER , "
			+ " submitTime NUMERIC   "
			+ ",_updateTime NUMERIC ,"
			+ " _dataIndex  INTEGER DEFAULT 999 )";
	/**
	 * The CREATE strings have no status column, but save, update, get and getList all write or
	 * select status. These three ALTER statements must have run on each table first. Without them,
	 * inserts and updates fail and are only logged, and the select queries throw.
	 */
	public static final String UPDATE_DIARY_MY = "ALTER TABLE Diary_My ADD COLUMN status integer";
	public static final String UPDATE_DIARY_ATTENTION = "ALTER TABLE Diary_Attention ADD COLUMN status integer";
	public static final String UPDATE_DIARY_PLAY = "ALTER TABLE Diary_Play ADD COLUMN status integer";

	public DiaryDB(Context context) {
	}

	/**
	 * 清除同步状态
	 */
	public boolean isClear = true;

	/**
	 * 保存
	 * 
	 * @param tablename
	 * @param entity
	 */
	public void save(String tablename, DiaryData entity) {
		// Puts every column of the row, so a save writes the whole entity. pics is stored as the
		// text of its JSONArray. When pics is null the key is left out and the new row's pics
		// column stays NULL.
		ContentValues contentValues = new ContentValues();
		contentValues.put("postId", entity.postId);
		contentValues.put("gameId", entity.gameId);
		contentValues.put("content", entity.content);
		contentValues.put("attachmentType", entity.attachmentType);
		contentValues.put("attachment", entity.attachment);
		if (entity.pics != null) {
			contentValues.put("pics", entity.pics.toString());
		}
		contentValues.put("defaultImg", entity.defaultImg);
		contentValues.put("shareType", entity.shareType);
		contentValues.put("imageWidth", entity.imageWidth);
		contentValues.put("imageHeight", entity.imageHeight);
		contentValues.put("longitude", entity.longitude);
		contentValues.put("latitude", entity.latitude);
		contentValues.put("loc", entity.loc);
		contentValues.put("diaryWeather", entity.diaryWeather);
		contentValues.put("tags", entity.tags);
		contentValues.put("audioPath", entity.audioPath);
		contentValues.put("userNickname", entity.userNickname);
		contentValues.put("userId", entity.userId);
		contentValues.put("hasLike", entity.hasLike);
		contentValues.put("likeNum", entity.likeNum);
		contentValues.put("submitTime", entity.submitTime);
		contentValues.put("_updateTime", entity._updateTime);
		contentValues.put("_dataIndex", entity._dataIndex);
		contentValues.put("status", entity.status);
		// Stays -1 if insert throws; SQLiteDatabase.insert also returns -1 on failure, so the log
		// line shows -1 either way and save never throws to the caller.
		long id = -1;
		try {
			id = db.insert(tablename, null, contentValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
		L.d(TAG, id + " save: " + entity.postId);
	}

	/**
	 * @param tablename
	 * @param _userId
	 * @param list
	 */
	public void save(String tablename, int _userId, List<DiaryData> list) {
		// 计算添加的时长
		long time1 = System.currentTimeMillis();
		// A null list does nothing. Each item is upserted by its own postId, so if the list holds
		// the same postId twice, the later item's values win.
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				DiaryData item = list.get(i);
				updateOrSave(tablename, _userId, item.postId, item);
			}
		}
		// Logs how many milliseconds the whole batch took.
		L.d(TAG, "time1:" + (System.currentTimeMillis() - time1));
	}

	/**
	 * 根据id，获取实体
	 * 
	 * @param tablename
	 * @param entityId
	 * @return
	 */
	public DiaryData get(String tablename, int entityId) {
		DiaryData item = null;
		// The int id is joined straight into the SQL, so no quoting is needed. If several rows
		// share the postId, the loop below runs for each, and the last row read becomes the
		// result; with no row the method returns null.
		Cursor c = db.rawQuery(
				"  select  postId , gameId , content , attachmentType , attachment , pics , defaultImg , shareType , imageWidth"
						+ " , imageHeight , longitude , latitude , loc , diaryWeather , tags , audioPath , userNickname , userId"
						+ " , hasLike , likeNum , submitTime, _updateTime , _dataIndex"
						+ " ,status from " + tablename + "  where postId="
						+ entityId, null);
		while (c.moveToNext()) {
			int postId = c.getInt(c.getColumnIndex("postId"));
			int gameId = c.getInt(c.getColumnIndex("gameId"));
			String content = c.getString(c.getColumnIndex("content"));
			int attachmentType = c.getInt(c.getColumnIndex("attachmentType"));
			String attachment = c.getString(c.getColumnIndex("attachment"));
			// A NULL pics column or text that fails to parse leaves pics null; the constructor
			// call below then swaps in an empty JSONArray, so get never returns a null pics.
			JSONArray pics = null;
			try {
				String picsJson = c.getString(c.getColumnIndex("pics"));
				if (picsJson != null) {
					pics = new JSONArray(picsJson);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String defaultImg = c.getString(c.getColumnIndex("defaultImg"));
			int shareType = c.getInt(c.getColumnIndex("shareType"));
			int imageWidth = c.getInt(c.getColumnIndex("imageWidth"));
			int imageHeight = c.getInt(c.getColumnIndex("imageHeight"));
			String longitude = c.getString(c.getColumnIndex("longitude"));
			String latitude = c.getString(c.getColumnIndex("latitude"));
			String loc = c.getString(c.getColumnIndex("loc"));
			String diaryWeather = c.getString(c.getColumnIndex("diaryWeather"));
			String tags = c.getString(c.getColumnIndex("tags"));
			String audioPath = c.getString(c.getColumnIndex("audioPath"));
			String userNickname = c.getString(c.getColumnIndex("userNickname"));
			int userId = c.getInt(c.getColumnIndex("userId"));
			int hasLike = c.getInt(c.getColumnIndex("hasLike"));
			int likeNum = c.getInt(c.getColumnIndex("likeNum"));
			long submitTime = c.getLong(c.getColumnIndex("submitTime"));
			long _updateTime = c.getLong(c.getColumnIndex("_updateTime"));
			int _dataIndex = c.getInt(c.getColumnIndex("_dataIndex"));
			int status = c.getInt(c.getColumnIndex("status"));
			Log.e("cccc", postId + "  " + status);
			item = new DiaryData(postId, gameId, content, attachmentType,
					attachment, shareType, imageWidth, imageHeight, longitude,
					latitude, loc, diaryWeather, tags, audioPath, userNickname,
					userId, hasLike, likeNum, submitTime, _updateTime,
					_dataIndex, defaultImg, pics == null ? new JSONArray()
							: pics, status);
		}
		// The cursor is closed before returning, even when no row matched.
		c.close();
		return item;
	}

	/**
	 * 删除指定信息
	 * 
	 * @param tablename
	 * @param entityId
	 */
	public void delete(String tablename, int entityId) {
		// Removes every row with this postId, not just one.
		db.execSQL(" delete from   " + tablename + " where postId=" + entityId);
	}

	/**
	 * 清空表
	 * 
	 * @param tablename
	 */
	public void clear(String tablename) {
		// Empties the table but keeps it. SQLite's AUTOINCREMENT counter is not reset, so new _id
		// values keep rising.
		db.execSQL("delete  from " + tablename);
	}

	/**
	 * 修改某个实体
	 * 
	 * @param tablename
	 * @param entityId
	 * @param entity
	 */
	public void update(String tablename, int entityId, DiaryData entity) {
		// Builds the same columns as save. Because pics is only put when non-null, an update with
		// null pics keeps the pics already stored instead of clearing them.
		ContentValues contentValues = new ContentValues();
		contentValues.put("postId", entity.postId);
		contentValues.put("gameId", entity.gameId);
		contentValues.put("content", entity.content);
		contentValues.put("attachmentType", entity.attachmentType);
		contentValues.put("attachment", entity.attachment);
		if (entity.pics != null) {
			contentValues.put("pics", entity.pics.toString());
		}
		contentValues.put("defaultImg", entity.defaultImg);
		contentValues.put("shareType", entity.shareType);
		contentValues.put("imageWidth", entity.imageWidth);
		contentValues.put("imageHeight", entity.imageHeight);
		contentValues.put("longitude", entity.longitude);
		contentValues.put("latitude", entity.latitude);
		contentValues.put("loc", entity.loc);
		contentValues.put("diaryWeather", entity.diaryWeather);
		contentValues.put("tags", entity.tags);
		contentValues.put("audioPath", entity.audioPath);
		contentValues.put("userNickname", entity.userNickname);
		contentValues.put("userId", entity.userId);
		contentValues.put("hasLike", entity.hasLike);
		contentValues.put("likeNum", entity.likeNum);
		contentValues.put("submitTime", entity.submitTime);
		contentValues.put("_updateTime", entity._updateTime);
		contentValues.put("_dataIndex", entity._dataIndex);
		contentValues.put("status", entity.status);
		int id = -1;
		try {
			// update returns the number of rows changed: 0 when no row has this postId, and -1
			// stays only if an exception was caught.
			id = db.update(tablename, contentValues, " postId = ? ", // where
					new String[] { "" + entityId });
		} catch (Exception e) {
			e.printStackTrace();
		}
		L.d(TAG, "update:" + id + "   " + entityId);
	}

	/**
	 * 新增或修改
	 * 
	 * @param tablename
	 * @param _userId
	 * @param entityId
	 * @param entity
	 */
	public void updateOrSave(String tablename, int _userId, int entityId,
			DiaryData entity) {
		// Decides insert or update by a full read of the row first; callers in this class pass
		// entity.postId as entityId, so the row is matched by the entity's own id.
		DiaryData old = get(tablename, entityId);
		Log.e("cccc", entity.postId + " save " + entity.status);
		if (old == null) {
			save(tablename, entity);
		} else {
			update(tablename, entityId, entity);
		}
	}

	/**
	 * 根据分页获取所有的数据
	 * 
	 * @param tablename
	 * @param pager
	 * @param onLoadImg
	 *            true：只加载有图片的日记
	 * @param searchUserId
	 *            为指定查询条件（为0时为全部）
	 * @return
	 */
	public List<DiaryData> getList(String tablename, int pager,
			boolean onLoadImg, int searchUserId) {
		// sql添加的条件
		StringBuffer whereSql = new StringBuffer();
		// 图片条件
		if (onLoadImg && searchUserId > 0) {
			// Both filters: only this user's posts whose attachmentType is non-zero. A
			// searchUserId of 0 or below means no user filter in any branch.
			whereSql.append(" where userId=" + searchUserId
					+ " and  attachmentType<>0   ");
		} else if (onLoadImg) {
			// Image filter alone: any user, attachmentType not 0.
			whereSql.append(" where   attachmentType<>0   ");
		} else if (searchUserId > 0) {
			whereSql.append(" where userId=" + searchUserId + " ");
		}
		List<DiaryData> list = new LinkedList<DiaryData>();
		// Pages are 1-based with 20 rows each: pager 3 gives start 40, so LIMIT 40 , 20 returns
		// rows 41 to 60 of the sorted result.
		int start = (pager - 1) * 20;
		int end = 20;
		// Newest _updateTime comes first; rows with the same _updateTime are ordered by _dataIndex
		// ascending, so a row saved without _dataIndex (default 999) sorts after rows given
		// smaller indexes.
		Cursor c = db
				.rawQuery(
						"select postId , gameId , content , attachmentType , attachment "
								+ ",  pics , defaultImg , shareType , imageWidth , imageHeight , longitude , latitude , loc , diaryWeather , tags , audioPath , userNickname , userId , hasLike , likeNum "
								+ ", submitTime , _updateTime , _dataIndex ,status from  "
								+ tablename
								+ whereSql.toString()
								+ "  ORDER BY _updateTime DESC, _dataIndex asc  LIMIT "
								+ start + " , " + end, null);
		while (c.moveToNext()) {
			int postId = c.getInt(c.getColumnIndex("postId"));
			int gameId = c.getInt(c.getColumnIndex("gameId"));
			String content = c.getString(c.getColumnIndex("content"));
			int attachmentType = c.getInt(c.getColumnIndex("attachmentType"));
			String attachment = c.getString(c.getColumnIndex("attachment"));
			String defaultImg = c.getString(c.getColumnIndex("defaultImg"));
			JSONArray pics = null;
			try {
				String picsJson = c.getString(c.getColumnIndex("pics"));
				// Blank text is also skipped here. Unlike get, a null pics is passed to DiaryData
				// as is, so list items can carry null pics.
				if (picsJson != null && !StringUtils.isBlank(picsJson)) {
					pics = new JSONArray(picsJson);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			int shareType = c.getInt(c.getColumnIndex("shareType"));
			int imageWidth = c.getInt(c.getColumnIndex("imageWidth"));
			int imageHeight = c.getInt(c.getColumnIndex("imageHeight"));
			String longitude = c.getString(c.getColumnIndex("longitude"));
			String latitude = c.getString(c.getColumnIndex("latitude"));
			String loc = c.getString(c.getColumnIndex("loc"));
			String diaryWeather = c.getString(c.getColumnIndex("diaryWeather"));
			String tags = c.getString(c.getColumnIndex("tags"));
			String audioPath = c.getString(c.getColumnIndex("audioPath"));
			String userNickname = c.getString(c.getColumnIndex("userNickname"));
			int userId = c.getInt(c.getColumnIndex("userId"));
			int hasLike = c.getInt(c.getColumnIndex("hasLike"));
			int likeNum = c.getInt(c.getColumnIndex("likeNum"));
			long submitTime = c.getLong(c.getColumnIndex("submitTime"));
			long _updateTime = c.getLong(c.getColumnIndex("_updateTime"));
			int _dataIndex = c.getInt(c.getColumnIndex("_dataIndex"));
			int status = c.getInt(c.getColumnIndex("status"));
			Log.e("cccc", postId + "  " + status);
			DiaryData item = new DiaryData(postId, gameId, content,
					attachmentType, attachment, shareType, imageWidth,
					imageHeight, longitude, latitude, loc, diaryWeather, tags,
					audioPath, userNickname, userId, hasLike, likeNum,
					submitTime, _updateTime, _dataIndex, defaultImg, pics,
					status);
			list.add(item);
		}
		c.close();
		return list;
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		// Guarded so close can be called when the handle was never set.
		if (db != null) {
			db.close();
		}
	}

	/**
	 * 开启子线程来 保存/更新数据
	 * 
	 * @param tablename
	 * @param _userId
	 * @param list
	 */
	public void saveByThread(final String tablename, final int _userId,
			final List<DiaryData> list) {
		// A null or empty list starts no thread. The caller gets no signal when the thread ends,
		// and the writes run on the same db handle that other calls may be using.
		if (list != null && list.size() > 0) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					save(tablename, _userId, list);
				}
			}).start();
		}
	}

	@Override
	public String getTAG() {
		return TAG;
	}

	@Override
	public String getPager(String tableName, int pageNumber, int pageSize) {
		// Returns the URL that SyncDB fetches for this table and page.
		L.d(TAG, "getPager=>tableName:" + tableName + ",pageNumber:"
				+ pageNumber + ",pageSize:" + pageSize);
		// 关注游戏列表
		if (tableName.equals("Diary_Attention")) {
			return Href.getAttentionV2(pageNumber);
		}
		// 我的游戏列表
		else if (tableName.equals("Diary_My")) {
			// Which zone is fetched depends on the static UserCenterActivity.userId: the signed-in
			// user's own id uses the URL without a user id, any other id is passed in.
			if (UserCenterActivity.userId == SysApplication.getInstance()
					.getMyUserId()) {
				return Href.getZoneV2(pageNumber);
			} else {
				return Href.getZoneV2(pageNumber, UserCenterActivity.userId);
			}
		}
		// 广场-游戏日记
		else {
			// The square list is the only URL here that uses pageSize; the last argument is fixed
			// at 1.
			return Href.getFamilyGameList(pageNumber, pageSize, 1);
		}
	}

	@Override
	public boolean doJsonAndSave(String tablename, int _userId,
			Long updateTime, int pageNumber, int _dataIndex, JSONObject obj) {
		// Returns true only when a post with a positive postId was stored; a null object or a
		// failed parse returns false.
		if (obj != null) {
			// 关注页面
			if (tablename.equals("Diary_Attention")) {
				// For the attention table only page 1 is stored; objects from later pages return
				// false without being saved.
				if (pageNumber == 1) {
					CommentsAndLikeDB commentsAndLikeDB = SysApplication
							.getInstance().geCommentsAndLikeDB();
					// Only the first page-one object clears the old diary rows and all comments
					// and likes. After that isClear is false, so the rest of that page is added on
					// top. Nothing in this class sets the flag back to true.
					if (isClear) {
						// 清除数据
						clear(tablename);
						// 清除数据
						commentsAndLikeDB.delete();
						L.d(TAG, "清除关注界面数据（第一页）并储存新数据");
						isClear = false;
					}
					// 日记数据
					DiaryData attention = DiaryData.getAttention(obj);
					if (attention != null && attention.postId > 0) {
						// Stamps the sync time and position onto the post, which getList then uses
						// to order the rows.
						attention._dataIndex = _dataIndex;
						attention._updateTime = updateTime;
						// 保存/更新数据
						updateOrSave(tablename, _userId, attention.postId,
								attention);
						// 获取评论数据
						ArrayList<CommentData> commentList = CommentData
								.getCommentList(obj);
						// 获取点赞数据
						ArrayList<LikeData> liketList = LikeData
								.getLikeList(obj);
						// 保存评论数据
						if (commentList != null && commentList.size() > 0) {
							for (CommentData commentData : commentList) {
								// Each comment is tied to its post by setting the post's id before
								// saving.
								commentData.postId = attention.postId;
								commentsAndLikeDB.saveCommentData(commentData);
							}
						}
						// 保存点赞数据
						if (liketList != null && liketList.size() > 0) {
							for (LikeData likeData : liketList) {
								// Likes are linked to the post the same way.
								likeData.postId = attention.postId;
								commentsAndLikeDB.saveLike(likeData);

							}
						}
						return true;
					} else {
						L.e(TAG, "关注界面数据存储失败：" + obj);
					}
				}
			} else {
				// 日记数据
				DiaryData attention = DiaryData.getAttention(obj);
				if (attention != null && attention.postId > 0) {
					attention._dataIndex = _dataIndex;
					attention._updateTime = updateTime;
					updateOrSave(tablename, _userId, attention.postId,
							attention);
					return true;
				} else {
					L.e(TAG, "存储失败：" + obj);
				}
			}
		}
		return false;
	}

	@Override
	public void doWhenLastPager(int _userId, int pageNumber, Long updatetime) {
		// 该方法不必要做任何处理
	}

	@Override
	public void doSyncLong(int sucessNum, int startPage, int endPage) {
		// A SyncLog is only written when at least one object was saved. The same
		// setSyncMsg_MyFriend slot is used for every diary table.
		if (sucessNum > 0) {
			SysApplication.getInstance().getSpUtil()
					.setSyncMsg_MyFriend(new SyncLog(sucessNum, startPage, endPage));
		}

	}
}
