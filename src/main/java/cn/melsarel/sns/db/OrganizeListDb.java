/*
 * Caches activity lists fetched from the server in two SQLite tables: Organize_List for nearby
 * activities and My_Organize_List, which adds a userId column so several users' lists can share
 * one table. As a SyncDB subclass it builds the request parameters and URL in getPager, which also
 * records the target table in tableName. Each JSON object the sync returns then reaches
 * doJsonAndSave, which stamps it with the batch time and its position and passes it to
 * updateOrSave. Before the first page of a nearby refresh loads, the nearby table is emptied. Read
 * methods rebuild OrganizeListData objects from rows, twenty per page, one by activityId, or by
 * stepping to the next _id.
 */
package cn.melsarel.sns.db;

import android.content.Context;
import android.database.Cursor;

import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.entity.response.BaseData;
import cn.melsarel.sns.entity.vo.OrganizeListData;
import cn.melsarel.sns.util.L;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动列表db操作类
 */
public class OrganizeListDb extends SyncDB {


    /**
     * Schema for the current user's activities; it has every column of Organize_List plus userId,
     * which the user-scoped save, update, delete, exists and read variants filter on, so those
     * variants need this table.
     */
    public final static String CREATE_MY_ORGANIZELIST = " CREATE table IF NOT EXISTS My_Organize_List (  _id INTEGER PRIMARY KEY AUTOINCREMENT ,  activityTitle TEXT ,themeImg TEXT ,themeImageHeight  INTEGER , themeImageWidth INTEGER, activityId INTEGER, latitude INTEGER,longitude INTEGER,publicType INTEGER,createUser INTEGER,deadline INTEGER,activityTime INTEGER,distance INTEGER,joinNum TEXT,activityAddress TEXT,activityInfo TEXT,relationGameId TEXT,createUserNick TEXT,activityPics TEXT,_dataIndex INTEGER,_updateTime INTEGER,status INTEGER,hasJoin INTEGER,userId INTEGER,activityType INTEGER,activityCustomStr TEXT,joinLimitNum INTEGER,activityCosts INTEGER,minAge INTEGER,maxAge INTEGER)";

    /**
     * Schema for nearby activities, with no userId column, so only the overloads that take no
     * user, or a userId of zero or less, can run against it.
     */
    public final static String CREATE_ORGANIZELIST = " CREATE table IF NOT EXISTS Organize_List (  _id INTEGER PRIMARY KEY AUTOINCREMENT ,  activityTitle TEXT ,themeImg TEXT ,themeImageHeight  INTEGER , themeImageWidth INTEGER, activityId INTEGER, latitude INTEGER,longitude INTEGER,publicType INTEGER,createUser INTEGER,deadline INTEGER,activityTime INTEGER,distance INTEGER,joinNum TEXT,activityAddress TEXT,activityInfo TEXT,relationGameId TEXT,createUserNick TEXT,activityPics TEXT,_dataIndex INTEGER,_updateTime INTEGER,status INTEGER,hasJoin INTEGER,activityType INTEGER,activityCustomStr TEXT,joinLimitNum INTEGER,activityCosts INTEGER,minAge INTEGER,maxAge INTEGER)";

    /**
     * Tag passed to L.d for this class's log lines and returned by getTAG.
     */
    private final String TAG = "OrganizeListDb";


    public OrganizeListDb(Context context) {
    }

    @Override
    public String getTAG() {
        return TAG;
    }


    /**
     * Fluent setter for the inherited isSaveToLocal flag; it returns this so it can be chained
     * with setPostData before a sync starts.
     */
    public OrganizeListDb setSaveLocal(boolean _isSaveToLocal) {
        isSaveToLocal = _isSaveToLocal;
        return this;
    }

    //设置该实体类所存储的表名
    private String tableName = "";

    //查询附近活动必须传入经纬度参数
    public OrganizeListDb setPostData(double latitude, double longitude) {
        // Clearing rather than replacing the map drops any paging or token entries from an earlier
        // request, so this must run before getPager, which adds them back; called after getPager
        // it would remove pageNumber and pageSize.
        if (null == postDate) {
            postDate = new HashMap<String, String>();
        } else {
            postDate.clear();
        }

        // Coordinates are sent as decimal strings built by string concatenation, e.g. 31.2 becomes
        // "31.2".
        postDate.put("latitude", "" + latitude);
        postDate.put("longitude", "" + longitude);

        return this;
    }

