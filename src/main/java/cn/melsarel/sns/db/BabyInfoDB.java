/*
 * Caches baby profile records in a table whose name the caller supplies, using the database handle
 * that BaseDB opens. JSON arrays from the server are parsed, stamped with the current time and
 * inserted or updated by baby id. Lists can also be inserted directly. Rows are read back by id,
 * either as the nickname alone or as pages of twenty. Inserts reuse one compiled statement kept on
 * the instance.
 */
package cn.melsarel.sns.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.entity.response.BabyInfo;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class BabyInfoDB extends BaseDB{

	
	
	/**
	 * Schema for the table; save, update and the queries expect these column names in whatever
	 * table name they are given.
	 */
	public final static String CREATE_BABY_INFO = " CREATE table IF NOT EXISTS BabyInfo ("
			+ "  _id INTEGER PRIMARY KEY AUTOINCREMENT,  id INTEGER,babySex INTEGER,babyBirthday TEXT,babyNickname TEXT"
			+ " , babyImpressions TEXT,userId INTEGER,babyRelationName TEXT"
			+ " ,_updateTime NUMERIC " + " , _dataIndex  INTEGER" + " )";
	private SQLiteStatement sqliteSaveState;
	private String sqliteSaveTable;
	private final String TAG = "MelsarelDB";

	public BabyInfoDB(Context context) {
	}
	

	
	/**
	 * Returns false only for a null array; otherwise each parsed entry is stamped with the current
	 * time and inserted or updated, and true is returned.
	 */
	public boolean doJsonAndSave(String tablename,JSONArray obj)
	{


		if(obj!=null){
			List<BabyInfo> babyInfos= BabyInfo.getListWithImpress(obj);
			for(int i=0;i<babyInfos.size();i++){
				babyInfos.get(i)._updateTime = System.currentTimeMillis();
				updateOrSave(tablename, SysApplication.getInstance().getMyUserId(), babyInfos.get(i).id, babyInfos.get(i));	
			}
			return true;
		}
		return false;
	}

	public void updateOrSave(String tablename,int _userId ,int id, BabyInfo data){
		// Existence is decided by the baby id column alone, so any row with that id is overwritten
		// even if it belongs to another user.
		if (!getDataIsExist(tablename,id)) {
			save(tablename, data);
		} else {
			update(tablename,id, data);
		}
	}

	public void saveList(String tablename,List<BabyInfo> babyInfoList){
		if(babyInfoList!=null){
			for(int i=0;i<babyInfoList.size();i++){
				babyInfoList.get(i)._updateTime = System.currentTimeMillis();
				save(tablename, babyInfoList.get(i));
			}
		}
	}
	public void save(String tablename,BabyInfo entity) {
		// Compiled on the first call and reused for later inserts into the same table through this object.
		if(sqliteSaveState==null || !tablename.equals(sqliteSaveTable)){
			// The old statement is closed before a new one is compiled for a different table, so
			// alternating table names recompile on every call.
			if(sqliteSaveState!=null){
				sqliteSaveState.close();
			}
			sqliteSaveState = db.compileStatement(" insert into  "
					+ tablename
					+ "(id ,babySex ,babyBirthday,babyNickname  , babyImpressions ,userId ,babyRelationName,_dataIndex,_updateTime) values(?, ?, ?, ? , ? , ? , ? , ? , ?  )");
			sqliteSaveTable = tablename;
		}
		// bindString rejects null, so birthday, nickname and relation name must be non-null, and
		// impressions must be a non-null JSON array.
		sqliteSaveState.clearBindings();
		sqliteSaveState.bindLong(1, entity.id);
		sqliteSaveState.bindLong(2, entity.babySex);
		sqliteSaveState.bindString(3, entity.babyBirthday);
		sqliteSaveState.bindString(4, entity.babyNickname);
		sqliteSaveState.bindString(5, entity.babyImpressions.toString());
		sqliteSaveState.bindLong(6, entity.userId);
		sqliteSaveState.bindString(7, entity.babyRelationName);
		sqliteSaveState.bindLong(8, entity._dataIndex);
		sqliteSaveState.bindLong(9, entity._updateTime);

		sqliteSaveState.executeInsert();

	}

	public void update(String tablename,int id, BabyInfo entity) {
		db.execSQL(
				" update "
						+ tablename
						+ " set  id =?  , babySex =?  , babyBirthday =?  , babyNickname =?   , babyImpressions =?  , userId =?  , babyRelationName =? , _dataIndex =?  ,_updateTime=?  where  id="
						+ id,
				new Object[] { entity.id, entity.babySex, entity.babyBirthday,entity.babyNickname,
						entity.babyImpressions, entity.userId,
						entity.babyRelationName, entity._dataIndex,entity._updateTime });

	}

	public void delete(String tablename,int id) {

		db.execSQL(" delete from   " + tablename + " where id=" + id);
	}

	public void clear(String tablename,int userId) {

		db.execSQL(" delete from   " + tablename + " where userId=" + userId);
	}

	public boolean getDataIsExist(String tablename,int babyid) {
		Cursor c = db.rawQuery("  select userId from " + tablename + "  where id="
				+ babyid, null);
		// Any row with this id counts; the selected column value is never read.
		boolean exists = c.moveToNext();
		c.close();
		return exists;
	}
      
	public String getMelsarelName(String tablename,int babyid) {
		String babyNickname=null;
		Cursor c = db.rawQuery("  select babyNickname from " + tablename + "  where id="
				+ babyid, null);
		// Takes the first matching row; returns null when no row has this id.
		if (c.moveToNext()) {
			babyNickname = c.getString(c.getColumnIndex("babyNickname"));
			c.close();
			return babyNickname;
		}else{
			c.close();
			return null;
		}
	}
	public List<BabyInfo> getList(String tablename,int pager, int id) {
		List<BabyInfo> list = new LinkedList<BabyInfo>();
		// Pages are 20 rows: pager 1 gives LIMIT 0, 20 and pager 3 gives LIMIT 40, 20. Rows come
		// newest _updateTime first, with ties in insertion order.
		int start = (pager - 1) * 20;
		int end = 20;
		Cursor c = db
				.rawQuery(
						"  select  id ,babySex ,babyBirthday,babyNickname  , babyImpressions ,userId ,babyRelationName,_dataIndex,_updateTime from "
								+ tablename + "  where id=" + id + " ORDER BY _updateTime DESC, _id asc  LIMIT "
								+ start + " , " + end, null);

		while (c.moveToNext()) {
			BabyInfo item = new BabyInfo();
			item.id = c.getInt(c.getColumnIndex("id"));
			item.babySex = c.getInt(c.getColumnIndex("babySex"));
			item.userId = c.getInt(c.getColumnIndex("userId"));
			item.babyNickname = c
					.getString(c.getColumnIndex("babyNickname"));
			item.babyRelationName = c.getString(c
					.getColumnIndex("babyRelationName"));
			// A stored impressions string that fails to parse is only printed; the item is still
			// added, without that field set here.
			try {
				item.babyImpressions = new JSONArray(c.getString(c
						.getColumnIndex("babyImpressions")));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			item.babyBirthday = c.getString(c.getColumnIndex("babyBirthday"));
			item._dataIndex = c.getInt(c.getColumnIndex("_dataIndex"));
			item._updateTime = c.getLong(c.getColumnIndex("_updateTime"));
			list.add(item);
		}
		c.close();

		return list;
	}
}
