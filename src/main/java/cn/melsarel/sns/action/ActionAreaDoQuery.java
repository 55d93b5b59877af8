/*
 * Loads province, city and district rows from a local SQLite database into one shared list of
 * AttrArea objects. Each query opens the database through ActionAreaDoDB and closes it afterwards.
 * doDbList runs a province or city query on a background thread and posts a copy of the result to
 * a Handler. The query methods can also be called directly, and they return or fill that same
 * list. Every query clears the list first, so a caller holding the returned reference sees it
 * change on the next query.
 */
package cn.melsarel.sns.action;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.melsarel.sns.entity.db.common.AttrArea;
import cn.melsarel.sns.util.L;

import java.util.ArrayList;

/**
 * 地址相关操作类
 */

public class ActionAreaDoQuery {
	final String TAG = "ActionAreaDo";
	Context context;
	Handler handler;
	private ActionAreaDoDB dbm;
	private SQLiteDatabase db;
	private ListView listView;
	private BaseAdapter adapter;
	private ArrayList<AttrArea> areaArrayList;

	private String locationCityName = null;
	private final int showLevel = 2;
	/**
	 * Set to 1, 2 or 3 by the province, city and district queries.
	 */
	private int curLevel = -1;
	private AttrArea curParentArea = null;
	private String cityCode = null;
	@SuppressWarnings("unused")
	private boolean isNeedCityStep = true;

	public ActionAreaDoQuery(Context ctx) {
		super();
		areaArrayList = new ArrayList<AttrArea>();
		dbm = new ActionAreaDoDB(ctx);
	}