    /**
     * 包装请求对象，封装参数
     *
     * @return url
     */
    @Override
    public String getPager(String tableName, int pageNumber, int defaultPageSize) {
        // 传递用户唯一令牌
        if (null == postDate) {
            // The map may still be null here when setPostData was never called, as for the user's
            // own list.
            postDate = new HashMap<String, String>();
        }
        // The token is added only while a current user object exists; getMy(false) returning null
        // leaves the request without it.
        if (SysApplication.getInstance().getMy(false) != null) {
            postDate.put("access_token", SysApplication.storageManage.getAccessToken());
        }
        // Remembered so the first-page hook later knows which table this sync fills.
        this.tableName = tableName;

        // Page number and size go to the server as strings; the local paging in getList uses a
        // fixed 20 instead of defaultPageSize.
        postDate.put("pageNumber", "" + pageNumber);
        postDate.put("pageSize", "" + defaultPageSize);
        // The exact table name picks the endpoint: "Organize_List" gets the nearby list URL, and
        // any other name, including My_Organize_List, gets the user's own list URL.
        return tableName.equals("Organize_List") ? Href.getNearbyOrganizeList() : Href.getMyOrganizeList();
    }

    /**
     * 解析活动JSON并存入表中
     */
    @Override
    public boolean doJsonAndSave(String tablename, int _userId, Long updateTime, int pageNumber, int _dataIndex, JSONObject obj) {
        L.d(TAG, "doJsonAndSave");
        if (null != obj) {
            // BaseData.get maps the JSON object onto OrganizeListData; a null result or an
            // activityId of zero or less is skipped, so rows without a positive id are never
            // stored.
            OrganizeListData organizeListData = BaseData.get(obj, OrganizeListData.class);
            if (null != organizeListData && organizeListData.activityId > 0) {
                // _dataIndex keeps the item's position and _updateTime the sync time; getList
                // sorts by _updateTime DESC then _dataIndex asc, so the newest batch comes first
                // in server order.
                organizeListData._dataIndex = _dataIndex;
                organizeListData._updateTime = updateTime;
                updateOrSave(tablename, _userId, organizeListData.activityId, organizeListData);
            }
        }
        // The result is false whether or not a row was written.
        return false;
    }

    //			存在：更新
    //			不存在：插入
    public void updateOrSave(String tablename, int _userId, int activityId, OrganizeListData organizeListData) {

        // A userId of zero or less means rows are matched by activityId alone; a positive userId
        // matches on the pair, so the same activity can be stored once per user in
        // My_Organize_List.
        if (_userId <= 0) {
            if (getOrganizeDataIsExist(tablename, activityId)) {
                update(tablename, activityId, organizeListData);
            } else {
                save(tablename, organizeListData);
            }
        } else {
            if (getOrganizeDataIsExist(tablename, activityId, _userId)) {
                update(tablename, activityId, organizeListData, _userId);
            } else {
                save(tablename, organizeListData, _userId);
            }
        }
    }

    /**
     * 删除数据
     */
    public void delete(String tablename, int organizeId, int userId) {
        // With a positive userId only that user's copy is removed; otherwise every row with this
        // activityId goes. db.delete returns the number of rows removed, which is what gets
        // logged.
        if (userId > 0) {
            int id = db.delete(tablename, "activityId=? and userId=? ", new String[]{organizeId + "", userId + ""});
            L.d(TAG, "数据库删除：" + id);
        } else {
            int id = db.delete(tablename, "activityId=?", new String[]{organizeId + ""});
            L.d(TAG, "数据库删除：" + id);
        }
    }

    /**
     * 清除所有数据
     */
    public void clear(String tablename) {
        // A null where clause makes SQLiteDatabase.delete remove all rows and return their count.
        int id = db.delete(tablename, null, null);
        L.d(TAG, "数据库清除：" + id);
    }

    /**
     * 保存数据
     *
     * @param entity
     */
    public void save(String tablename, OrganizeListData entity) {

        // The placeholder order must match the argument array below; activityPics is stored as the
        // JSONArray's text, or "" when null. joinLimitNum, activityCosts, minAge and maxAge are
        // not in the column list, so new rows leave them NULL.
        db.execSQL(" insert into  " + tablename + "( activityTitle, themeImg, themeImageHeight, themeImageWidth, activityId,  latitude,  longitude, publicType, createUser, deadline, activityTime,distance,joinNum,activityAddress,activityInfo, relationGameId,_dataIndex, _updateTime,createUserNick, activityPics,hasJoin,status,activityType,activityCustomStr) values(?,?,?, " +
                "?, ? , ? , ? , ? , ? , ? , ? , ? , ?  , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? ,? )", new Object[]{entity.activityTitle, entity.themeImg, entity.themeImageHeight,
                entity.themeImageWidth, entity.activityId, entity.latitude,
                entity.longitude, entity.publicType, entity.createUser,
                entity.deadline, entity.activityTime, entity.distance,
                entity.joinNum, entity.activityAddress, entity.activityInfo,
                entity.relationGameId, entity._dataIndex, entity._updateTime,
                entity.createUserNick, entity.activityPics == null ? "" : entity.activityPics.toString(), entity.hasJoin,
                entity.status, entity.activityType, entity.activityCustomStr});
    }

