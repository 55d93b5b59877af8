/*
 * Caches talent profiles per user in a local SQLite table and refreshes them from the server. The
 * sync hooks getPager and doJsonAndSave build a paged list request and pass each JSON item to
 * updateOrSave, which inserts or updates a row keyed by talentId and userId. loadByDbAndHttp
 * returns the cached followed row at once. When there is no such row, or it is older than a short
 * validity window, it also starts a detail request. Its HttpHandler parses the reply, forwards it
 * to the caller's Handler as message 1030 and stores it through the same updateOrSave path.
 */
package cn.melsarel.sns.db;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.config.ErrcodeInfo;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.entity.response.BaseData;
import cn.melsarel.sns.entity.vo.TalentData;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.json.JSONUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class TalentDB extends SyncDB {
	private final String TAG = "TalentDB";

	/**
	 * The table as created has no signInfo column. save, update and getList all name signInfo, so
	 * UPDATE_TALENT must also have run on the database before they are used.
	 */
	public static final String CREATE_TALENT = " CREATE table IF NOT EXISTS Talent (  _id INTEGER PRIMARY KEY AUTOINCREMENT , talentId INTEGER, nickName Text,fansNum INTEGER, favoriteNum INTEGER, visitNum INTEGER, spaceVisitNum INTEGER, talentHeadImg Text,talentSpaceImg Text,followed INTEGER,userId INTEGER,_dataIndex INTEGER,_updateTime INTEGER)";
	public static final String UPDATE_TALENT = "ALTER TABLE Talent ADD COLUMN signInfo TEXT";

	public TalentDB(Context context) {
	}

	@Override
	public String getTAG() {
		return TAG;
	}

	@Override
	public String getPager(String tableName,int pageNumber,int defaultPageSize) {
		// A fresh map is built on each call, so parameters from an earlier page never carry over;
		// the page size is sent under the key defaultPageSize.
		postDate = new HashMap<String, String>();
		postDate.put("access_token", Href.getAccessToken());
		postDate.put("pageNumber", "" + pageNumber);
		postDate.put("defaultPageSize", "" + defaultPageSize);
		return Href.getTalentList();
	}

	@Override
	public void doWhenLastPager(int _userId,int pageNumber, Long updatetime) {
	}

	@Override
	public void doSyncLong(int sucessNum, int startPage, int endPage) {
	}
	
	@Override
	public boolean doJsonAndSave(String tablename, int _userId, Long updateTime, int pageNumber, int _dataIndex, JSONObject obj) {
		if (obj != null) {
			TalentData data =  BaseData.get(obj, TalentData.class);
			if (data!=null&&data.talentId>0) {
				data._dataIndex=_dataIndex;
				data._updateTime = updateTime;
				updateOrSave(tablename, _userId, data.talentId, data);
			}
		}
		return false;
	}
	
	/**设置关注 */
	public void setAttention(boolean isAttention,int fanNum,int talentId,int userId){
		if(talentId>0&&userId>0){
			if(isAttention){
				db.execSQL(" update Talent set fansNum=?,followed=?  where  talentId=? and userId=?",
						new Object[] {fanNum,1,talentId,userId});
			}else{
				db.execSQL(" update Talent set fansNum=?,followed=?  where  talentId=? and userId=?",
						new Object[] {fanNum,0,talentId,userId});
			}
		}
	}

	public void updateOrSave(String tablename,int _userId,int talentId, TalentData data) {
		// The check and the write are separate statements, and only this check keeps one row per
		// (talentId, userId); the table itself has no unique constraint on that pair.
		if (!getDataIsExist(tablename, talentId, _userId)) {
			// 数据库中没数据就进行插入操作
			save(tablename, data, _userId);
		} else {
			// 数据库中有数据就进行更新操作
			update(tablename, talentId, data, _userId);
		}
	}

	/** 插入数据 */
	public void save(String tablename, TalentData entity, int _userId) {
		// _updateTime is stamped with the current clock, not entity._updateTime, so the freshness
		// test in loadByDbAndHttp measures the time since this write.
		db.execSQL(
				" insert into  "
						+ tablename
						+ "(talentId,nickName,fansNum,favoriteNum, visitNum,spaceVisitNum,talentHeadImg,talentSpaceImg,followed,_dataIndex,_updateTime,userId,signInfo) values(?, ?, ?, ? , ? , ? , ? , ? , ? , ? , ? ,? ,?)",
				new Object[] { entity.talentId, entity.nickName, entity.fansNum, entity.favoriteNum,
						entity.visitNum, entity.spaceVisitNum, entity.talentHeadImg, entity.talentSpaceImg
						, entity.followed ,entity._dataIndex, System.currentTimeMillis(), _userId, entity.signInfo
						});
	}
	/** 更新数据 */
	public void update(String tablename,int talentId, TalentData entity, int _userId) {
		// Sets the same columns as save except userId, which appears only in the WHERE clause;
		// _updateTime is again the current clock.
		db.execSQL(
				" update "
						+ tablename
						+ " set talentId=? ,nickName=? ,fansNum=? ,favoriteNum=? ,visitNum=? ,spaceVisitNum=? ,talentHeadImg=? ,talentSpaceImg=? ,followed=? ,_dataIndex=? ,_updateTime=? ,signInfo=? where  talentId="+talentId+" and userId="+_userId,
				new Object[] { entity.talentId, entity.nickName, entity.fansNum, entity.favoriteNum,
					entity.visitNum, entity.spaceVisitNum, entity.talentHeadImg, entity.talentSpaceImg
					, entity.followed ,entity._dataIndex , System.currentTimeMillis(), entity.signInfo });
	}
	
	/** 根据当前页,获取一页的数据,某个用户关注的达人,_updateTime desc,_dataIndex asc*/ 
	public List<TalentData> getList(String tablename,int pager,int _userId){
		// A talentId of -1 fails the talentId>0 test below, so no talent filter is added.
		return getList(tablename, pager, -1, _userId);
	}

	/** 根据当前页,获取一页的数据,某个用户关注的达人,talentId>0时只取该达人*/ 
	public List<TalentData> getList(String tablename,int pager,int talentId,int _userId){
		List<TalentData> list = new LinkedList<TalentData>();
		// Pages start at 1. For pager 3, start is 40 and the query ends "LIMIT 40 , 20": it skips
		// 40 rows and returns up to 20.
		int start = (pager - 1) * 20;
		int end = 20;
		StringBuilder sb  = new StringBuilder();
		sb.append("  select talentId,nickName,fansNum,favoriteNum, visitNum,spaceVisitNum,talentHeadImg,talentSpaceImg,followed,_dataIndex,_updateTime,signInfo from ");
		sb.append(tablename);
		sb.append("  where ");
		sb.append("userId=").append(_userId);
		sb.append(talentId>0?" and talentId="+talentId+" ":"");
		// Only followed rows are listed, so a cached talent with followed=0 is never returned
		// here, nor by loadByDbAndHttp.
		sb.append(" and followed=1 ");
		sb.append(" ORDER BY _updateTime DESC, _dataIndex asc  LIMIT ").append(start).append(" , ").append(end);
		Cursor c = db.rawQuery(sb.toString(),null);
		while(c.moveToNext()){
			TalentData item = new TalentData();
			item.talentId = c.getInt(c.getColumnIndex("talentId"));
			item.nickName = c.getString(c.getColumnIndex("nickName"));
			item.fansNum = c.getInt(c.getColumnIndex("fansNum"));
			item.favoriteNum = c.getInt(c.getColumnIndex("favoriteNum"));
			item.visitNum = c.getInt(c.getColumnIndex("visitNum"));
			item.spaceVisitNum = c.getInt(c.getColumnIndex("spaceVisitNum"));
			item.talentHeadImg = c.getString(c.getColumnIndex("talentHeadImg"));
			item.talentSpaceImg = c.getString(c.getColumnIndex("talentSpaceImg"));
			item.followed = c.getInt(c.getColumnIndex("followed"));
			item._updateTime = c.getLong(c.getColumnIndex("_updateTime"));
			item._dataIndex = c.getInt(c.getColumnIndex("_dataIndex"));
			item.signInfo = c.getString(c.getColumnIndex("signInfo"));
			list.add(item);
		}
		c.close();
		
		return list;
	}

	public String getTalentHeadImg(int talentId) {
		String talentHeadImg = null;
		// Matches talentId across all users and takes the first row; returns null if there is
		// none.
		Cursor c = db.rawQuery("  select talentHeadImg from Talent  where talentId="+talentId, null);
		if (c.moveToNext()) {
			talentHeadImg  = c.getString(c.getColumnIndex("talentHeadImg"));
			c.close();
		}else{
			c.close();
		}
		
		return talentHeadImg;
	}
	
	/** 根据达人id判断是否在数据库中存在 */
	public boolean getDataIsExist(String tablename,int talentId,int _userId) {
		boolean isExist =false;
		Cursor c = db.rawQuery("  select _id from " + tablename + "  where talentId="+talentId+" and userId="+_userId, null);
		if (c.moveToNext()) {
			isExist =true;
			c.close();
		}else{
			c.close();
		}
		return isExist;
	}
	
	/**
	 * 根据达人id<br/>
	 * 当前用户id<br/>
	 * 先查数据库,数据为空或已过有效期则等待网络数据回调<br/>
	 * */
	public TalentData loadByDbAndHttp(int talentId,Handler handler){
		int _userId = SysApplication.getInstance().getMyUserId();
		
		// The cache counts as fresh for 10 seconds for a logged-in user and for 60 seconds when
		// the user id is 0 or less.
		int isOutOfDateTime = 10 * 1000;//默认有效时间10秒
		if(_userId<=0) isOutOfDateTime = 60 * 1000;
		
		//从数据库获取数据
		L.d("Talent:\u5f00\u59cb");
		// Fetches the first page of this user's followed rows, narrowed to one talent. More than
		// one row means duplicates, which are logged; the first row, the newest by _updateTime, is
		// used.
		List<TalentData> list = getList("Talent",1,talentId, _userId);
		TalentData talentData = null;
		if(list!=null&&list.size()>0){//有数据则判断是否在有效期内
			if(list.size()>1){
				L.e("Talent\u6570\u636e\u5e93\u6709\u91cd\u590d\uff0c\u8bf7\u6ce8\u610f\uff01Talent=>"+talentId);
			}
			talentData = list.get(0);
		}
		if(talentData==null){
			L.d("Talent:\u4ece\u6570\u636e\u5e93\u83b7\u53d6\u4e3a\u7a7a");
		}
		
		// Example: for a logged-in user, a row written 15 seconds ago gives 15000 > 10000, so a
		// request is started. The stale row is still returned below, and the fresh data arrives
		// later through the handler.
		if(talentData==null||System.currentTimeMillis()-talentData._updateTime>isOutOfDateTime){//数据为空或已经过了有效期
			SysApplication.getInstance();
			// 1030 为达人详情请求的消息标识
			SysApplication.httpHelper.getHtmlByThread(Href.getTalentDetail(talentId),
					null, true, "utf-8", new HttpHandler(_userId,handler),
					1030);
		} else {//从本地获取数据库中的
			L.d("Talent:\u5728\u6709\u6548\u671f\u5185\uff0c\u4e0d\u4ecehttp\u83b7\u53d6");
		}
		
		// May be null; callers must then wait for message 1030 on their handler.
		return talentData;
	}
	
	/**
	 * Carries the HTTP reply to the caller's handler and to the database. It keeps the user id
	 * that was current when the request started, so the reply is stored under that user.
	 */
	class HttpHandler extends Handler{
		Handler handler ;
		int userId;
		public HttpHandler(int _userId, Handler _handler) {
			handler = _handler;
			userId = _userId;
		}

		/**
		 * This constructor leaves handler null and userId 0, so replies are parsed but not
		 * forwarded, and they are stored under user id 0.
		 */
		public HttpHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			String res = (String) msg.obj;
	        switch (msg.what) {
	            case 1030:
	                Message msg2 = new Message();
	                msg2.what = 1030;
	                // The fallback -11111111 marks a reply with no readable errcode. arg1 carries
	                // the code, so the caller can tell success (0) from failure.
	                int errcode = JSONUtils.getInt(res, "errcode", -11111111);
	                msg2.arg1 = errcode;
	                if (errcode == 0) {
                           JSONObject jsonObject = JSONUtils.getJSONObject(res, "result", new JSONObject());
                           try {
                               TalentData item = (TalentData) JSONUtils.fromJsonToJava(jsonObject, TalentData.class);
                               // On success the parsed item is sent and then stored, and the break
                               // skips the send at the end. If item is null, control falls through
                               // and msg2 is sent with a null obj.
                               if (item != null) {
                                   msg2.obj = item;
                                   L.d("Talent:handler.sendMessage\uff08\u83b7\u53d6http\u540e\uff09");
                                   if (handler != null)
                                       handler.sendMessage(msg2);
                                   L.d("Talent:\u5b58\u50a8\u5230\u6570\u636e\u5e93");
                                   SysApplication.getInstance().getTalentDB().updateOrSave("Talent", userId, item.talentId, item);
                                   break;
                               }
                           } catch (Exception e) {
                               e.printStackTrace();
                               // A non-null obj means the exception came after the message was
                               // already sent, so the break avoids a second send. Otherwise
                               // control falls through and msg2 is sent with a null obj.
                               if (msg2.obj != null)
                                   break;
						}
                   } else {
                       L.e("TalentDB", ErrcodeInfo.get(errcode));
	                    // Known codes are shown with their ErrcodeInfo text; the fallback code
	                    // gets a generic message instead.
	                    if(errcode!=-11111111){
	                    	SysApplication.getInstance().showTipForDebug(ErrcodeInfo.get(errcode));
	                    }else{
	                    	SysApplication.getInstance().showTipForDebug("\u83b7\u53d6\u8fbe\u4eba\u4fe1\u606f-\u672a\u77e5\u9519\u8bef");
	                    }
	                }
                   // Reached on an error code, a null item, or an exception thrown before obj was
                   // set. Each of these sends msg2 with arg1 set and obj null.
                   if (handler != null)
                       handler.sendMessage(msg2);
	                break;
	        }
		}
	}
}
