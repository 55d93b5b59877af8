/*
 * Caches raw server JSON responses in the single CommonData table, with one row per user id and
 * type code, and refreshes those rows from the network. Background sync methods fetch a URL, check
 * errcode and post the result to an optional Handler. They then store the raw response through
 * updateOrSave, which calls get first and then either inserts or updates. Readers such as
 * getUserProfile2 and syncBanner read the same rows back. syncBanner returns cached data at once
 * and delivers fresh data later through the Handler.
 */
package cn.melsarel.sns.db;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.entity.response.UserProfile;
import cn.melsarel.sns.entity.vo.BannerData;
import cn.melsarel.sns.entity.vo.CommonData;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.util.string.StringUtils;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class CommonDB extends BaseDB {
	/**
	 * The same statement is run by DBHelper.onCreate. _id is the local row key, while id holds the
	 * entity's own id and is what getList sorts by. Lookups key on userId plus type, but the table
	 * does not make that pair unique.
	 */
	public static final String CREATE_COMMON = " CREATE table IF NOT EXISTS CommonData ("
			+ "  _id INTEGER PRIMARY KEY AUTOINCREMENT,  "
			+ " id INTEGER , " 
			+ " type INTEGER , " 
			+ " userId INTEGER , "
			+ " data TEXT , " 
			+ " sum INTEGER , "
			+ " updateTime NUMERIC "
			+ "    )" ;
	
	// Constant for CommonData.type:
	public static final int TYPE_ProductForBabyCharacters = 1;		// type:产品介绍!

	/**
	 * Each type code selects one cached response per user. getUrl maps codes 1 to 9 to request
	 * URLs, but TYPE_Location (10) has no case there.
	 */
	public static final int TYPE_UserProfile = 2;		// type:我的资料!
	public static final int TYPE_Banner = 3;		// type:Banner !
	public static final int TYPE_Keyword = 4;		// type:热词 !
	
	public static final int TYPE_Age = 5;		// type:年龄!
	public static final int TYPE_Ability = 6;		// type:能力词!
	public static final int TYPE_Where = 7;		// type:什么周末!
	public static final int TYPE_Impression =8;	//type:宝宝感觉
	public static final int TYPE_Character = 9;	//type:宝宝性格
	public static final int TYPE_Location = 10;	//type:位置信息
	
	private final String TAG = "CommonDB";


	public CommonDB(Context context) {
	}

	/**
	 * Inserts with bound parameters and never checks for an existing row. Calling it twice for the
	 * same userId and type leaves two rows, and get then returns whichever one the cursor yields
	 * last.
	 */
	public void save(CommonData entity) {
		db.execSQL(" insert into  CommonData( id , type , userId , data , sum , updateTime) "
				+ "values(? , ? , ? , ? , ? , ?)", new Object[] {
				entity.id, entity.type, entity.userId, entity.data, entity.sum,
				entity.updateTime });
	}

	/**
	 * Returns null when no row matches. If several rows match, the loop overwrites item each time,
	 * so the last row read wins; the cursor is closed before returning.
	 */
	public CommonData get(int userIdz, int typez) {
		CommonData item = null;
		Cursor c = db
				.rawQuery(
						"  select  id , type , userId , data , sum , updateTime from CommonData "
								+ " where userId=" + userIdz + " and type="
								+ typez, null);
		while (c.moveToNext()) {
			int id = c.getInt(c.getColumnIndex("id"));
			int type = c.getInt(c.getColumnIndex("type"));
			int userId = c.getInt(c.getColumnIndex("userId"));
			String data = c.getString(c.getColumnIndex("data"));
			int sum = c.getInt(c.getColumnIndex("sum"));
			long updateTime = c.getLong(c.getColumnIndex("updateTime"));
			item = new CommonData(id, type, userId, data, sum, updateTime);
		}
		c.close();
		return item;
	}

	/**
	 * Removes every row for that user and type, duplicates included.
	 */
	public void delete(int userIdz, int typez) {
		db.execSQL(" delete from   CommonData " + " where userId=" + userIdz
				+ " and type=" + typez);
	}

	/**
	 * Rewrites all columns of every row matching the entity's own userId and type. Because the
	 * WHERE values come from the entity, those two key fields are written back unchanged.
	 */
	public void update(CommonData entity) {
		db.execSQL(
				" update CommonData set  id =?  , type =?  , userId =?  , data =?  , sum =?  , updateTime =? where userId="
						+ entity.userId + " and type=" + entity.type,
				new Object[] { entity.id, entity.type, entity.userId,
						entity.data, entity.sum, entity.updateTime });
	}
	
	/**
	 * 同步
	 * @param entity
	 */
	public synchronized void updateOrSave(CommonData entity) {
		// The method is synchronized on this instance, so the get-then-write pair cannot
		// interleave with another call on the same object. Without that, two sync threads could
		// both see no row and both insert.
		L.d(TAG, "updateOrSave");
		CommonData old = this.get(entity.userId,entity.type);
		if (old == null) {
			this.save(entity);
		} else {
			this.update(entity);
		}
	}
	
	public List<CommonData> getList(int pager) {
		List<CommonData> list = new LinkedList<CommonData>();
		// Pages are 1-based and hold 20 rows each. For pager 3, start is 40 and end is 60, so the
		// query reads LIMIT 40 , 20 (skip 40, take 20), highest id first.
		int start = (pager - 1) * 20;
		int end = pager * 20;
		Cursor c = db
				.rawQuery(
						"select id , type , userId , data , sum , updateTime from CommonData ORDER BY id DESC LIMIT "
								+ start + " , " + (end - start), null);
		while (c.moveToNext()) {
			int id = c.getInt(c.getColumnIndex("id"));
			int type = c.getInt(c.getColumnIndex("type"));
			int userId = c.getInt(c.getColumnIndex("userId"));
			String data = c.getString(c.getColumnIndex("data"));
			int sum = c.getInt(c.getColumnIndex("sum"));
			long updateTime = c
					.getLong(c.getColumnIndex("updateTime"));
			CommonData item = new CommonData(id, type, userId, data, sum,
					updateTime);
			list.add(item);
		}
		c.close();
		return list;
	}
	
	/**
	 * Any code without a case, including TYPE_Location, returns null and logs an error. sync
	 * passes that null straight to getHtml.
	 */
	public String getUrl(int TYPE) {
		String  url=null;
		switch (TYPE) {
		case TYPE_ProductForBabyCharacters: //产品介绍
			url= Href.getBabyGrowthCharacters();
			break;
		case TYPE_UserProfile: //个人信息
			url= Href.getProfile();
			break;
		case TYPE_Banner: //Banner
			url= Href.getBanner_V2(3);
			break;
		case TYPE_Keyword: //热词
			url= Href.getSearchKeyword(-1);
			break;
		case TYPE_Age: //年龄
			url= Href.getAge();
			break;
		case TYPE_Ability: // 能力
			url= Href.getGameCategoryAbility();
			break;
		case TYPE_Where: //周末
			url= Href.getWeekendType();
			break;
		case TYPE_Impression: //感觉
			url= Href.getImpressionAll(100, 1, 0);
			break;
		case TYPE_Character: //性格
			url= Href.getImpressionAll(100, 1, 1);
			break;

		default:
			url=null;
			L.e("===========匹配不到链接地址============");
			break;
		}
		return url;
	}

	/**
	 * The request runs on a new thread and is reported through handler, with activityForResultId
	 * as the message what. On errcode 0 the message obj is the response parsed into a list of cls;
	 * on any other errcode, or a null response, the obj is null. A missing errcode reads as
	 * -11111111, so it counts as failure.
	 */
	public void sync(final Handler handler,final int activityForResultId,final int type,final Class cls) {
		Thread run=new Thread(new Runnable() {
			@Override
			public void run() {
				String res = SysApplication.getInstance().httpHelper.getHtml(
						getUrl(type), null, false, "utf-8");
				if(res!=null){
					int errcode = JSONUtils.getInt(res, "errcode",
							-11111111);
					if(errcode==0){
						if (handler != null) {
							// The Handler delivers this on its own looper thread. The cache write
							// below happens after the post, under the user id read at that moment.
							handler.obtainMessage(activityForResultId, JSONUtils.getListForAnalyzeJson(res, cls)).sendToTarget();
						}
						SysApplication
								.getInstance()
								.getCommonDB()
								.updateOrSave(
										new CommonData(type,SysApplication
												.getInstance().getMyUserId(), res));
						
					}else{
						if(handler!=null){
							handler.obtainMessage(activityForResultId, null).sendToTarget();
						}
					}
				}else{
					if(handler!=null){
						handler.obtainMessage(activityForResultId, null).sendToTarget();
					}
				}
			}
		});
		run.start();
	}

    
    /****************
     * 产品介绍!*/
    public void syncBabyGrowthCharacters(final int userId, final Handler handler) {
        // On success this posts the raw response as message 5022 and stores it for the given
        // userId, with total as sum. On any other errcode nothing is posted or stored, so a
        // receiver waiting for 5022 gets no message.
        new Thread(new Runnable() {
			@Override
			public void run() {
				String res = SysApplication.httpHelper.getHtml(Href.getBabyGrowthCharacters(), null, true, "utf-8");
				int errcode =JSONUtils.getInt(res,"errcode",-11111111);
				int total =JSONUtils.getInt(res,"total",-11111111);
				if (errcode == 0) { // 同步成功！
					if (handler != null) {
						handler.obtainMessage(5022, res).sendToTarget();
					}
					SysApplication.getInstance().getCommonDB().updateOrSave(new CommonData(TYPE_ProductForBabyCharacters,userId,res,total));
				}
			}
		}).start();
    }
    /**
     * 产品介绍
     * @param userId
     */
    public CommonData getBabyGrowthCharacters(int userId) {
        return get(userId,TYPE_ProductForBabyCharacters);
    }
    
    
    
    /****************
     * 个人信息!*/
    /**
     * 同步个人信息! 1.如果缓存里没有登录信息，就不同步
     */
    public void syncUserProfile(final Handler handler) {
    	// The user id is read before the thread starts, so the response is cached under the user
    	// logged in at call time. When the id is 0 or below, nothing is fetched and no message is
    	// sent.
    	final int myUserId = SysApplication.getInstance().getMyUserId();
    	if (myUserId > 0) {
	    	new Thread(new Runnable() {
				@Override
				public void run() {
					// Message 5023 carries the raw JSON string on errcode 0 and null on any
					// failure, so the receiver tells the two cases apart by a null obj.
					String res = SysApplication.getInstance().httpHelper.getHtml(Href.getProfile(), null, false, "utf-8");
					if(res != null){
						int errcode =JSONUtils.getInt(res,"errcode",-11111111);
						if (errcode == 0) { // 同步成功！
							if (handler != null) {
								handler.obtainMessage(5023, res).sendToTarget();
							}
							SysApplication.getInstance().getCommonDB().updateOrSave(new CommonData(TYPE_UserProfile,myUserId,res));
						}else{
							if(handler!=null){
								handler.obtainMessage(5023, null).sendToTarget();
							}
						}
					}else{
						if(handler!=null){
							handler.obtainMessage(5023, null).sendToTarget();
						}
					}
				}
			}).start();
    	}
    }
    
    /**
     * 保存个人信息
     */
    public void syncUserProfile(int userId,String res){
			L.d(TAG, "syncUserProfile");
			// Non-positive user ids and blank or null responses are ignored, so this never stores
			// an empty profile.
			if (userId > 0 && !StringUtils.isBlankIncNull(res)) {
				SysApplication.getInstance().getCommonDB().updateOrSave(new CommonData(TYPE_UserProfile,userId,res));
			}
    }
    
    /**
     * 个人信息!
     */
    public CommonData getUserProfile() {
		int userId = SysApplication.getInstance().getMyUserId();
		CommonData entity = null;
		// The result is null when no user is logged in (id 0 or below) or when nothing is cached
		// for that user.
		if (userId > 0) {
			entity = get(userId,
					TYPE_UserProfile);
		}
		return entity;
	}
    
    /**
     * 对外最外层解析！返回 UserProfile！<br/>
     * 包含了{'errcode:0','userProfile':{...}}
     * @return
     */
    public UserProfile getUserProfile2(){
    	UserProfile profile=null;
    	CommonData cd=getUserProfile();
    	if(cd!=null){
    		// The cached row holds the whole response, so the profile sits under its userProfile
    		// key. A missing key gives null rather than an empty UserProfile.
    		JSONObject profileJSON=JSONUtils.getJSONObject(cd.data, "userProfile", null);
			if (profileJSON != null) {
				profile=UserProfile.get(profileJSON);
			}
    	}
    	return profile;
    }
    
    /***
     * 下载Banner,如果没有缓存或缓存超过10秒,重新请求网络;返回缓存的Banner
     * @param handler
     * @return
     */
    public List<BannerData> syncBanner(final Handler handler) {
		CommonData commonData = SysApplication.getInstance().getCommonDB().get(SysApplication.getInstance().getMyUserId(),
					CommonDB.TYPE_Banner);
		if(Constant.debug)
		L.d("banenrList_syncBanner:", "banenrList_syncBanner1:" + commonData);
		
		if(commonData!=null){
			// Computes the cache age in whole seconds, treating updateTime as milliseconds. For
			// example, a row written 7,500 ms ago gives 7, which is at most 10, so the cached list
			// is returned and no request is made.
			long isTime=(System.currentTimeMillis()-commonData.updateTime)/1000;
			if(isTime<=10){
				return BannerData.getList(commonData);
			}
		}

		// Otherwise a refresh runs in the background, posts the new list as message 5901 and then
		// caches it. Meanwhile the caller gets the stale cache, or null, from the return below.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res = SysApplication.getInstance().httpHelper.getHtml(Href.getBanner_V2(3), null, true, "utf-8");
				int errcode =JSONUtils.getInt(res,"errcode",-11111111);
				JSONUtils.getInt(res,"total",-11111111);
				if (errcode == 0) { // 同步成功！
					if(res!=null){
					CommonData cmd=new CommonData(TYPE_Banner,SysApplication.getInstance().getMyUserId(),res);
					if (handler != null) {
						handler.obtainMessage(5901, BannerData.getList(cmd)).sendToTarget();
					}
					CommonDB.this.updateOrSave(cmd);
				}
				}
			}
		}).start();
		return (commonData!=null)?BannerData.getList(commonData):null;
    }
}
