/*
 * Keeps a local SQLite copy of titbit records for one activity and serves them back a page at a
 * time. getPager puts the request parameters for one server page into the inherited postDate map
 * and returns the endpoint URL. doJsonAndSave then takes each returned JSON item and inserts or
 * updates its row, keyed by sidelightsId. getList reads the rows back 20 at a time. Both getPager
 * and getList filter on the activityId field, so setActivityId must be called before either of
 * them.
 */
package cn.melsarel.sns.db;

import android.content.Context;
import android.database.Cursor;

import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.entity.response.BaseData;
import cn.melsarel.sns.entity.vo.TitbitsData;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TitbitsDB extends SyncDB {
	private final String TAG = "TitbitsDB";

	/**
	 * _dataIndex and _updateTime are set locally by doJsonAndSave from the sync call's arguments,
	 * not from the JSON. Longitude and latitude are stored as INTEGER columns.
	 */
	public static final String CREATE_TITBITS = " CREATE table IF NOT EXISTS "
			+ "Titbits (  " 
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT , "
			+ "sidelightsId INTEGER," 
			+ "activityId INTEGER,"
			+ "userId INTEGER," 
			+ "userNick TEXT," 
			+ "note TEXT,"
			+ "weather TEXT,"
			+ "attachmentType INTEGER," 
			+ "address TEXT," 
			+ "longitude INTEGER," 
			+ "latitude INTEGER," 
			+ "ext TEXT,"  
			+ "pics TEXT,"  
			+ "defaultImg TEXT,"  
			+ "imageWidth INTEGER," 
			+ "imageHeight INTEGER," 
			+ " status INTEGER, "
			+ "submitTime INTEGER,"
			+ "_dataIndex INTEGER,"
			+ "_updateTime INTEGER)";

	/**
	 * Defaults to 0 until setActivityId is called, and every request and query built here filters
	 * on it.
	 */
	private int activityId;

	public TitbitsDB(Context context) {
	}

	@Override
	public String getTAG() {
		return TAG;
	}

	/**
	 * Returns this so calls can chain, e.g. new TitbitsDB(ctx).setActivityId(5).getList("Titbits",
	 * 1, 0).
	 */
	public TitbitsDB setActivityId(int activityId) {
		this.activityId = activityId;
		return this;
	}

	@Override
	public String getPager(String tableName, int pageNumber,int defaultPageSize) {
		// A new map on each call keeps parameters from an earlier page from carrying over.
		postDate = new HashMap<String, String>();
		// The access token is sent only when getMy(false) returns a current user, so anonymous
		// requests still go out without it.
		if (SysApplication.getInstance().getMy(false) != null) {
			postDate.put("access_token", Href.getAccessToken());
		}
		postDate.put("activityId", "" + activityId);
		postDate.put("pageNumber", "" + pageNumber);
		postDate.put("defaultPageSize", "" + defaultPageSize);
		// The status filter is always sent as "0".
		postDate.put("status", "0");
		// Only the URL is returned; the caller reads the parameters from postDate.
		return Href.getTitbits();
	}

	@Override
	public boolean doJsonAndSave(String tablename, int _userId, Long updateTime,
			int pageNumber, int _dataIndex, JSONObject obj) {
		if (obj != null) {
			TitbitsData titbitsData = BaseData.get(obj, TitbitsData.class);
			// Null parse results and items whose activityId is 0 or negative are dropped without
			// being stored.
			if (titbitsData != null && titbitsData.activityId > 0) {
				// Stamps the local ordering fields that getList later sorts by.
				titbitsData._dataIndex = _dataIndex;
				titbitsData._updateTime = updateTime;

				updateOrSave(tablename, _userId, titbitsData.sidelightsId,
						titbitsData);
			}
		}

		// Always returns false, whether or not a row was written.
		return false;
	}

	/**
	 * 更新或者保存
	 * 
	 * @param tablename
	 * @param _userId
	 * @param sidelightsId
	 */
	public void updateOrSave(String tablename, int _userId, int sidelightsId,
			TitbitsData titbitsData) {
		// Existence is checked by sidelightsId only, not by activity, so an item with the same
		// sidelightsId overwrites the existing row.
		if (getDataIsExist(tablename, sidelightsId)== false) {
			save(tablename, titbitsData);
		} else {
			update(tablename, sidelightsId, titbitsData);
		}
	}

	public void save(String tablename, TitbitsData entity) {
		// The 19 placeholders follow the 19 column names in order. pics is stored as the
		// JSONArray's string form, and null becomes an empty string.
		db.execSQL(
				" insert into  "
						+ tablename
						+ "("
						
						+ "sidelightsId,"
						+ "activityId,"
						+ "userId,"
						+ "userNick,"
						+ "note,"
						+ "weather,"
						+ "attachmentType,"
						+ "address,"
						+ "longitude,"
						+ "latitude,"
						+ "ext,"
						+ "pics,"
						+ "defaultImg,"
						+ "imageWidth,"
						+ "imageHeight,"
						+ "status,"
						+ "submitTime,"
						+ "_dataIndex,"
						+ "_updateTime"
						+ ")"
						+ " values(?, ?, ?, ? , ? , ? , ? , ? , ? , ? , ? , ?  , ? , ? , ? , ? , ? , ? , ? )",
				new Object[] { entity.sidelightsId,
						entity.activityId,
						entity.userId,
						entity.userNick,
						entity.note,
						entity.weather,
						entity.attachmentType,
						entity.address,
						entity.longitude,
						entity.latitude,
						entity.ext,
						(entity.pics == null) ? "" : entity.pics.toString(),
						entity.defaultImg,
						entity.imageWidth,
						entity.imageHeight,
						entity.status,
						entity.submitTime,
						entity._dataIndex,
						entity._updateTime
						});

	}

	public void update(String tablename, int sidelightsId, TitbitsData entity) {

		// Rewrites every column, including sidelightsId itself, of all rows matching the given
		// sidelightsId.
		db.execSQL(" update " + tablename 
				+ " set  "
				+ "sidelightsId =?  , "
				+ "activityId =?  , "
				+ "userId =?  , " 
				+ "userNick =?  , " 
				+ "note =?  , "
				+ "weather=? , "
				+ "attachmentType=? , "
				+ "address =?  , " 
				+ "longitude =?  , " 
				+ "latitude =?  , " 
				+ "ext =?  , " 
				+ "pics =?  , " 
				+ "defaultImg =?  , " 
				+ "imageWidth =?  , " 
				+ "imageHeight =?  , " 
				
				+ "status =?  , " 
				+ "submitTime =?  , " 
				+ "_dataIndex =?  ," 
				+ "_updateTime=?  " 
				+ " where  " 
				+ "sidelightsId="
				+ sidelightsId,

				new Object[] {  entity.sidelightsId,
						entity.activityId,
						entity.userId,
						entity.userNick,
						entity.note, 
						entity.weather,
						entity.attachmentType,
						entity.address,
						entity.longitude,
						entity.latitude,
						entity.ext,
						(entity.pics == null) ? "" : entity.pics.toString(),
						entity.defaultImg,
						entity.imageWidth,
						entity.imageHeight,
						entity.status,
						entity.submitTime,
						entity._dataIndex,
						entity._updateTime
				});
	}

	public List<TitbitsData> getList(String tablename, int pager,
			int sidelightsId) {
		List<TitbitsData> list = new LinkedList<TitbitsData>();
		// Pages are 1-based with a fixed size of 20, e.g. pager 3 gives LIMIT 40, 20, which is
		// rows 41 to 60.
		int start = (pager - 1) * 20;
		int end = 20;
		// Rows are ordered newest _updateTime first, then by ascending _dataIndex among rows from
		// the same sync.
		Cursor c = db.rawQuery("  select  "
				+ "sidelightsId,"
				+ "activityId,"
				+ "userId,"
				+ "userNick,"
				+ "note,"
				+ "weather," 
				+ "attachmentType," 
				+ "address,"
				+ "longitude," 
				+ "latitude," 
				+ "ext," 
				+ "pics," 
				+ "defaultImg,"
				+ "imageWidth,"
				+ "imageHeight," 
				+ "status,"
				+ "submitTime," 
				+ "_dataIndex,"
				+ "_updateTime"
				+ " from " + tablename + "  where activityId=" + activityId
				+ " ORDER BY _updateTime DESC, _dataIndex asc" + "  LIMIT " + start + " , " + end,
				null);

		while (c.moveToNext()) {
			TitbitsData item = new TitbitsData();
			item.sidelightsId = c.getInt(c.getColumnIndex("sidelightsId"));
			item.activityId = c.getInt(c.getColumnIndex("activityId"));
			item.userId = c.getInt(c.getColumnIndex("userId"));
			item.userNick = c.getString(c.getColumnIndex("userNick"));
			item.note = c.getString(c.getColumnIndex("note"));
			item.weather = c.getString(c.getColumnIndex("weather"));
			item.attachmentType = c.getInt(c.getColumnIndex("attachmentType"));
			item.address = c.getString(c.getColumnIndex("address"));
			item.longitude = c.getInt(c.getColumnIndex("longitude"));
			item.latitude = c.getInt(c.getColumnIndex("latitude"));
			item.ext = c.getString(c.getColumnIndex("ext"));
			// A row saved with null pics holds an empty string, which makes the JSONArray
			// constructor throw. The item then keeps its default pics, the trace is printed and
			// the loop goes on.
			try {
				item.pics = new JSONArray(c.getString(c.getColumnIndex("pics")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			item.defaultImg = c.getString(c.getColumnIndex("defaultImg"));
			item.imageWidth = c.getInt(c.getColumnIndex("imageWidth"));
			item.imageHeight = c.getInt(c.getColumnIndex("imageHeight"));
			item.status = c.getInt(c.getColumnIndex("status"));
			item.submitTime = c.getLong(c.getColumnIndex("submitTime"));
			item._dataIndex = c.getInt(c.getColumnIndex("_dataIndex"));
			item._updateTime = c.getLong(c.getColumnIndex("_updateTime"));
			list.add(item);
		}
		// The cursor is closed only after every row is copied, because each getter needs it open.
		c.close();

		return list;
	}
	
	public boolean getDataIsExist(String tablename, int sidelightsId) {
		// Any matching row counts as existing; the selected status column is never read.
		Cursor c = db.rawQuery("  select status from " + tablename + "  where sidelightsId=" + sidelightsId, null);
		boolean exists = false;
		if(c.moveToNext()){
			exists = true;
		}
		c.close();
		return exists;
	}

	/**
	 * Intentionally empty: no extra step runs after a long sync.
	 */
	@Override
	public void doSyncLong(int sucessNum, int startPage, int endPage) {
		
	}

	/**
	 * Nothing happens on the last page.
	 */
	@Override
	public void doWhenLastPager(int _userId, int pageNumber, Long updatetime) {
	}

}