    /**
     * Same insert as the two-argument save, but it also writes userId, placed between status and
     * activityType in both the column list and the argument array.
     */
    public void save(String tablename, OrganizeListData entity, int userId) {
        db.execSQL(" insert into  " + tablename + "( activityTitle,  themeImg, themeImageHeight, themeImageWidth, activityId,  latitude,  longitude, publicType," +
                "\t\tcreateUser, deadline, activityTime,distance,joinNum,activityAddress,activityInfo, relationGameId,_dataIndex, _updateTime,createUserNick, activityPics,hasJoin,status,userId,activityType,activityCustomStr) values(?,?,?, " +
                "?, ?, ? , ? , ? , ? , ? , ? , ? , ? , ?  , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? ,? )", new Object[]{entity.activityTitle, entity.themeImg, entity.themeImageHeight,
                entity.themeImageWidth, entity.activityId, entity.latitude,
                entity.longitude, entity.publicType, entity.createUser,
                entity.deadline, entity.activityTime, entity.distance,
                entity.joinNum, entity.activityAddress, entity.activityInfo,
                entity.relationGameId, entity._dataIndex, entity._updateTime,
                entity.createUserNick, entity.activityPics == null ? "" : entity.activityPics.toString(), entity.hasJoin,
                entity.status, userId, entity.activityType, entity.activityCustomStr});
    }

    /**
     * 更新数据
     *
     * @param entity
     */
    public void update(String tablename, int activityId, OrganizeListData entity) {
        // The placeholder order here differs from the insert: _updateTime precedes createUserNick
        // and _dataIndex follows activityPics, and the array follows that order. activityId is
        // also rewritten with the entity's own value.
        db.execSQL(" update " + tablename + " set  activityTitle =?  , themeImg =?  , themeImageHeight =?  , themeImageWidth =?  , activityId =?  , latitude=? , longitude=? , publicType =?  , createUser =?  , deadline =?  , activityTime =?  , distance =?  , joinNum =?  , activityAddress =?  , activityInfo =?  , relationGameId =?  , _updateTime =?  , createUserNick =?  , activityPics =?    , _dataIndex=?  ,hasJoin=? ,status=? ,activityType=? ,activityCustomStr=? where  activityId=" + activityId,
                new Object[]{entity.activityTitle, entity.themeImg, entity.themeImageHeight,
                        entity.themeImageWidth, entity.activityId, entity.latitude,
                        entity.longitude, entity.publicType, entity.createUser,
                        entity.deadline, entity.activityTime, entity.distance,
                        entity.joinNum, entity.activityAddress, entity.activityInfo,
                        entity.relationGameId, entity._updateTime,
                        entity.createUserNick, entity.activityPics == null ? "" : entity.activityPics.toString(), entity._dataIndex, entity.hasJoin,
                        entity.status, entity.activityType, entity.activityCustomStr});
    }

    /**
     * Like the three-argument update, but the where clause also requires the given userId, so only
     * that user's row changes.
     */
    public void update(String tablename, int activityId, OrganizeListData entity, int userId) {
        db.execSQL(" update " + tablename + " set  activityTitle =?  , themeImg =?  , themeImageHeight =?  , themeImageWidth =?  , activityId =?  , latitude=? , longitude=? , publicType =?  , createUser =?  , deadline =?  , activityTime =?  , distance =?  , joinNum =?  , activityAddress =?  , activityInfo =?  , relationGameId =?  , _updateTime =?  , createUserNick =?  , activityPics =?    , _dataIndex=?  ,hasJoin=? ,status=? ,activityType=? ,activityCustomStr=? where  activityId=" + activityId + " and userId=" + userId,
                new Object[]{entity.activityTitle, entity.themeImg, entity.themeImageHeight,
                        entity.themeImageWidth, entity.activityId, entity.latitude,
                        entity.longitude, entity.publicType, entity.createUser,
                        entity.deadline, entity.activityTime, entity.distance,
                        entity.joinNum, entity.activityAddress, entity.activityInfo,
                        entity.relationGameId, entity._updateTime,
                        entity.createUserNick, entity.activityPics == null ? "" : entity.activityPics.toString(), entity._dataIndex, entity.hasJoin,
                        entity.status, entity.activityType, entity.activityCustomStr});
    }

