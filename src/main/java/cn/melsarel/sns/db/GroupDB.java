/*
 * Keeps per-user group lists in the GropuList SQLite table, where a row is addressed by groupId
 * plus the owning userId. As a SyncDB, getPager fills the inherited postDate map with the access
 * token and paging values and returns Href.getGroupList(). doJsonAndSave parses each JSON object
 * into a GroupData and upserts it. Member ids are written separately by setMembersId, which can
 * create a bare row. Because save and update never touch memberIds, the two paths can run in
 * either order and still meet in one row.
 */
package cn.melsarel.sns.db;

import android.content.Context;
import android.database.Cursor;

import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.entity.response.BaseData;
import cn.melsarel.sns.entity.vo.GroupData;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * In each row, userId is the owning user, not a group member; _dataIndex and _updateTime are the
 * sync stamps that getList orders on.
 */
public class GroupDB extends SyncDB {
    /**
     * 群组
     */
    public static final String CREATE_GROUP = " CREATE table IF NOT EXISTS "
            + "GropuList"
            + " (  _id INTEGER PRIMARY KEY AUTOINCREMENT , "
            +"groupId INTEGER, "
            +"groupName Text,"
            +"createUser INTEGER, "
            +"memberIds TEXT ,"
            +"memberNum INTEGER,"
            + "_dataIndex INTEGER,"
            + "_updateTime INTEGER ,"
            +"userId INTEGER"+")";
    private final String TAG = "GroupDB";

    /**
     * The context argument is neither stored nor used.
     */
    public GroupDB(Context context) {

    }

    @Override
    public String getTAG() {
        return TAG;
    }
    @Override
    public String getPager(String tableName, int pageNumber, int defaultPageSize) {
        // A fresh map is built on each call, so values from an earlier page do not carry over.
        postDate = new HashMap<String,String>();
        postDate.put("access_token", Href.getAccessToken());
        postDate.put("pageNumber", ""+pageNumber);
        postDate.put("defaultPageSize", ""+defaultPageSize);
        return Href.getGroupList();
    }

    /**
     * Stamps the parsed group with _dataIndex and updateTime before the upsert. A null object, a
     * null parse result or a groupId of 0 or less is skipped. The method returns false on every
     * path, including after a save.
     */
    @Override
    public boolean doJsonAndSave(String tablename, int _userId, Long updateTime, int pageNumber, int _dataIndex, JSONObject obj) {
        if(obj!=null){
            GroupData data=BaseData.get(obj,GroupData.class);
            if(data!=null&& data.groupId>0){
                data._dataIndex=_dataIndex;
                data._updateTime=updateTime;
                updateOrSave(tablename,_userId,data.groupId,data);
            }
        }
        return false;
    }


    /**
     * Existence is checked per (groupId, _userId), so the same group can be stored once for each
     * user.
     */
    public void updateOrSave( String tablename,int _userId, int groupId, GroupData data) {
        if (!getDataIsExist(tablename,groupId,_userId)) {

            save(tablename,data,_userId);
        } else {
            update(tablename,groupId,  data,_userId);
        }
    }



    /**
     * memberIds is left out, so a fresh row has no member list until setMembersId runs.
     */
    public void save(String tablename,GroupData entity, int _userId) {
        db.execSQL(" insert into  " + tablename +
                "(" +
                "groupId,"+
                "groupName,"+
                "createUser,"+
                "memberNum," +
                "_dataIndex,"+
                "_updateTime,"+
                "userId" +
                ") values(?, ?, ?, ? , ? , ? ,?)" ,
                new Object[] {
                        entity.groupId  ,
                        entity.groupName  ,
                        entity.createUser  ,
                        entity.memberNum  ,
                        entity._dataIndex  ,
                        entity._updateTime  ,
                        _userId
                });
    }

    /**
     * Matches on groupId and _userId and rewrites every column except memberIds, which keeps any
     * list set earlier by setMembersId.
     */
    public void update(String tablename ,int groupId, GroupData entity,int _userId) {

            db.execSQL(" update " + tablename
                            + " set  " + "groupId=?" + ",groupName=? " + ",createUser=? " + ",memberNum=? " + ",_dataIndex=? " + ",_updateTime =?" + ", userId=? " +
                            "where  " +"groupId="+groupId+" and userId="+_userId
                    ,new Object[] {
                            entity.groupId  ,
                            entity.groupName  ,
                            entity.createUser  ,
                            entity.memberNum  ,
                            entity._dataIndex  ,
                            entity._updateTime  ,
                            _userId
                    });}



