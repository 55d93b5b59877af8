/*
 * Persists friend profiles in the friendInfo SQLite table through the db handle inherited from
 * BaseDB, and addresses each row by the pair (_userId, userId). Writes go through save, update or
 * updateOrSave; updateOrSave calls get first and then either inserts or rewrites. Both save and
 * update stamp the entity's _updateTime with the current clock before writing. Lookups, deletes
 * and updates share one WHERE clause from getAndSql, so a _userId of zero or less widens each of
 * them to match on userId alone. getList reads fixed pages of 20 rows.
 */
package cn.melsarel.sns.db;

import android.content.Context;
import android.database.Cursor;

import cn.melsarel.sns.entity.response.FriendInfo;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FriendInfoDB extends BaseDB {
	/**
	 * Schema for the friendInfo table: _id is the auto-increment row key and sets the paging order
	 * in getList, while _updateTime holds the milliseconds stamped by save and update.
	 */
	public static final String CREATE_FRIENDINFO = " CREATE table IF NOT EXISTS "
			+ "friendInfo"
			+ " (  _id INTEGER PRIMARY KEY AUTOINCREMENT,   "
            + "_userId INTEGER ,  "
            + "userId INTEGER ,  "
			+ "nickName TEXT ,  "
			+ "sign TEXT ,  "
			+ "sex INTEGER ,  "
			+ "friendship INTEGER ,  "
			+ "friendType INTEGER ,  "
			+ "country TEXT ,  "
			+ "city TEXT ,  "
			+ "province TEXT ,  "
			+ "safflowerNum INTEGER ,  "
			+ "experience INTEGER   , "
			+ "_updateTime  NUMERIC "
			+ ")";
	/**
	 * The context argument is neither stored nor used.
	 */
	public FriendInfoDB(Context context) {

	}
	/**
	 * A null entity is ignored. The caller's object is modified: its _updateTime is overwritten
	 * before the insert, so the caller's copy matches the stored row afterwards. No existence
	 * check is made, so two calls for the same pair give two rows; updateOrSave checks first.
	 */
	public void save(FriendInfo entity) {
		if(entity!=null ){
			entity._updateTime=System.currentTimeMillis();
			db.execSQL(
                    " insert into  " + "friendInfo" +
                    "( _userId , " +
                    "userId , " +
                    "nickName , " +
                    "sign , " +
                    "sex , " +
                    "friendship , " +
                    "friendType , " +
                    "country , " +
                    "city , " +
                    "province , " +
                    "safflowerNum , " +
                    "experience , " +
                    "_updateTime " +
                    ")" +
                    " values(? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? ,? "+")" ,
                    new Object[] {
                            entity._userId ,
                            entity.userId ,
                            entity.nickName ,
                            entity.sign ,
                            entity.sex ,
                            entity.friendship ,
                            entity.friendType ,
                            entity.country ,
                            entity.city ,
                            entity.province ,
                            entity.safflowerNum ,
                            entity.experience ,
                            entity._updateTime
                    });
        }
	}

	/**
	 * Returns the row matching getAndSql(_userId, userId) that has the newest _updateTime, or null
	 * when none matches. Only the first cursor row is read, and the cursor is closed before
	 * returning.
	 */
	public FriendInfo get( int _userId, int userId) {
		FriendInfo item = null;
		Cursor c = db.rawQuery("  select  "
                        +"_userId , "
                        +"userId , "
                        +"nickName , "
                        +"sign , "
                        +"sex , "
                        +"friendship , "
                        +"friendType , "
                        +"country , "
                        +"city , "
                        +"province , "
                        +"safflowerNum , "
                        +"experience , "
                        +"_updateTime"+
                        " from "+"friendInfo"+
                        "  where " + getAndSql ( _userId , userId )+
                        "   order by _updateTime desc  ",null) ;
        if (c.moveToNext()) {
            int _userId_s = c.getInt(c.getColumnIndex("_userId")) ;
            int userId_s = c.getInt(c.getColumnIndex("userId")) ;
            String nickName_s = c.getString(c.getColumnIndex("nickName")) ;
            String sign_s = c.getString(c.getColumnIndex("sign")) ;
            int sex_s = c.getInt(c.getColumnIndex("sex")) ;
            int friendship_s = c.getInt(c.getColumnIndex("friendship")) ;
            int friendType_s = c.getInt(c.getColumnIndex("friendType")) ;
            String country_s = c.getString(c.getColumnIndex("country")) ;
            String city_s = c.getString(c.getColumnIndex("city")) ;
            String province_s = c.getString(c.getColumnIndex("province")) ;
            int safflowerNum_s = c.getInt(c.getColumnIndex("safflowerNum")) ;
            int experience_s = c.getInt(c.getColumnIndex("experience")) ;
            Long _updateTime_s = c.getLong(c.getColumnIndex("_updateTime")) ;
                        item = new FriendInfo(
                                _userId_s ,
                                userId_s ,
                                nickName_s ,
                                sign_s ,
                                sex_s ,
                                friendship_s ,
                                friendType_s ,
                                country_s ,
                                city_s ,
                                province_s ,
                                safflowerNum_s ,
                                experience_s ,
                                _updateTime_s
                        ) ;
		}
		c.close() ;
		return item ;
	}

	/**
	 * Deletes every row matched by getAndSql, so with _userId <= 0 all rows for that userId are
	 * removed, whatever their _userId.
	 */
	public void delete( int _userId, int userId) {
		db.execSQL(" delete from   "+"friendInfo"+ " where  " + getAndSql ( _userId , userId )) ;
	}


	/**
	 * The WHERE pair selects the rows, but the new values, including _userId and userId, come from
	 * entity, so a row can move to a different pair. Every matching row is rewritten. A null
	 * entity is ignored; otherwise its _updateTime is set to now first.
	 */
	public void update( int _userId, int userId,   FriendInfo entity ) {
		if (entity!=null ){
			entity._updateTime=System.currentTimeMillis();
			db.execSQL(" update " + "friendInfo"
                    + " set  _userId =?  , userId =?  , nickName =?  , sign =?  , sex =?  , friendship =?  , friendType =?  , country =?  , city =?  , province =?  , safflowerNum =?  , experience =? ,  _updateTime=?" +" where  " + getAndSql ( _userId , userId )
                    ,new Object[]{entity._userId , entity.userId , entity.nickName , entity.sign , entity.sex , entity.friendship , entity.friendType , entity.country , entity.city , entity.province , entity.safflowerNum , entity.experience , entity._updateTime});}

	}

	/**
	 * Inserts when get finds no row for the pair and updates otherwise. With _userId <= 0, both
	 * the check and the update match on userId alone, so an existing row under any _userId is
	 * overwritten.
	 */
	public void updateOrSave( int _userId, int userId,   FriendInfo entity) {
        FriendInfo old=get(_userId,userId);
        if (old==null){
            save(entity);
        }else {
            update( _userId,  userId,   entity );
        }


	}

	/**
	 * Page numbers start at 1: pager 1 gives LIMIT 0 , 20 and pager 3 gives LIMIT 40 , 20 (offset,
	 * count). Rows are taken newest _id first and the page is then reversed, so with _ids 1 to 25,
	 * page 1 returns 6..25 and page 2 returns 1..5, each in ascending order.
	 */
	public List<FriendInfo> getList(int pager) {
		List<FriendInfo> list = new LinkedList<FriendInfo>();

        int start=(pager-1) *20;
        int end=(pager)*20;
		Cursor c = db
				.rawQuery("select _userId , userId , nickName , sign , sex , friendship , friendType , country , city , province , safflowerNum , experience  , _updateTime"+
                        " from "+"friendInfo"+" ORDER BY _id DESC LIMIT "+
                        start + " , "+(end-start)
						, null);
		while (c.moveToNext()) {
            int _userId = c.getInt(c.getColumnIndex("_userId")) ;
            int userId = c.getInt(c.getColumnIndex("userId")) ;
            String nickName = c.getString(c.getColumnIndex("nickName")) ;
            String sign = c.getString(c.getColumnIndex("sign")) ;
            int sex = c.getInt(c.getColumnIndex("sex")) ;
            int friendship = c.getInt(c.getColumnIndex("friendship")) ;
            int friendType = c.getInt(c.getColumnIndex("friendType")) ;
            String country = c.getString(c.getColumnIndex("country")) ;
            String city = c.getString(c.getColumnIndex("city")) ;
            String province = c.getString(c.getColumnIndex("province")) ;
            int safflowerNum = c.getInt(c.getColumnIndex("safflowerNum")) ;
            int experience = c.getInt(c.getColumnIndex("experience")) ;
            Long _updateTime = c.getLong(c.getColumnIndex("_updateTime")) ;
                        FriendInfo item = new FriendInfo(
                                _userId ,
                                userId ,
                                nickName ,
                                sign ,
                                sex ,
                                friendship ,
                                friendType ,
                                country ,
                                city ,
                                province ,
                                safflowerNum ,
                                experience ,
                                _updateTime
                        );
			list.add(item);
		}
		c.close();
		// Reversing after the query keeps the page selection newest-first while handing the rows
		// back oldest-first.
		Collections.reverse(list);
		return list;
	}

	/**
	 * Builds the shared WHERE clause: (0, 7) gives " userId=7 " and (3, 7) gives " _userId=3 and
	 * userId=7 ".
	 */
	private String getAndSql(int _userId,int userId) {

		 if(_userId<=0){
			 return " userId="+userId+" " ;
		 }else {
			 return " _userId="+_userId+" and userId="+userId+" " ;
		 }
	 }

}