    /**
     * 读取单个活动
     *
     * @param entityId
     * @return
     */
    public OrganizeListData getOrganizeData(String tablename, int entityId, int userId) {
        // A fresh object is returned even when no row matches, so callers get an item with default
        // fields (activityId 0) rather than null.
        OrganizeListData item = new OrganizeListData();
        Cursor c = null;
        if (userId <= 0) {
            c = db.rawQuery("  select  activityTitle,themeImg,themeImageHeight,themeImageWidth,activityId,latitude,longitude,publicType,createUser,deadline,activityTime,distance,joinNum,activityAddress,activityInfo, relationGameId,_dataIndex, _updateTime,createUserNick, activityPics ,hasJoin ,status ,activityType ,activityCustomStr from " + tablename + "  where activityId=" + entityId, null);
        } else {
            c = db.rawQuery("  select  activityTitle,themeImg,themeImageHeight,themeImageWidth,activityId,latitude,longitude,publicType,createUser,deadline,activityTime,distance,joinNum,activityAddress,activityInfo, relationGameId,_dataIndex, _updateTime,createUserNick, activityPics ,hasJoin ,status ,activityType ,activityCustomStr from " + tablename + "  where activityId=" + entityId + " and userId=" + userId, null);
        }

        // Each matching row overwrites the same item, so with several matches the last row read
        // wins.
        while (c.moveToNext()) {
            item.activityId = c.getInt(c.getColumnIndex("activityId"));
            item.relationGameId = c.getInt(c.getColumnIndex("relationGameId"));
            item.themeImg = c.getString(c.getColumnIndex("themeImg"));
            item.activityTitle = c.getString(c.getColumnIndex("activityTitle"));
            item.activityAddress = c.getString(c.getColumnIndex("activityAddress"));
            item.activityInfo = c.getString(c.getColumnIndex("activityInfo"));
            item.createUserNick = c.getString(c.getColumnIndex("createUserNick"));
            item.themeImageHeight = c.getInt(c.getColumnIndex("themeImageHeight"));
            item.themeImageWidth = c.getInt(c.getColumnIndex("themeImageWidth"));
            // Cleared first so a stored "" (what save writes for null pictures), which JSONArray
            // cannot parse, leaves the field null after the caught exception.
            item.activityPics = null;
            try {
                item.activityPics = new JSONArray(c.getString(c.getColumnIndex("activityPics")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            item.latitude = c.getInt(c.getColumnIndex("latitude"));
            item.longitude = c.getInt(c.getColumnIndex("longitude"));
            item.publicType = c.getInt(c.getColumnIndex("publicType"));
            item.createUser = c.getInt(c.getColumnIndex("createUser"));

            // joinNum is a TEXT column but is read with getInt, which relies on SQLite converting
            // the stored text to a number.
            item.joinNum = c.getInt(c.getColumnIndex("joinNum"));
            item.distance = c.getInt(c.getColumnIndex("distance"));
            item.activityTime = c.getLong(c.getColumnIndex("activityTime"));
            item._updateTime = c.getLong(c.getColumnIndex("_updateTime"));
            item.deadline = c.getLong(c.getColumnIndex("deadline"));

            item._dataIndex = c.getInt(c.getColumnIndex("_dataIndex"));


            item.hasJoin = c.getInt(c.getColumnIndex("hasJoin"));
            item.status = c.getInt(c.getColumnIndex("status"));

            item.activityType = c.getInt(c.getColumnIndex("activityType"));
            item.activityCustomStr = c.getString(c.getColumnIndex("activityCustomStr"));
        }
        // Closed after the loop; the item keeps its copied values.
        c.close();
        return item;
    }

    /**
     * 读取数据
     *
     * @param pager
     * @return
     */
    public List<OrganizeListData> getList(String tablename, int pager, int userId) {
        List<OrganizeListData> list = new LinkedList<OrganizeListData>();

        // Offset for a 1-based page of 20 rows: page 1 gives LIMIT 0,20 and page 3 gives (3-1)*20
        // = 40, i.e. rows 41 to 60 in sort order.
        int start = (pager - 1) * 20;
        int end = 20;

        Cursor c = null;

        // Without a positive userId every row is listed; with one, only that user's rows, which
        // needs the table with the userId column.
        if (userId <= 0) {
            c = db.rawQuery("  select  activityTitle,themeImg,themeImageHeight,themeImageWidth,activityId,latitude,longitude,publicType,createUser,deadline,activityTime,distance,joinNum,activityAddress,activityInfo, relationGameId,_dataIndex, _updateTime,createUserNick, activityPics ,hasJoin ,status ,activityType ,activityCustomStr  from " + tablename + " " +
                    "ORDER BY _updateTime DESC, _dataIndex asc  LIMIT " + start + " , " + end, null);
        } else {
            c = db.rawQuery("  select  activityTitle,themeImg,themeImageHeight,themeImageWidth,activityId,latitude,longitude,publicType,createUser,deadline,activityTime,distance,joinNum,activityAddress,activityInfo, relationGameId,_dataIndex, _updateTime,createUserNick, activityPics ,hasJoin ,status  ,activityType ,activityCustomStr from " + tablename + "  where userId = " + userId + " " +
                    "ORDER BY _updateTime DESC, _dataIndex asc  LIMIT " + start + " , " + end, null);
        }

        while (c.moveToNext()) {
            OrganizeListData item = new OrganizeListData();

            item.activityTitle = c.getString(c.getColumnIndex("activityTitle"));
            item.themeImg = c.getString(c.getColumnIndex("themeImg"));
            item.themeImageHeight = c.getInt(c.getColumnIndex("themeImageHeight"));
            item.themeImageWidth = c.getInt(c.getColumnIndex("themeImageWidth"));
            item.activityId = c.getInt(c.getColumnIndex("activityId"));
            item.latitude = c.getInt(c.getColumnIndex("latitude"));
            item.longitude = c.getInt(c.getColumnIndex("longitude"));
            item.publicType = c.getInt(c.getColumnIndex("publicType"));
            item.createUser = c.getInt(c.getColumnIndex("createUser"));
            item.relationGameId = c.getInt(c.getColumnIndex("relationGameId"));
            item.activityAddress = c.getString(c.getColumnIndex("activityAddress"));
            item.activityInfo = c.getString(c.getColumnIndex("activityInfo"));
            item.createUserNick = c.getString(c.getColumnIndex("createUserNick"));
            // Any exception from parsing, including a row holding "", is logged and leaves
            // activityPics at the value the new object starts with.
            try {
                item.activityPics = new JSONArray(c.getString(c.getColumnIndex("activityPics")));
            } catch (Exception e) {
                e.printStackTrace();
            }

            item.joinNum = c.getInt(c.getColumnIndex("joinNum"));
            item.distance = c.getInt(c.getColumnIndex("distance"));
            item.activityTime = c.getLong(c.getColumnIndex("activityTime"));
            item._updateTime = c.getLong(c.getColumnIndex("_updateTime"));
            item.deadline = c.getLong(c.getColumnIndex("deadline"));

            item._dataIndex = c.getInt(c.getColumnIndex("_dataIndex"));

            item.hasJoin = c.getInt(c.getColumnIndex("hasJoin"));
            item.status = c.getInt(c.getColumnIndex("status"));

            item.activityType = c.getInt(c.getColumnIndex("activityType"));
            item.activityCustomStr = c.getString(c.getColumnIndex("activityCustomStr"));

            // Rows are appended in query order, so the list keeps the newest-batch-first,
            // server-position order.
            list.add(item);
        }
        c.close();
        return list;
    }


    /**
     * 浏览下一个（无翻页）
     *
     * @param activityId
     * @return
     */
    public OrganizeListData getNextOne(String tablename, int activityId) {
        // Stays null when the activity is absent or no row has the next _id, so callers must check
        // for null.
        OrganizeListData item = null;
        Cursor c = null;
        int _id = -1;
        // Only the first matching row's _id is used if the activityId appears more than once.
        c = db.rawQuery("  select _id from " + tablename + "  where activityId=" + activityId, null);
        if (c.moveToNext()) {
            _id = c.getInt(c.getColumnIndex("_id"));
        }
        if (_id != -1) {
            // The lookup cursor is closed before c is reassigned; the final close handles the
            // second cursor, or the first one when no _id was found.
            c.close();
            // The next item is the row whose _id is exactly one higher, e.g. an activity at _id 7
            // leads to _id 8; insertion order, not the getList sort order, defines "next", and a
            // gap in _id values gives null.
            c = db.rawQuery("  select  activityTitle,themeImg,themeImageHeight,themeImageWidth,activityId,latitude,longitude,publicType,createUser,deadline,activityTime,distance,joinNum,activityAddress,activityInfo, relationGameId,_dataIndex, _updateTime,createUserNick, activityPics ,hasJoin ,status ,activityType ,activityCustomStr from " + tablename + "  where _id=" + (_id + 1), null);
            while (c.moveToNext()) {
                item = new OrganizeListData();

                item.activityTitle = c.getString(c.getColumnIndex("activityTitle"));
                item.themeImg = c.getString(c.getColumnIndex("themeImg"));
                item.themeImageHeight = c.getInt(c.getColumnIndex("themeImageHeight"));
                item.themeImageWidth = c.getInt(c.getColumnIndex("themeImageWidth"));
                item.activityId = c.getInt(c.getColumnIndex("activityId"));
                item.latitude = c.getInt(c.getColumnIndex("latitude"));
                item.longitude = c.getInt(c.getColumnIndex("longitude"));
                item.publicType = c.getInt(c.getColumnIndex("publicType"));
                item.createUser = c.getInt(c.getColumnIndex("createUser"));
                item.relationGameId = c.getInt(c.getColumnIndex("relationGameId"));
                item.activityAddress = c.getString(c.getColumnIndex("activityAddress"));
                item.activityInfo = c.getString(c.getColumnIndex("activityInfo"));
                item.createUserNick = c.getString(c.getColumnIndex("createUserNick"));
                try {
                    item.activityPics = new JSONArray(c.getString(c.getColumnIndex("activityPics")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                item.joinNum = c.getInt(c.getColumnIndex("joinNum"));
                // Here distance is read with getDouble, whereas getList and getOrganizeData use
                // getInt.
                item.distance = c.getDouble(c.getColumnIndex("distance"));
                item.activityTime = c.getLong(c.getColumnIndex("activityTime"));
                item._updateTime = c.getLong(c.getColumnIndex("_updateTime"));
                item.deadline = c.getLong(c.getColumnIndex("deadline"));

                item._dataIndex = c.getInt(c.getColumnIndex("_dataIndex"));


                item.hasJoin = c.getInt(c.getColumnIndex("hasJoin"));
                item.status = c.getInt(c.getColumnIndex("status"));

                item.activityType = c.getInt(c.getColumnIndex("activityType"));
                item.activityCustomStr = c.getString(c.getColumnIndex("activityCustomStr"));
                // At most one row can match a single _id, so the loop ends after filling the item.
                break;
            }
        }
        c.close();
        return item;
    }

    /**
     * 检查活动是否存在
     *
     * @param activityId
     * @return
     */
    public boolean getOrganizeDataIsExist(String tablename, int activityId) {
        boolean flag = false;
        // createUserNick is selected only so there is a column to fetch; the answer is whether any
        // row exists for this activityId.
        Cursor c = db.rawQuery("  select createUserNick from " + tablename + "  where activityId=" + activityId, null);
        while (c.moveToNext()) {
            flag = true;
        }
        c.close();
        return flag;
    }

    /**
     * 检查活动是否存在(多用户)
     *
     * @param activityId
     * @return
     */
    public boolean getOrganizeDataIsExist(String tablename, int activityId, int userId) {
        boolean flag = false;
        // Same check restricted to one user, so an activity stored for another user counts as
        // absent.
        Cursor c = db.rawQuery("  select createUserNick from " + tablename + "  where activityId=" + activityId + " and userId=" + userId, null);
        while (c.moveToNext()) {
            flag = true;
        }
        c.close();
        return flag;
    }

    @Override
    public void doWhenLastPager(int _userId, int pageNumber, Long updatetime) {

    }


    @Override
    public void doSyncLong(int sucessNum, int startPage, int endPage) {

    }

    @Override
    public void doWhenFirstPagerBeforeLoadData(int _userId, Long updatetime, int sucessNum) {
        // The parent's first-page handling runs before the table is cleared.
        super.doWhenFirstPagerBeforeLoadData(_userId, updatetime, sucessNum);
        //删除数据库中的活动
        if (tableName.equals("Organize_List")) {
            // Only the nearby table is emptied before fresh data arrives; My_Organize_List keeps
            // its rows and relies on updateOrSave to overwrite matches.
            clear(tableName);
        }
    }
}
