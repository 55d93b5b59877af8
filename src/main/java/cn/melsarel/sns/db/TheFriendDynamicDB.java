/*
 * Caches the current user's friend activity feed in a local SQLite table. As a SyncDB, getPager
 * builds the paged feed request, and doJsonAndSave takes each returned item's nested "feeds"
 * object. That object is then inserted or updated, keyed by feedId and userId. getList reads pages
 * back, newest sync first. The request parameters live in the inherited postDate map and the
 * connection in the inherited db.
 */
package cn.melsarel.sns.db;

import android.content.Context;
import android.database.Cursor;

import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.entity.response.TheFriendDynamicData;
import cn.melsarel.sns.util.L;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TheFriendDynamicDB extends SyncDB{
	private final String TAG = "TheFriendDynamicDB";
	
	public TheFriendDynamicDB(Context context){}

	/** 创建表格 */
	public static final String CREATE_FRIENDDYNAMIC =
			" CREATE table IF NOT EXISTS TheFriendDynamic (" +
				  "  _id INTEGER PRIMARY KEY AUTOINCREMENT,"+
				  " feedId INTEGER , "+
				  " userId INTEGER , "+
				  " content TEXT , "+
				  " friendUserId INTEGER , "+
				  " friendNick TEXT,"+
				  " pics TEXT ,"+
				  " link TEXT , "+
				  " shareType INTEGER, "+
				  " eventType INTEGER , "+
				  " relationId INTEGER , "+//关联的id
				  " hasLike INTEGER , "+
				  " status INTEGER , "+
				  " addTimeline NUMERIC ,"+
				  "_updateTime NUMERIC  , "  +
				  "_dataIndex  INTEGER DEFAULT 999  "
			      +")";
	
	@Override
	public String getTAG() {
		 return TAG;
	}
	@Override
	public String getPager(String tableName,int pageNumber,int defaultPageSize) {
        // The map is reused when it already exists, so keys from earlier calls remain.
        // access_token is added only when a current user is available; otherwise any earlier token
        // in the reused map stays. Page size goes under the key pageSize.
        if (postDate == null) postDate = new HashMap<String, String>();
        if(SysApplication.getInstance().getMy(false)!=null)
			postDate.put("access_token", SysApplication.storageManage.getAccessToken());
        postDate.put("pageNumber", pageNumber + "");
        postDate.put("pageSize", defaultPageSize + "");
        return Href.getTheFriendDynamic();
	}

	@Override
	public void doWhenLastPager(int _userId,int pageNumber, Long updatetime){
	}
	
	@Override
	public void doSyncLong(int sucessNum,int startPage,int endPage){
	}
	
	@Override
	public boolean doJsonAndSave(String tablename,int _userId,Long updateTime,int pageNumber,int _dataIndex,JSONObject obj){
		if(obj!=null){
			TheFriendDynamicData data;
			try {
				data = TheFriendDynamicData.getTheFriendDynamicData(obj.getJSONObject("feeds"));
				if(data!=null&&data.feedId>0){
					data._dataIndex = _dataIndex;
					data._updateTime = updateTime;
					updateOrSave(tablename, _userId,data.feedId,data);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		return false;
	}
	private void updateOrSave(String tablename,int _userId,int feedId,TheFriendDynamicData data){
		// The lookup receives _userId, but update only writes when _userId is greater than 0.
		if(!getDataIsExist(tablename,feedId,_userId)){//数据库中没数据就进行插入操作
			save(tablename,data,_userId);
		}else{//数据库中有数据就进行更新操作
			update(tablename,data.feedId,data,_userId);
		}
	}
	/**根据feedId判断是否在数据库中存在*/
	public boolean getDataIsExist(String tablename,int feedId,int _userId) {
		try {
			Cursor c;
			// With a user id of 0 or less, a row of any user with this feedId counts as existing.
			if(_userId>0){
				c = db.rawQuery("  select content from " + tablename + " where feedId="+feedId+" and userId="+_userId, null);
			}else{
				c = db.rawQuery("  select content from " + tablename + "  where feedId="+feedId, null);
			}
			
			if (c.moveToNext()) {
				c.close();
				return true;
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Any query error is reported as "not existing", so the caller goes on to insert.
			SysApplication.getInstance().showTipForDebug("\u64cd\u4f5c\u6570\u636eGameTutorialsDB.getDataIsExist\u5f02\u5e38");
		}
		
		return false;
	}

	/**插入数据*/
	public void save(String tablename,TheFriendDynamicData entity,int _userId) {
		if (entity == null) {
			L.e(TAG,"entity\u4e3a\u7a7a");
			return;
		}
		// Unlike TalentDB, _updateTime comes from the entity, which is the sync time set in
		// doJsonAndSave.
		db.execSQL(" insert into " + tablename + "(feedId,userId,friendUserId,friendNick,shareType,addTimeline,eventType,relationId,content,status,pics,link,hasLike,_updateTime , _dataIndex ) values(?, ?, ?, ? , ? , ? , ? , ? , ? , ? , ? , ?  , ? , ? , ?  )", new Object[] {
				entity.feedId,entity.userId,entity.friendUserId,entity.friendNick,entity.shareType,entity.addTimeline,entity.eventType,entity.relationId,entity.content,
				entity.status,entity.pics,entity.link,entity.hasLike,entity._updateTime,entity._dataIndex});
	}

	/**更新数据*/
	public void update(String tablename,int feedId,TheFriendDynamicData entity,int _userId) {
		// With a _userId of 0 or less nothing is written. Because getDataIsExist matches any user
		// in that case, an existing feed is then left unchanged.
		if(_userId>0)
			db.execSQL(" update " + tablename + " set feedId =?  , userId =?  , friendUserId =?  , friendNick =?  , shareType =?  , addTimeline=? , eventType=? ,relationId=?,content=?,status=?,pics=?, link =?  , hasLike =?  , _updateTime =?  , _dataIndex =? where  feedId="+entity.feedId+" and userId="+_userId, new Object[] {
				entity.feedId,entity.userId,entity.friendUserId,entity.friendNick,entity.shareType,entity.addTimeline,entity.eventType,entity.relationId,entity.content,
				entity.status,entity.pics,entity.link,entity.hasLike,entity._updateTime,entity._dataIndex});
	}
	
	/**根据当前页,获取一页的数据,某个用户的好友动态*/
	public List<TheFriendDynamicData> getList(String tablename,int pager,int _userId){
		List<TheFriendDynamicData> list = new LinkedList<TheFriendDynamicData>();
		// Pages start at 1 with 20 rows each; pager 2 gives "LIMIT 20 , 20". Rows with the same
		// sync time keep their _dataIndex order.
		int start = (pager - 1) * 20;
		int end = 20;
		
		Cursor c = db.rawQuery("select * from " + tablename + " where userId = " + _userId + " ORDER BY _updateTime DESC, _dataIndex asc  LIMIT "+start + " , "+end, null);
		while(c.moveToNext()){
			TheFriendDynamicData item = new TheFriendDynamicData();
			item.feedId = c.getInt(c.getColumnIndex("feedId"));
			item.userId = c.getInt(c.getColumnIndex("userId"));
			item.friendUserId = c.getInt(c.getColumnIndex("friendUserId"));
			item.friendNick = c.getString(c.getColumnIndex("friendNick"));
			item.shareType = c.getInt(c.getColumnIndex("shareType"));
			item.addTimeline = c.getLong(c.getColumnIndex("addTimeline"));
			item.eventType = c.getInt(c.getColumnIndex("eventType"));
			item.relationId = c.getInt(c.getColumnIndex("relationId"));
			item.content = c.getString(c.getColumnIndex("content"));
			item.status = c.getInt(c.getColumnIndex("status"));
			item.pics = c.getString(c.getColumnIndex("pics"));
			item.link = c.getString(c.getColumnIndex("link"));
			item.hasLike = c.getInt(c.getColumnIndex("hasLike"));
			item._updateTime = c.getLong(c.getColumnIndex("_updateTime"));
			item._dataIndex = c.getInt(c.getColumnIndex("_dataIndex"));
			list.add(item);
		}
		c.close();
		
		return list;
	}
}