    /**
     * Updates memberIds on the existing (groupId, userId) row, or inserts a row holding only those
     * three columns. A later updateOrSave finds that row and fills in the rest.
     */
    public void setMembersId(int groupId,String membersId,int userId){
        if(getDataIsExist("GropuList", groupId,userId)){
            db.execSQL(" update GropuList" +
                    " set  memberIds=?" +
                    " where  " + "groupId=" + groupId + " and userId=" + userId
                    , new Object[]{membersId});
        }
        else{
            db.execSQL(" insert into GropuList " +
                    "( memberIds ,groupId , userId" +
                    ") values( ? ,"+"?"+" ,? " + ")", new Object[]{
                    membersId,groupId,userId
            });
        }
    }
    /**
     * Returns the name from the first matching row, or null when no row matches.
     */
    public String getGroupName(int groupId,int userId){
        String groupName=null;
        Cursor cursor=db.rawQuery("select groupName from GropuList where groupId="+groupId+" and userId="+userId,null);
        if(cursor.moveToNext()) {
            groupName = cursor.getString(cursor.getColumnIndex("groupName"));
        }
        cursor.close();
        return groupName;
    }
    /**
     * Returns the stored member id text from the first matching row, or null when no row matches.
     */
    public String getMembersId(int groupId,int userId){
        String membersId=null;
        Cursor cursor=db.rawQuery("select memberIds from GropuList where groupId="+groupId+" and userId="+userId,null);
        if(cursor.moveToNext()) {
            membersId = cursor.getString(cursor.getColumnIndex("memberIds"));
        }
        cursor.close();
        return membersId;
    }

    /**
     * Removes the group for every user, since userId is not part of the condition.
     */
    public void delete( String tablename ,int groupId) {
        db.execSQL(" delete from   " + tablename+ " where "+"groupId="+groupId) ;
    }
    /**
     * pager starts at 1 and each page has 20 rows: pager 2 gives LIMIT 20 , 20. Rows come newest
     * _updateTime first, then by _dataIndex ascending. memberIds is not read into the items.
     */
    public List<GroupData> getList(String tablename,int pager ,int userId) {
        List<GroupData> list = new LinkedList<GroupData>();
        int start = (pager - 1) * 20;
        int end =  20;
        Cursor c = db.rawQuery("  select  "  + "groupId"+ ",groupName" + ",createUser"  + ",memberNum" + ",_dataIndex" + ",_updateTime" +
                " from " + tablename+  "  where userId="+userId+" ORDER BY _updateTime DESC" + ", _dataIndex asc" + "  LIMIT "+start + " , "+end, null) ;
        while (c.moveToNext()) {
            GroupData item = new GroupData() ;
            item.groupId = c.getInt(c.getColumnIndex("groupId")) ;
            item.groupName = c.getString(c.getColumnIndex("groupName")) ;
            item.createUser = c.getInt(c.getColumnIndex("createUser")) ;
            item.memberNum = c.getInt(c.getColumnIndex("memberNum")) ;
            item._updateTime = c.getLong(c.getColumnIndex("_updateTime")) ;
            item._dataIndex = c.getInt(c.getColumnIndex("_dataIndex")) ;
            list.add(item) ;
        }
        c.close() ;
        return list ;
    }

    /**
     * Returns true as soon as the cursor has one row for (groupId, _userId). The cursor is closed
     * on both paths.
     */
    public boolean getDataIsExist(String tablename,int groupId, int _userId) {

        boolean hasExist=false;    //true:alreadyExists
        Cursor c = db.rawQuery("  select memberNum from "
                + tablename + "  where "  +"groupId="+groupId+" and userId="+_userId, null) ;
        while (c.moveToNext()) {
            c.close();
            hasExist=true;
            return hasExist;
        }
        c.close() ;
        return hasExist;
    }

    /**
     * Does nothing for groups.
     */
    @Override
    public void doWhenLastPager(int _userId,int pageNumber,Long time) {

    }

    /**
     * Does nothing for groups.
     */
    @Override
    public void doSyncLong(int sucessNum,int sum, int pageSize) {

    }

}