	public void doDbList(final String pcode, final Handler handler,
			final int activityForResultId) {
		L.d(TAG, "doDbList");
		// Runs off the calling thread so the database read does not block it, and the result
		// arrives only through the handler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				int qLevel = -1;
				ArrayList<AttrArea> result = null;
				// Locks the instance because every query clears and refills the same
				// areaArrayList. The copy made inside the lock gives the message its own list,
				// which a later query cannot clear.
				synchronized (ActionAreaDoQuery.this) {
				if (pcode == null) {
					result = initAreaForChineseProvince();
					qLevel = 1;
				} else {
					result = getAreaForCity(pcode);
					qLevel = 2;
				}
				result = new ArrayList<AttrArea>(result);
				}
				// 使用Handler发送消息
				if (handler != null) {
					// what is activityForResultId, arg1 is 1 for provinces (null pcode) or 2 for
					// cities, arg2 is -1, and obj is the copied list.
					handler.obtainMessage(activityForResultId, qLevel, -1,
							result).sendToTarget();
				}
			}
		}).start();
	}

	public ArrayList<AttrArea> initAreaForChineseProvince() {
		L.d(TAG, "获取地区:省");
		curLevel = 1;
		areaArrayList.clear();
		// 准备数据 开启过数据库
		dbm.openDatabase();
		db = dbm.getDatabase();

		try {
			// 查询数据
			Cursor cursor;
			AttrArea provience = null;
			// Skips rows with ids 32, 33 and 34, and sorts by level descending, then by code
			// ascending.
			String sql = "select id,code,name,pinyin,level from province where id not in (32,33,34 )  order by  level desc , code asc";

			cursor = db.rawQuery(sql, null);
			try {

			cursor.moveToFirst();
			// The loop adds every row but the last, and the isLast block below adds that one. With
			// a single row the loop is skipped and only that block runs. On an empty result,
			// reading from the cursor throws, the catch swallows it, and the list is returned
			// empty.
			while (!cursor.isLast()) {
				String code = cursor.getString(cursor.getColumnIndex("code"));
				int level = cursor.getInt(cursor.getColumnIndex("level"));
				int id = cursor.getInt(cursor.getColumnIndex("id"));

				// Column 2 of the select list is read as raw bytes and decoded as UTF-8 to build
				// the AttrArea.
				byte[] buf = cursor.getBlob(2);
				String name = new String(buf, "utf-8");
				provience = new AttrArea(name, code, "", level);
				areaArrayList.add(provience);
				cursor.moveToNext();
			}

			if (cursor.isLast()) {
				String code = cursor.getString(cursor
						.getColumnIndex("code"));
				int level = cursor.getInt(cursor.getColumnIndex("level"));
				int id = cursor.getInt(cursor.getColumnIndex("id"));

				byte[] buf = cursor.getBlob(2);
				String name = new String(buf, "utf-8");
				provience = new AttrArea(name, code, "", level);
				areaArrayList.add(provience);
			}
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
		}
		// This close runs after the catch, so the database is released even when a row read fails.
		// The cursor has already been closed by the inner finally.
		dbm.closeDatabase();
		db.close();

		return areaArrayList;
	}

	/**
	 * Uses the same read pattern as the province query, for rows whose pcode equals the argument,
	 * ordered by code. It also records pcode in cityCode.
	 */
	public ArrayList<AttrArea> getAreaForCity(String pcode) {
		curLevel = 2;
		cityCode = pcode;
		areaArrayList.clear();
		// 准备数据 开启过数据库
		dbm.openDatabase();
		db = dbm.getDatabase();
		try {
			// 查询数据
			Cursor cursor;
			AttrArea city = null;
			String sql = "select * from city where pcode=?"
					+ "   order by code asc ";

			cursor = db.rawQuery(sql, new String[] { pcode });
			try {

			cursor.moveToFirst();
			while (!cursor.isLast()) {
				String code = cursor.getString(cursor.getColumnIndex("code"));
				int level = cursor.getInt(cursor.getColumnIndex("level"));
				int id = cursor.getInt(cursor.getColumnIndex("id"));

				byte[] buf = cursor.getBlob(2);
				String name = new String(buf, "utf-8");
				city = new AttrArea(name, code, "", level);
				areaArrayList.add(city);
				cursor.moveToNext();
			}

			if (cursor.isLast()) {
				String code = cursor.getString(cursor
						.getColumnIndex("code"));
				int level = cursor.getInt(cursor.getColumnIndex("level"));
				int id = cursor.getInt(cursor.getColumnIndex("id"));

				byte[] buf = cursor.getBlob(2);
				String name = new String(buf, "utf-8");
				city = new AttrArea(name, code, "", level);
				areaArrayList.add(city);
			}
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
		}
		dbm.closeDatabase();
		db.close();

		return areaArrayList;
	}

	/**
	 * Fills areaArrayList with district rows for pcode instead of returning them, and does not
	 * take the lock that doDbList holds.
	 */
	public void getAreaForDistrict(String pcode) {
		curLevel = 3;
		areaArrayList.clear();
		// 准备数据 开启过数据库
		dbm.openDatabase();
		db = dbm.getDatabase();
		try {
			// 查询数据
			Cursor cursor;
			AttrArea city = null;
			String sql = "select * from district where pcode=?";

			cursor = db.rawQuery(sql, new String[] { pcode });
			try {

			cursor.moveToFirst();
			while (!cursor.isLast()) {
				String code = cursor.getString(cursor.getColumnIndex("code"));
				int level = cursor.getInt(cursor.getColumnIndex("level"));

				byte[] buf = cursor.getBlob(2);
				String name = new String(buf, "utf-8");
				city = new AttrArea(name, code, "", level);
				areaArrayList.add(city);
				cursor.moveToNext();
			}

			if (cursor.isLast()) {
				String code = cursor.getString(cursor
						.getColumnIndex("code"));
				int level = cursor.getInt(cursor.getColumnIndex("level"));

				byte[] buf = cursor.getBlob(2);
				String name = new String(buf, "utf-8");
				city = new AttrArea(name, code, "", level);
				areaArrayList.add(city);
			}
			} finally {
				cursor.close();
			}
		} catch (Exception e) {

		}
		dbm.closeDatabase();
		db.close();
	}

}
