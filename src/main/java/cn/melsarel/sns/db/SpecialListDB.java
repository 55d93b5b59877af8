/*
 * Keeps album records in two tables with the same schema, PlaySpecialList and ToySpecialList, and
 * plugs into the paging sync of SyncDB. During a sync, getPager picks the request URL by table
 * name, the map set through setPostData goes with each page request, and doJsonAndSave parses each
 * JSON item into SpecialData and upserts it by its id column. The other methods read albums back,
 * test whether one exists and change the like state. Every method takes the table name, so one
 * instance serves both tables.
 */
package cn.melsarel.sns.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.entity.response.SpecialData;
import cn.melsarel.sns.util.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SpecialListDB extends SyncDB {
    /**
     * _id is a local key; id holds the album id that every lookup and update here matches on.
     */
    public static final String CREATE_SPECILA_LIST = " CREATE table IF NOT EXISTS PlaySpecialList ("
            + "  _id INTEGER PRIMARY KEY AUTOINCREMENT" + ", "
            + "  id INTEGER " + ","
            + "  albumName TEXT " + ","
            + "  minAge INTEGER " + ","
            + "  maxAge INTEGER " + ","
            + "  albumDesc TEXT " + ","
            + "  coverImage TEXT " + ","
            + "  likeNum INTEGER , " + "shareNum INTEGER , " + "commentNum INTEGER , " + "hasLike INTEGER , "
            + "type INTEGER , "
            + "coverImageWidth INTEGER " + ","
            + "  coverImageHeight INTEGER " + "," + "_updateTime NUMERIC  " + "," + " _dataIndex  INTEGER DEFAULT 999 " // 数据索引
            + " )";
    public static final String CREATE_SPECILA_TOY_LIST = " CREATE table IF NOT EXISTS ToySpecialList ("
            + "  _id INTEGER PRIMARY KEY AUTOINCREMENT" + ", "
            + "  id INTEGER " + ","
            + "  albumName TEXT " + ","
            + "  minAge INTEGER " + ","
            + "  maxAge INTEGER " + ","
            + "  albumDesc TEXT " + ","
            + "  coverImage TEXT " + ","
            + "  likeNum INTEGER , " + "shareNum INTEGER , " + "commentNum INTEGER , " + "hasLike INTEGER , "
            + "type INTEGER , "
            + "coverImageWidth INTEGER " + ","
            + "  coverImageHeight INTEGER " + "," + "_updateTime NUMERIC  " + "," + " _dataIndex  INTEGER DEFAULT 999 " // 数据索引
            + " )";

    public SpecialListDB(Context context) {
    }

    private final String TAG = "SpecialListDB";

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public String getPager(String tableName, int pageNumber, int defaultPageSize) {
        // Only the exact name PlaySpecialList selects the play URL; any other name gets the toy
        // URL.
        return tableName.equals("PlaySpecialList") ? Href.getPlaySpecialList(pageNumber, defaultPageSize) : Href.getToySpecialList(pageNumber, defaultPageSize);
    }

    public SpecialListDB setPostData(Map<String, String> postData) {
        // The inherited map is created on first use and afterwards cleared and refilled, so each
        // call replaces earlier entries and a null argument leaves it empty. Entries are copied,
        // so later changes to the caller's map are not sent.
        if (postDate == null) {
            postDate = new HashMap<String, String>();
        } else {
            postDate.clear();
        }
        if (postData != null) {
            postDate.putAll(postData);
        }
        return this;
    }

    @Override
    public boolean doJsonAndSave(String tablename, int _userId, Long updateTime, int pageNumber, int _dataIndex, JSONObject obj) {
        // Only the parsed object is stored; the user id, update time, page and index arguments are
        // not written, so _updateTime and _dataIndex come from the parsed data. SyncDB does not
        // read the boolean returned.
        if (obj != null) {
            SpecialData data = SpecialData.get(obj, SpecialData.class);
            if (data != null) {
                updateOrSave(tablename, data);
            }
        }
        return false;
    }

    /**
     * 更新或保存专辑
     *
     * @param tablename
     * @param entity
     */
    public void updateOrSave(String tablename, SpecialData entity) {
        // The id column decides between insert and update; an update rewrites every column of all
        // rows with that id.
        if (!getDataIsExist(tablename, entity.id)) {
            save(tablename, entity);
        } else {
            update(tablename, entity);
        }
    }

    /**
     * 更新专辑数据
     *
     * @param tablename
     * @param entity
     */
    private void update(String tablename, SpecialData entity) {

        ContentValues cv = getContentValues(entity);
        db.update(tablename, cv, "id = ?", new String[]{entity.id + ""});
    }

    /**
     * 保存专辑
     *
     * @param entity
     */
    private void save(String tablename, SpecialData entity) {
        if (entity == null) {
            L.e(TAG, "entity为空");
        } else {
            ContentValues cv = getContentValues(entity);
            db.insert(tablename, null, cv);
        }
    }

    public ContentValues getContentValues(SpecialData entity) {
        // Every column except _id is put, so rows written here never take the table default for
        // _dataIndex.
        ContentValues cv = new ContentValues();
        cv.put("id", entity.id);
        cv.put("albumName", entity.albumName);
        cv.put("albumDesc", entity.albumDesc);
        cv.put("coverImage", entity.coverImage);
        cv.put("commentNum", entity.commentNum);
        cv.put("coverImageHeight", entity.coverImageHeight);
        cv.put("coverImageWidth", entity.coverImageWidth);
        cv.put("hasLike", entity.hasLike);
        cv.put("likeNum", entity.likeNum);
        cv.put("maxAge", entity.maxAge);
        cv.put("minAge", entity.minAge);
        cv.put("shareNum", entity.shareNum);
        cv.put("type", entity.type);
        cv.put("_updateTime", entity._updateTime);
        cv.put("_dataIndex", entity._dataIndex);
        return cv;
    }

    /**
     * 数据是否存在
     *
     * @param id 专辑id
     * @return true是 false否
     */
    public boolean getDataIsExist(String tablename, int id) {
        boolean flage = false;
        // Both the table name and the id go into the SQL text; any matching row makes the result
        // true.
        Cursor c = db.rawQuery(" select id from " + tablename + " where id=" + id, null);
        if (c.moveToNext()) {
            flage = true;
        }
        c.close();
        return flage;

    }

    /**
     * id获取专辑
     *
     * @param id
     * @return
     */
    public SpecialData laodById(String tableName, int id) {
        L.d(TAG, "laodById");
        // The id is bound as an argument; with duplicate ids the first row returned is used, and
        // no match gives null.
        String[] args = {String.valueOf(id)};
        ArrayList<SpecialData> list = getDataList(tableName, "id=?", args);
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * 获取专辑列表
     *
     * @return
     */
    public ArrayList<SpecialData> getDataList(String tableName) {
        return getDataList(tableName, null, null);
    }

    public ArrayList<SpecialData> getDataList(String tableName, String selection, String[] selectionArgs) {
        ArrayList<SpecialData> list = new ArrayList<SpecialData>();
        // No ORDER BY is given, so rows come back in the order SQLite chooses; _dataIndex is read
        // but not used to sort. A null selection returns the whole table.
        Cursor c = db.query(
                tableName,
                new String[]{"id", "albumName", "minAge", "maxAge", "albumDesc",
                        "likeNum", "shareNum", "commentNum", "coverImage",
                        "coverImageWidth", "coverImageHeight",
                        "hasLike", "type",
                        "_updateTime", "_dataIndex"}, selection,
                selectionArgs, null, null, null);

        while (c.moveToNext()) {
            SpecialData data = new SpecialData();
            data.id = c.getInt(c.getColumnIndex("id"));
            data.albumName = c.getString(c.getColumnIndex("albumName"));
            data.minAge = c.getInt(c.getColumnIndex("minAge"));
            data.maxAge = c.getInt(c.getColumnIndex("maxAge"));
            data.albumDesc = c.getString(c.getColumnIndex("albumDesc"));
            data.likeNum = c.getInt(c.getColumnIndex("likeNum"));
            data.shareNum = c.getInt(c.getColumnIndex("shareNum"));
            data.commentNum = c.getInt(c.getColumnIndex("commentNum"));
            data.coverImage = c.getString(c.getColumnIndex("coverImage"));
            data.coverImageWidth = c.getInt(c.getColumnIndex("coverImageWidth"));
            data.coverImageHeight = c.getInt(c.getColumnIndex("coverImageHeight"));
            data.hasLike = c.getInt(c.getColumnIndex("hasLike"));
            data.type = c.getInt(c.getColumnIndex("type"));
            data._updateTime = c.getLong(c.getColumnIndex("_updateTime"));
            data._dataIndex = c.getInt(c.getColumnIndex("_dataIndex"));
            list.add(data);
        }
        c.close();
        return list;
    }

    /**
     * 更新专辑的like状态
     *
     * @param id
     * @param hasLike
     */
    public void updateLikeState(String tablename, int id, int hasLike, int likeNum) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("hasLike", hasLike);
        // A negative likeNum updates hasLike alone: (id 7, hasLike 1, likeNum -1) only sets
        // hasLike to 1, while a likeNum of 0 or more writes both columns.
        if (likeNum >= 0) {
            contentValues.put("likeNum", likeNum);
        }
        // i stays -1 if the update throws, because the exception is printed and swallowed;
        // otherwise it holds the number of rows changed, which is 0 when no row has this id.
        int i = -1;
        try {
            i = db.update(tablename, contentValues, " id = ? ", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        L.d(TAG, "update:" + i + "   " + id);
    }

    /**
     * 当加载到最后一页时调用
     *
     * @param updatetime
     */
    @Override
    public void doWhenLastPager(int _userId, int pageNumber, Long updatetime) {

    }

    /**
     * Nothing happens when a sync ends, so the saved count passed by SyncDB is dropped; the
     * last-page hook above is empty as well.
     */
    @Override
    public void doSyncLong(int sucessNum, int startPage, int endPage) {

    }

}
