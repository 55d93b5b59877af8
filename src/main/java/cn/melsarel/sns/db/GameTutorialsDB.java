/*
 * Caches game tutorials from the server in two SQLite tables and reads them back in pages of 20.
 * During sync, setPostData and getPager build the request parameters, and doJsonAndSave parses
 * each returned record and passes it to updateOrSave, which checks getDataIsExist and then inserts
 * or updates. On the read side, getList builds SQL from one filter group and maps each row through
 * getDataByCursor. A single tutorial can be read from the local GameTutorial table and refreshed
 * over HTTP at the same time, and HttpHandler hands the parsed result to the caller's Handler
 * before writing it back.
 */
package cn.melsarel.sns.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.config.ErrcodeInfo;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.entity.vo.GameTutorialsData;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.json.JSONUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameTutorialsDB extends SyncDB {
	private final String TAG="GameTutorialsDB";
	private final String selectFieldSet="id,title,summarize,minAge,maxAge,coverImage,coverImageWidth,latitude,longitude,city,province,converImageHeight,favoriteNum,talentId,talentNickName,talentHeadImage,gameTutorialType,hasProps,relationPostNum,commentNum,shareNum,hasLike,visitNum,pics,ability,category,_dataIndex ,_updateTime ,submitTime";
	private SQLiteStatement sqliteSaveState;
	private SQLiteStatement sqliteUpdateState;
	private SQLiteStatement sqliteIsExistState;
	/**
	 * Schema for the shared tutorial list. It has no userId column, so writes to this table must
	 * pass userId 0; save and update then leave that column out.
	 */
	public static final String CREATE_GAMETUTORIAL=" CREATE table IF NOT EXISTS GameTutorial ("+
			" _id INTEGER PRIMARY KEY AUTOINCREMENT , id INTEGER,title TEXT,summarize TEXT,minAge INTEGER,maxAge INTEGER,coverImage TEXT,latitude TEXT,longitude TEXT,coverImageWidth INTEGER,converImageHeight INTEGER,favoriteNum INTEGER,hasProps INTEGER,relationPostNum INTEGER,talentId INTEGER,talentNickName TEXT,talentHeadImage TEXT,gameTutorialType INTEGER,province TEXT,city TEXT,commentNum INTEGER,shareNum INTEGER,hasLike INTEGER,visitNum INTEGER,pics TEXT,ability TEXT,category TEXT"
			+", _dataIndex INTEGER,"
			+"_updateTime INTEGER,"
			+"submitTime INTEGER"
			+")";
	/**
	 * Same columns as GameTutorial plus userId, so one user's copies can be stored and queried
	 * apart from the shared list.
	 */
	public static final String CREATE_GAMETUTORIAL_MY=" CREATE table IF NOT EXISTS MyGameTutorial ("+
			" _id INTEGER PRIMARY KEY AUTOINCREMENT , id INTEGER,title TEXT,summarize TEXT,minAge INTEGER,maxAge INTEGER,coverImage TEXT,latitude TEXT,longitude TEXT,coverImageWidth INTEGER,converImageHeight INTEGER,favoriteNum INTEGER,hasProps INTEGER,relationPostNum INTEGER,talentId INTEGER,talentNickName TEXT,talentHeadImage TEXT,gameTutorialType INTEGER,province TEXT,city TEXT,commentNum INTEGER,shareNum INTEGER,hasLike INTEGER,visitNum INTEGER,pics TEXT,ability TEXT,category TEXT"
			+", _dataIndex INTEGER,"
			+"_updateTime INTEGER,"
			+"submitTime INTEGER,"
			+"userId INTEGER"
			+")";
	public GameTutorialsDB(Context context){
		 
	}
	@Override
	public String getTAG() {
		return TAG;
	}
	
	/**
	 * Replaces the inherited request-parameter map instead of merging into it, so keys from an
	 * earlier request do not carry over. A null argument leaves the map empty.
	 */
	public GameTutorialsDB setPostData(Map<String,String> postData){
		if(postDate==null)
			postDate=new HashMap<String,String>();
		else
			postDate.clear();
		
		if(postData!=null)
			postDate.putAll(postData);
		return this;
	}
	@Override
	public String getPager(String type,int page,int pageCount){
		String pagerUrl="";
		if(SysApplication.getInstance().getMy(false)!=null){
			postDate.put("access_token", Href.getAccessToken());
		}
		// Twenty per page matches the fixed page size in getList, so a server page and a local
		// page cover the same rows.
		postDate.put("pageSize", "20");
		postDate.put("pageNumber", ""+page);
		// Only the shared list asks the server for all records; an unknown type returns an empty
		// URL.
		if(type.equals("GameTutorial")){
			postDate.put("queryAll", "1");
			pagerUrl=Href.getGameTutorials();//活动列表
		}else if(type.equals("MyGameTutorial")){
			pagerUrl=Href.getGameTutorials();//活动列表-与上面无区别
		}
		return pagerUrl;
	}
	/**
	 * Reads the record under the "gameTutorials" key and stores it only when its id is positive.
	 * The row is stamped with the page position and sync time that getList later sorts by. It
	 * returns false in every case, including success.
	 */
	@Override
	public boolean doJsonAndSave(String tableName,int userId,Long timeStamp,int dataType,int dataIndex,
			JSONObject json) {
		if(json!=null)
			try{
				GameTutorialsData gameTutorial=GameTutorialsData.getGameTutorialsData(json.getJSONObject("gameTutorials"));
				if(gameTutorial!=null&&gameTutorial.id>0){
					gameTutorial._dataIndex=dataIndex;
					gameTutorial._updateTime=timeStamp;
					updateOrSave(tableName,userId, gameTutorial.id, gameTutorial);
				}
			}catch(JSONException e){
				// A missing or malformed "gameTutorials" object is only logged, and nothing is
				// written.
				e.printStackTrace();
			}
		return false;
	}

	@Override
	public void doSyncLong(int lastPageCount, int pager, int pageCount) {
		
	}
	@Override
	public void doWhenLastPager(int userId,int pager,Long timeStamp){
	}
	/**
	 * A check followed by a write, so each id is stored once per table, or once per user when
	 * userId is positive, rather than inserted again on every sync.
	 */
	private void updateOrSave(String tableName,int userId,int id,GameTutorialsData gameTutorial){
		long startTime=System.currentTimeMillis();
        boolean isExist=getDataIsExist(tableName, id,userId);
        if(!isExist){//不存在则-保存
        	save(tableName, gameTutorial,userId);
        }else{//存在则-修改
            update(tableName,gameTutorial.id,gameTutorial,userId);
        }
        
	}
	/**
	 * Inserts one row from the entity's fields. userId is written only when positive, and ability
	 * and category are left out when null. Passing "title" to insert lets SQLite accept an
	 * otherwise empty row. Insert failures are caught and shown as a debug tip.
	 */
	public void save(String tableName,GameTutorialsData entity,int userId ){
		if(entity==null){
			L.e(TAG,"entity为空");
			return ;
		}
		ContentValues cv = new ContentValues(); 
		cv.put("id",entity.id);
		cv.put("title",entity.title);
		
		cv.put("summarize",entity.summarize);
		
		cv.put("coverImageWidth",entity.coverImageWidth);
		cv.put("converImageHeight",entity.converImageHeight);
		cv.put("favoriteNum",entity.favoriteNum);
		cv.put("talentId",entity.talentId);
		cv.put("talentNickName",entity.talentNickName);
		cv.put("talentHeadImage",entity.talentHeadImage);
		cv.put("gameTutorialType",entity.gameTutorialType);
		cv.put("commentNum",entity.commentNum);
		cv.put("shareNum",entity.shareNum);
		cv.put("visitNum",entity.visitNum);
		cv.put("hasLike",entity.hasLike);
		if(userId>0)cv.put("userId",userId);
		// pics is stored as text and read back with getString in getDataByCursor.
		cv.put("pics",entity.pics.toString());
		cv.put("minAge",entity.minAge);
		cv.put("maxAge",entity.maxAge);
		if(entity.ability!=null)cv.put("ability",entity.ability.toString());
		if(entity.category!=null)cv.put("category",entity.category.toString());
		cv.put("coverImage",entity.coverImage);
		cv.put("_dataIndex",entity._dataIndex);
		cv.put("_updateTime",entity._updateTime);
		cv.put("submitTime",entity.submitTime);
		cv.put("talentNickName",entity.talentNickName);
		cv.put("latitude",entity.latitude);
		cv.put("longitude",entity.longitude);
		cv.put("city",entity.city);
		cv.put("province",entity.province);
		cv.put("hasProps",entity.hasProps);
		cv.put("relationPostNum",entity.relationPostNum);
		try{
			db.insert(tableName, "title", cv);
		}catch(Exception e){
			e.printStackTrace();
			SysApplication.getInstance().showTipForDebug("操作数据"+TAG+".save异常1");
		}
	}
	/**
	 * Overwrites an existing row with the entity's fields. It has two paths: with a positive
	 * userId it matches both id and userId, and otherwise it matches id alone through
	 * ContentValues.
	 */
	public void update(String tableName,int id,GameTutorialsData entity,int userId ){
		try{
			if(userId>0){
			// coalesce keeps the stored ability or category when the entity has null for them,
			// which matches the else branch leaving those keys out.
			db.execSQL(" update "+tableName+" set " +
					"  id =? " +
					" , title =? "+
					" , summarize =? "+
					" , minAge =? "+
					" , maxAge =? "+
					" , coverImage=? "+
					" , coverImageWidth=? "+
					" ,latitude=?,longitude=?,city=?,province=?" +
					", converImageHeight =? "
					+ " , favoriteNum =? "+
					" , talentId =? "+
					" , talentNickName =? "+
					" , talentHeadImage =? "+
					" , gameTutorialType =? "+
					" , commentNum =? "+
					" , shareNum =? "+
					" ,hasProps=?,relationPostNum=?" +
					", hasLike =? "+
					" , visitNum =? "+
					" , pics =? "+
					" ,ability =coalesce(?,ability),category =coalesce(?,category)" +
					",_dataIndex =?" +
					",_updateTime =? "
					+" , submitTime =? "
					+",userId =? "
					+"where " +
					 " id="+id+" and userId="+userId,
					new Object[]{entity.id,entity.title,entity.summarize,entity.minAge,entity.maxAge,entity.coverImage,entity.coverImageWidth,entity.latitude,entity.longitude,entity.city,entity.province,entity.converImageHeight,entity.favoriteNum,entity.talentId,entity.talentNickName,entity.talentHeadImage,entity.gameTutorialType,entity.commentNum,entity.shareNum,entity.hasProps,entity.relationPostNum,entity.hasLike,entity.visitNum,
						entity.pics.toString(),entity.ability==null?null:entity.ability.toString(),entity.category==null?null:entity.category.toString(),entity._dataIndex,entity._updateTime,entity.submitTime,userId});
			}else{
				// Shared-list path: userId is never put here because this branch only runs when
				// userId is not positive.
				ContentValues cv = new ContentValues(); 
				cv.put("id",entity.id);
				cv.put("title",entity.title);
				cv.put("summarize",entity.summarize);
				cv.put("coverImageWidth",entity.coverImageWidth);
				cv.put("converImageHeight",entity.converImageHeight);
				cv.put("favoriteNum",entity.favoriteNum);
				cv.put("talentId",entity.talentId);
				cv.put("talentNickName",entity.talentNickName);
				cv.put("talentHeadImage",entity.talentHeadImage);
				cv.put("gameTutorialType",entity.gameTutorialType);
				cv.put("commentNum",entity.commentNum);
				cv.put("shareNum",entity.shareNum);
				cv.put("visitNum",entity.visitNum);
				cv.put("hasLike",entity.hasLike);
				if(userId>0)cv.put("userId",userId);
				cv.put("pics",entity.pics.toString());
				cv.put("minAge",entity.minAge);
				cv.put("maxAge",entity.maxAge);
				if(entity.ability!=null)cv.put("ability",entity.ability.toString());
				if(entity.category!=null)cv.put("category",entity.category.toString());
				cv.put("coverImage",entity.coverImage);
				cv.put("_dataIndex",entity._dataIndex);
				cv.put("_updateTime",entity._updateTime);
				cv.put("submitTime",entity.submitTime);
				cv.put("talentNickName",entity.talentNickName);
				cv.put("latitude",entity.latitude);
				cv.put("longitude",entity.longitude);
				cv.put("city",entity.city);
				cv.put("province",entity.province);
				cv.put("hasProps",entity.hasProps);
				cv.put("relationPostNum",entity.relationPostNum);
				// Every row with this id is updated, whatever its userId.
				db.update(tableName, cv, "id = ?", new String[]{id+""});
			}
		}catch(Exception e){
			e.printStackTrace();
	    	SysApplication.getInstance().showTipForDebug("操作数据"+TAG+".update异常");
		}
	}
	/**
	 * Returns true when at least one matching row exists. It also returns false when the query
	 * throws, so a query error leads updateOrSave to insert.
	 */
	public boolean getDataIsExist(String tableName,int id,int userId ){
		try{
			Cursor c=null;
			// A positive userId limits the check to that user's copy; otherwise any row with the
			// id counts.
			if(userId>0)
				c = db.rawQuery("  select id from "+tableName +"  where id="+id+" and userId="+userId, null);
			else
				c = db.rawQuery("  select id from "+tableName +"  where id="+id, null);
			
	    	  if (c.moveToNext()){
	    	      c.close();
	    	      return true;
	    	    }
	    	  c.close();
			}catch(Exception e){
				e.printStackTrace();
		    	SysApplication.getInstance().showTipForDebug("操作数据"+TAG+".getDataIsExist异常");
			}
    	  
    	  return false ;
	}

	/**
	 * 根据达人id当前页获取活动列表
	 * @param tableName
	 * @param pager 当前页
	 * @param talentId 达人id
	 */
	public List<GameTutorialsData> getListByTalentId(String tableName,int pager,int talentId){
		return getList(tableName, pager,talentId,-1,-1,-1,-1,-1);
	}
	/**
	 * 根据儿童年龄当前页获取活动列表
	 * @param tableName
	 * @param pager minAge maxAge
	 */
	public List<GameTutorialsData> getListByAge(String tableName,int pager,int minAge,int maxAge){
		return getList(tableName, pager,-1,minAge,maxAge,-1,-1,-1);
	}
	/**
	 * 根据适合能力当前页获取活动列表
	 * @param tableName
	 * @param pager abilityType
	 */
	public List<GameTutorialsData> getListByAbilityType(String tableName,int pager,int abilityType){
		return getList(tableName, pager,-1,-1,-1,abilityType,-1,-1);
	}
	/**
	 * 根据适合类型当前页获取活动列表
	 * @param tableName
	 * @param pager categoryType
	 */
	public List<GameTutorialsData> getListByCategoryType(String tableName,int pager,int categoryType){
		return getList(tableName, pager,-1,-1,-1,-1,categoryType,-1);
	}
	/**
	 * 我的活动
	 * @param tableName
	 * @param pager
	 * @param userId
	 */
	public List<GameTutorialsData> getListByUserId(String tableName,int pager,int userId){
		return getList(tableName, pager,-1,-1,-1,-1,-1,userId);
	}
	private String getSelectStr(String tableName){
		return   " select id,title,summarize,minAge,maxAge,coverImage,coverImageWidth,latitude,longitude,city,province,converImageHeight,favoriteNum,talentId,talentNickName,talentHeadImage,gameTutorialType,hasProps,relationPostNum,commentNum,shareNum,hasLike,visitNum,pics,ability,category,_dataIndex ,_updateTime ,submitTime from "+tableName;

	}
	

    /**
     * Builds one paged query. talentId takes precedence over userId, and both take precedence over
     * the age, ability and category filters, which can be combined with "and". Rows are ordered
     * newest submitTime first, then by the sync page position.
     */
    public List<GameTutorialsData> getList(String tableName,int pager,int talentId,int minAge,int maxAge,int abilityType,int categoryType,int userId){
    	List<GameTutorialsData> list = new LinkedList<GameTutorialsData>();
    	Cursor c=null;
    	// Converts a 1-based page to a row offset. Example: pager 3 gives offset 40, so LIMIT 40 ,
    	// 20 returns rows 41 to 60. Pager 1 starts at row 0.
    	int currPage=(pager-1)*20;
    	int everyPageCount=20;
    	if(talentId!=-1){
    		c = db.rawQuery(getSelectStr(tableName)  +" where talentId = "+talentId+" ORDER BY submitTime DESC, _dataIndex asc  LIMIT "+currPage+" , "+everyPageCount, null);
    	}else if(userId>0){
    		c = db.rawQuery(getSelectStr(tableName)  +" where userId = "+userId+" ORDER BY submitTime DESC, _dataIndex asc  LIMIT "+currPage+" , "+everyPageCount, null);
    	}else{
    		// With no filter at all, the whole table is paged unfiltered.
    		if(minAge==-1&&abilityType==-1&&categoryType==-1){
    			c = db.rawQuery(getSelectStr(tableName) + " ORDER BY submitTime DESC, _dataIndex asc  LIMIT "+currPage+" , "+everyPageCount, null);
    		}else{
    			StringBuilder sqlQuery= new StringBuilder(getSelectStr(tableName)  +" where ");				
    			// Only minAge decides whether the age clause is added, and maxAge is appended as
    			// given. Example: 3 and 6 give "minAge >= 3 and maxAge <= 6", which keeps
    			// tutorials whose range fits inside 3 to 6.
    			if(minAge!=-1){
    				sqlQuery.append("minAge >= ");
    				sqlQuery.append(minAge);
    				sqlQuery.append(" and maxAge <= ");
    				sqlQuery.append(maxAge);
    			}
    			if(abilityType!=-1){
    				if(minAge!=-1){
    					sqlQuery.append(" and ");
        			}
    				// Matches the stored JSON text containing ':' + number + '}'. The leading
    				// colon stops 5 from matching ":15}", because the character before 5 there is
    				// 1.
    				sqlQuery.append(" ability like '%:");
    				sqlQuery.append(abilityType);
    				sqlQuery.append("}%'");
    			}
    			if(categoryType!=-1){
    				// An "and" is needed only when an earlier clause was written; otherwise the
    				// category clause follows "where" directly.
    				if(abilityType!=-1||minAge!=-1){
    					sqlQuery.append(" and ");
        			}
    				// category is stored as JSONArray text and is matched the same way as ability:
    				// ':' followed by the number and '}'.
    				sqlQuery.append(" category like '%:");
    				sqlQuery.append(categoryType);
    				sqlQuery.append("}%'");
    			}
    			sqlQuery.append(" ORDER BY submitTime DESC, _dataIndex asc  LIMIT ");
    			sqlQuery.append(currPage);
    			sqlQuery.append(" , ");
    			sqlQuery.append(everyPageCount);
    			c = db.rawQuery(sqlQuery.toString(), null);
    		}
    	}
    	
    	// An empty result gives an empty list, never null.
    	while (c.moveToNext()) {
    		list.add(getDataByCursor(c)); 
    	} 
    	c.close();
        return list;
    }
    /**
     * Maps the columns of getSelectStr back to an entity by name, so both must list the same
     * columns. latitude and longitude are stored as TEXT and read as doubles.
     */
    private GameTutorialsData getDataByCursor(Cursor c) {
		GameTutorialsData item=new GameTutorialsData();
		item.id=c.getInt(c.getColumnIndex("id"));
		item.title=c.getString(c.getColumnIndex("title"));
		item.summarize=c.getString(c.getColumnIndex("summarize"));
		item.minAge=c.getInt(c.getColumnIndex("minAge"));
		item.maxAge=c.getInt(c.getColumnIndex("maxAge"));
		item.coverImage=c.getString( c.getColumnIndex("coverImage"));
		item.coverImageWidth=c.getInt(c.getColumnIndex("coverImageWidth"));
		item.converImageHeight=c.getInt(c.getColumnIndex("converImageHeight"));
		item.favoriteNum=c.getInt(c.getColumnIndex("favoriteNum"));
		item.talentId=c.getInt(c.getColumnIndex("talentId"));
		item.talentNickName=c.getString(c.getColumnIndex("talentNickName"));
		item.talentHeadImage=c.getString(c.getColumnIndex("talentHeadImage"));
		item.gameTutorialType=c.getInt(c.getColumnIndex("gameTutorialType"));
		item.commentNum=c.getInt(c.getColumnIndex("commentNum"));
		item.hasProps=c.getInt(c.getColumnIndex("hasProps"));
		item.relationPostNum=c.getInt(c.getColumnIndex("relationPostNum"));
		item.shareNum=c.getInt(c.getColumnIndex("shareNum"));
		item.hasLike=c.getInt(c.getColumnIndex("hasLike"));
		item.visitNum=c.getInt(c.getColumnIndex("visitNum"));
		item.pics=c.getString(c.getColumnIndex("pics"));
		item.province=c.getString(c.getColumnIndex("province"));
		item.city=c.getString(c.getColumnIndex("city"));
		item.latitude=c.getDouble(c.getColumnIndex("latitude"));
		item.longitude=c.getDouble(c.getColumnIndex("longitude"));
		// A null or unparsable ability or category text, for example one that save skipped, leaves
		// that field as the new object had it instead of failing the row.
		try{
			item.ability=new JSONArray(c.getString(c.getColumnIndex("ability")));
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			item.category=new JSONArray(c.getString(c.getColumnIndex("category")));
		}catch(Exception e){
			e.printStackTrace();
		}
		item._updateTime=c.getLong( c.getColumnIndex("_updateTime"));
		item._dataIndex=c.getInt(c.getColumnIndex("_dataIndex"));
		item.submitTime=c.getLong( c.getColumnIndex("submitTime"));
    	return item;

	}
    /**
     * Increments in SQL, so the count rises by one over the stored value without reading it first.
     * Only the shared GameTutorial table is touched, and non-positive ids are ignored.
     */
    public void addVisitNum(int id){
    	try{
    		L.d("GameTutorialsDB","addVisitNum=>"+id);
    		if(id>0)
				db.execSQL(" update GameTutorial set " +
						"  visitNum=visitNum+1 "
						+ " where " +
								 " id=? " ,
						new Object[]{id});
    	}catch(Exception e){
    		e.printStackTrace();
	    	SysApplication.getInstance().showTipForDebug("操作数据"+TAG+".addVisitNum异常");
    	}
    }
    public void updateFavNum(int id,int num,boolean hasLike){
    	// Returns early only when both id and num are negative. hasLike is stored as 1 or 0.
    	if(id<0&&num<0)return;
    	try{
			db.execSQL(" update GameTutorial set " +
					"favoriteNum=?,hasLike=? "
					+ " where " +
							 " id=? " ,
					new Object[]{num,hasLike?1:0,id});
    	}catch(Exception e){
    		e.printStackTrace();
	    	SysApplication.getInstance().showTipForDebug("操作数据"+TAG+".addVisitNum异常");
    	}
    }
    public void updateCmtNum(int id,int num){
    	// Same guard as updateFavNum: the update runs unless both values are negative.
    	if(id<0&&num<0)return;
    	try{
			db.execSQL(" update GameTutorial set " +
					"commentNum=? "
					+ " where " +
							 " id=? " ,
					new Object[]{num,id});
    	}catch(Exception e){
    		e.printStackTrace();
	    	SysApplication.getInstance().showTipForDebug("操作数据"+TAG+".addVisitNum异常");
    	}
    }
    public void updatePostNum(int id,int num){
    	// Overwrites relationPostNum in the shared table only.
    	if(id<0&&num<0)return;
    	try{
			db.execSQL(" update GameTutorial set " +
					"relationPostNum=? "
					+ " where " +
							 " id=? " ,
					new Object[]{num,id});
    	}catch(Exception e){
    		e.printStackTrace();
	    	SysApplication.getInstance().showTipForDebug("操作数据"+TAG+".addVisitNum异常");
    	}
    }
    /**
     * 从数据库获取/加载 活动信息
     * @param gameTutorialsId
     */
    
    public GameTutorialsData loadGameTutorialByDB(int gameTutorialsId) {
    	// Reads only the shared table. LIMIT 0 , 1 returns at most one row, and the result is null
    	// when the id is not cached.
    	String tableName="GameTutorial";
    	GameTutorialsData item=null;
		int pager=0;
		int everyPageCount=1;
		Cursor c2 = db.rawQuery(getSelectStr(tableName) +" where id = "+gameTutorialsId+"   LIMIT "+pager+" , "+everyPageCount, null);//查询本地数据库
    	while(c2.moveToNext()){
			item=getDataByCursor(c2);
		}
    	c2.close();
		return item;
	}
	/**
     * 从网络中请求/加载 活动信息
     * @param gameTutorialId
     * @param cursorChangeHandler
     */
    public void loadGameTutorialByHttp(int gameTutorialId,Handler cursorChangeHandler) {
    	// Starts the request on another thread. The 190002 code tags the reply, and HttpHandler
    	// checks for it in handleMessage.
    	L.d("GameTutorialsDB","loadGameTutorialByHttp:start");
		 SysApplication.getInstance();
		 SysApplication.httpHelper.getHtmlByThread(Href.getGameTutorialsDetail(gameTutorialId),  null, true,
	   			  "utf-8", new HttpHandler(gameTutorialId,cursorChangeHandler),
	   			  190002);
	}
	/**
	 * Inner class, so it can call updateOrSave on the outer instance after a reply. It keeps the
	 * caller's Handler and the tutorial id.
	 */
	public class HttpHandler extends Handler{
	   Handler handler;
	   int gameTutorialsId;
	   public HttpHandler(int _gameTutorialsId,Handler _handler){
		   handler=_handler;
		   gameTutorialsId=_gameTutorialsId;
	   }
	   /**
	    * With this constructor the target Handler stays null, so replies are parsed and saved but
	    * not forwarded.
	    */
	   public HttpHandler (Looper looper){
		   super(looper);
	   };
	   @Override
	   public  void handleMessage(Message msg)
	   {
		   L.d("GameTutorialsDB","loadGameTutorialByHttp:handleMessage");
		   String str;
		   str=(String)msg.obj;
		   switch (msg.what)
		   {
		   case 190002:
			   Message msg2=new Message();
			   msg2.what=190002;
			   // -11111111 is used when errcode is missing, so it can be told apart from server
			   // error codes in the else branch.
			   int errcode=JSONUtils.getInt(str, "errcode", -11111111);
			   msg2.arg1=errcode;
			   // On success the reply forwarded to the caller carries arg1 0 and the entity in
			   // obj. On failure, or when parsing yields nothing, obj stays null.
			   if(errcode==0){
				   JSONObject json=JSONUtils.getJSONObject(str, "result", new JSONObject());
				   try{
					   GameTutorialsData entity=(GameTutorialsData)JSONUtils.fromJsonToJava(json.getJSONObject("gameTutorials"), GameTutorialsData.class);
					   if(entity!=null){
						   msg2.obj=entity;
						   L.d("GameTutorial:handler.sendMessage（获取http后）");
						   L.d("GameTutorialsDB","loadGameTutorialByHttp:handleMessage2");
						   // The caller is notified before the database write, so its UI does not
						   // wait on the write.
						   if(handler!=null)handler.sendMessage(msg2);
						   L.d("GameTutorialsDB","loadGameTutorialByHttp:handleMessage3");
						   L.d("GameTutorial:存储到数据库");
						   // userId 0 sends the write through the id-only paths of getDataIsExist
						   // and update, which fit the shared table.
						   updateOrSave("GameTutorial",0,entity.id,entity);
						   // The break stops the second send below: a Message that has already
						   // been sent cannot be sent again.
						   break;
					   }
				   }catch(Exception e){
					   e.printStackTrace();
					   // If the entity was already forwarded, the catch skips the second send for
					   // the same reason.
					   if(msg2.obj!=null)
						   break;
				   }
			   }else{
				   L.e("GameTutorialsDB", ErrcodeInfo.get(errcode));
				   if(errcode!=-11111111)
					   SysApplication.getInstance().showTipForDebug(ErrcodeInfo.get(errcode));
				   else
					   SysApplication.getInstance().showTipForDebug("获取达人信息-未知错误");
			   }
			   // Reached on error codes, on a null entity and on parse failures. In each case the
			   // caller still gets a 190002 reply, with the errcode in arg1 and obj null.
			   if(handler!=null)handler.sendMessage(msg2);
			   break;
		   default:break;
		   }
	   }
	}
	public GameTutorialsData loadGameTutorialByDbAndHttp(
			int gameTutorialsId,
			Handler cursorChangeHandler) {
		// Returns the cached copy at once, which may be null. The fresher server copy arrives
		// later through cursorChangeHandler, and the cache is updated after that.
		GameTutorialsData item= loadGameTutorialByDB(gameTutorialsId);
		loadGameTutorialByHttp(gameTutorialsId,cursorChangeHandler);
		return item;
	}
}
