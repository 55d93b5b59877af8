/*
 * Base for table helpers: each instance gets the writable database from the application's helper
 * when constructed and shares it with subclasses.
 */
package cn.melsarel.sns.db;

import android.database.sqlite.SQLiteDatabase;

import cn.melsarel.sns.SysApplication;

public class BaseDB {
	
	public static final String MSG_DBNAME = "melsarel.db";
	protected SQLiteDatabase db;
	public BaseDB(){
		this.db = SysApplication.getInstance().getDBHelper().getWritableDatabase();
	}
	public void dropTable(String tablename) {
		db.execSQL(" DROP TABLE  if  exists  " + tablename);
	}
}
