/*
 * Keeps a local SQLite table of one user's friends that mirrors the friend list fetched from the
 * server page by page. The class overrides hooks of SyncDB. getPager supplies each page's request
 * URL. doWhenFirstPagerBeforeLoadData wipes the user's rows before the first page. doJsonAndSave
 * turns each JSON item into a row stamped with the sync time and its position. doSyncLong records
 * a SyncLog once something was saved. Readers then page through rows ordered by _dataIndex, using
 * the inherited db handle.
 */
package cn.melsarel.sns.db;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.entity.response.MyFriendInfo;
import cn.melsarel.sns.entity.response.UserProfile;
import cn.melsarel.sns.entity.vo.SyncLog;
import cn.melsarel.sns.util.L;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class MyFriendInfoDB extends SyncDB {

	private final String TAG = "MyFriendInfoDB";
	/**
	 * Rows are matched by the pair (_userId, friendUserId) through getAndSql, not by _id.
	 * _updatetime holds the sync stamp and _dataIndex the display order.
	 */
	public static final String CREATE_MYFRIENDINFO = " CREATE table IF NOT EXISTS MyFriendInfo ( "
			+ " _id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "  _userId INTEGER , "
			+ " friendUserId INTEGER , "
			+ " friendNickname TEXT , "
			+ " headImgUrl TEXT , "
			+ " friendType INTEGER , "
			+ " _updatetime NUMERIC, _dataIndex  INTEGER"
			+ "      )";
	private String tablename = "MyFriendInfo";
	/**
	 * One value drives both the server page size in getPager and the LIMIT window of the
	 * three-argument getList, so a local page lines up with a server page.
	 */
	public int PageSizeForHttpAndDB = 100;

	public MyFriendInfoDB(Context context) {
		super();

	}

	public void save(MyFriendInfo entity) {
		if (entity != null) {
			// A missing stamp becomes the current time in milliseconds, so every saved row has a
			// _updatetime that deleteByUpdateState can compare.
			if (entity._updatetime == null) {
				entity._updatetime = System.currentTimeMillis();
			}
			db.execSQL(
					" insert into  "
							+ tablename
							+ "( _userId , friendUserId , friendNickname , headImgUrl , friendType , _updatetime, _dataIndex  ) values(? , ? , ? , ? , ? , ? , ?   )",
					new Object[] { entity._userId, entity.friendUserId,
							entity.friendNickname, entity.headImgUrl,
							entity.friendType, entity._updatetime,entity._dataIndex });
		}
	}

	public MyFriendInfo get(int _userIdz, int friendUserIdz) {
		MyFriendInfo item = null;
		// The query returns null when nothing matches. If several rows match, the loop overwrites
		// item, so the last row read is returned.
		Cursor c = db
				.rawQuery(
						"  select  _userId , friendUserId , friendNickname , headImgUrl , friendType , _updatetime , _dataIndex   from "
								+ tablename + "  where " + getAndSql(_userIdz, friendUserIdz), null);
		while (c.moveToNext()) {
			int _userId = c.getInt(c.getColumnIndex("_userId"));
			int friendUserId = c.getInt(c.getColumnIndex("friendUserId"));
			String friendNickname = c.getString(c
					.getColumnIndex("friendNickname"));
			String headImgUrl = c.getString(c.getColumnIndex("headImgUrl"));
			int friendType = c.getInt(c.getColumnIndex("friendType"));
			long _updatetime = c.getLong(c.getColumnIndex("_updatetime"));
			int _dataIndex = c.getInt(c.getColumnIndex("_dataIndex"));
			item = new MyFriendInfo(_userId, friendUserId, friendNickname,
					headImgUrl, friendType, _updatetime, _dataIndex);
		}
		c.close();
		return item;
	}

	public void delete(int _userId) {
		L.d(TAG, "删除数据");
		db.execSQL(" delete from   " + tablename + "  where   " + "" + "_userId = " + _userId + "");
	}
	
	public void delete(int _userId, int friendId) {
		db.execSQL(" delete from   " + tablename 
				+ " where friendUserId = " + friendId
				+ " and  " + "" + "_userId=" + _userId + "");
	}
	
	/**
	 * Drops the user's rows whose stamp differs from updatetime. Rows written by doJsonAndSave in
	 * one sync round all carry that round's updateTime, so this leaves only rows touched in that
	 * round.
	 */
	public void deleteByUpdateState(int _userId, Long updatetime) {
		L.d(TAG, "deleteByUpdateState");
		db.execSQL(" delete from   " + tablename 
					+ " where _userId = " + _userId + " and  " 	+ "_updatetime <> " + updatetime	+ "");
	}


	/**
	 * The SET clause also rewrites _userId and friendUserId from entity, so the matched row can
	 * move to a different key pair.
	 */
	public void update(int _userId, int friendUserId, MyFriendInfo entity) {
		db.execSQL(
				" update "
						+ tablename
						+ " set  _userId =?  , friendUserId =?  , friendNickname =?  , headImgUrl =?  , friendType =?  , _updatetime =? , _dataIndex=?  where  "
						+ getAndSql(_userId, friendUserId),
				new Object[] { entity._userId, entity.friendUserId,
						entity.friendNickname, entity.headImgUrl,
						entity.friendType, entity._updatetime,entity._dataIndex });
	}

	/**
	 * Looks up the pair first and inserts only when get finds nothing; otherwise the existing row
	 * is overwritten in place.
	 */
	public void updateOrSave(int _userId, int friendUserId, MyFriendInfo entity) {
		MyFriendInfo old = get(_userId, friendUserId);
		if (old == null) {
			L.d(TAG, "保存");
			save(entity);
		} else {
			L.d(TAG, "更新");
			update(_userId, friendUserId, entity);
		}
	}

	/**
	 * 获取单页用户好友对象列表
	 * 
	 * @param _userIdz
	 * @param pager
	 * @param pageSize
	 * @return 查询数据不为空时，存放 好友 对象列表对象 ， 查询数据为空时，返回的为长度为0对象列表
	 */
	public List<MyFriendInfo> getList(int _userIdz, int pager, int pageSize) {
		L.d(TAG, "getList , userIdz:" + _userIdz + ",pager:" + pager);
		List<MyFriendInfo> list = new LinkedList<MyFriendInfo>();
		// The offset counts in PageSizeForHttpAndDB rows: pager 1 gives start 0 and rows 1 to 100,
		// while pager 3 gives start 200 and rows 201 to 300 by _dataIndex.
		int start = PageSizeForHttpAndDB * (pager - 1);
		Cursor c = db
				.rawQuery(
						"select _userId , friendUserId , friendNickname , headImgUrl , friendType , _updatetime , _dataIndex  from "
								+ tablename
								+ " where _userId=" + _userIdz + "  ORDER BY _dataIndex asc LIMIT " + start
								+ " , " + PageSizeForHttpAndDB, null);
		while (c.moveToNext()) {
			int _userId = c.getInt(c.getColumnIndex("_userId"));
			int friendUserId = c.getInt(c.getColumnIndex("friendUserId"));
			String friendNickname = c.getString(c.getColumnIndex("friendNickname"));
			String headImgUrl = c.getString(c.getColumnIndex("headImgUrl"));
			int friendType = c.getInt(c.getColumnIndex("friendType"));
			long _updatetime = c.getLong(c.getColumnIndex("_updatetime"));
			int _dataIndex= c.getInt(c.getColumnIndex("_dataIndex"));
			MyFriendInfo item = new MyFriendInfo(_userId, friendUserId,
					friendNickname, headImgUrl, friendType, _updatetime,_dataIndex);
			list.add(item);
			L.d(TAG, "getList,friendNickname:" + friendNickname);

		}
		c.close();
		return list;
	}
	
	/**
	 * 获取单页用户好友对象列表
	 * 
	 * @param _userIdz
	 * @param pager
	 * @param pageSize
	 * @return 查询数据不为空时，存放 好友 对象列表对象 ， 查询数据为空时，返回的为长度为0对象列表
	 */
	public List<MyFriendInfo> getList(String tabName,int _userIdz, int pager, int pageSize) {
		L.d(TAG, "getList , userIdz:" + _userIdz + ",pager:" + pager);
		List<MyFriendInfo> list = new LinkedList<MyFriendInfo>();
		// Here the window comes from the pageSize argument: with pageSize 20 and pager 2, start is
		// 20 and rows 21 to 40 are returned.
		int start = pageSize * (pager - 1);
		Cursor c = db
				.rawQuery(
						"select _userId , friendUserId , friendNickname , headImgUrl , friendType , _updatetime , _dataIndex  from "
								+ tablename
								+ " where _userId=" + _userIdz + "  ORDER BY _dataIndex asc LIMIT " + start
								+ " , " + pageSize, null);
		while (c.moveToNext()) {
			int _userId = c.getInt(c.getColumnIndex("_userId"));
			int friendUserId = c.getInt(c.getColumnIndex("friendUserId"));
			String friendNickname = c.getString(c.getColumnIndex("friendNickname"));
			String headImgUrl = c.getString(c.getColumnIndex("headImgUrl"));
			int friendType = c.getInt(c.getColumnIndex("friendType"));
			long _updatetime = c.getLong(c.getColumnIndex("_updatetime"));
			int _dataIndex= c.getInt(c.getColumnIndex("_dataIndex"));
			MyFriendInfo item = new MyFriendInfo(_userId, friendUserId,
					friendNickname, headImgUrl, friendType, _updatetime, _dataIndex);
			list.add(item);
			L.d(TAG, "getList,friendNickname:" + friendNickname);

		}
		c.close();
		return list;
	}
	
	/**
	 * 获取用户好友Id列表
	 * 
	 * @param _userIdz
	 * @return 查询数据不为空时，存放 好友Id 的列表对象 ， 查询数据为空时，返回的为长度为0对象列表
	 */
	public List<Integer> getFriendIdList(int _userIdz) {
		L.d(TAG, "getFriendIdList , userIdz:" + _userIdz);
		List<Integer> list = new LinkedList<Integer>();
		// The user id is passed as a bound string argument, and the list is empty when the user
		// has no friends stored.
		Cursor c = db
				.rawQuery(
						"select friendUserId from " + tablename
								+ " where _userId = ?", 
								new String[]{""+_userIdz});
		while (c.moveToNext()) {
			int friendUserId = c
					.getInt(c.getColumnIndex("friendUserId"));
			list.add(friendUserId);
			L.d(TAG, "getFriendIdList,FriendId:" + friendUserId);

		}
		c.close();
		return list;
	}

	/**
	 * A _userId of zero or less drops the user filter: getAndSql(0, 7) yields " friendUserId=7 ",
	 * which matches that friend under any user, while getAndSql(5, 7) yields " _userId=5 and
	 * friendUserId=7 ".
	 */
	private String getAndSql(int _userId, int friendUserId) {
		return _userId <= 0 ? " friendUserId=" + friendUserId + " " : " _userId="
				+ _userId + " and friendUserId=" + friendUserId + " ";
	}

	@Override
	public String getTAG() {
		return TAG;
	}


	public int getPageSizeForHttpAndDB() {
		return PageSizeForHttpAndDB;
	}
	
	@Override
	public String getPager(String tableName, int pageNumber, int defaultPageSize) {
		// The URL depends only on pageNumber and PageSizeForHttpAndDB, which keeps server paging
		// aligned with the local page size.
		return Href.getFriend( pageNumber, PageSizeForHttpAndDB);
	}

	@Override
	public boolean doJsonAndSave(String tablename, int _userId, Long updateTime,
			int pageNumber, int _dataIndex, JSONObject obj) {
		L.d(TAG, "doJsonAndSave");
		
		if (obj != null) {
			// Parsed items with a missing or non-positive friendUserId are logged and rejected
			// with false. Accepted items are stamped with the owning user, this round's updateTime
			// and their _dataIndex, then upserted and reported as true.
			MyFriendInfo f = MyFriendInfo.get(obj,
					MyFriendInfo.class);
			if (f != null && f.friendUserId > 0) {
				f._userId = _userId;
				f._updatetime = updateTime;
				f._dataIndex = _dataIndex;
				updateOrSave(_userId, f.friendUserId, f);
				return true;
			} else {
				L.e(TAG, "存储失败：" + obj);
			}
		}
		return false;
	}

	@Override
	public void doWhenLastPager(int _userId, int pageNumber, Long updatetime) {
	}

	/**
	 * Clears every friend row of the user before the first page is stored, so the table is rebuilt
	 * from the server response rather than merged with stale rows.
	 */
	@Override
	public void doWhenFirstPagerBeforeLoadData(int _userId, Long updatetime, int sucessNum) {
		delete(_userId);
	}

	
	
	public void startSyncByThread(Handler handler, int start, int end) {
		// The sync runs only for the currently signed-in profile. With no profile, nothing is
		// started and the handler receives nothing from here.
		UserProfile my = SysApplication.getInstance().getMy(false);
		if(my != null){
			int _userId = my.userId;
			super.startSyncByThread(tablename, _userId, handler, start, end);
		}
		
	}

	@Override
	public void doSyncLong(int sucessNum, int startPage, int endPage) {
		// A SyncLog with the saved count and page range is written to preferences only when at
		// least one item was stored.
		if(sucessNum > 0){
			SysApplication.getInstance().getSpUtil().setSyncMsg_MyFriend(new SyncLog(sucessNum , startPage, endPage));
		}
	}

}
