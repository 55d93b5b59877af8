/*
 * Caches game entries in the game SQLite table, keyed by the id column, and plugs into SyncDB
 * through its overrides. doJsonAndSave turns one JSON object into a GameListData and stamps it
 * with the batch index and update time it is given. It then upserts the object through
 * updateOrSave, which calls get and then save or update. getPager asks Href for a game list
 * address built from the GetAllAge and GameType fields, so setGameType and setGetAllAge must be
 * called before paging starts for anything but their defaults. getList reads one gameType back in
 * pages of 20.
 */
package cn.melsarel.sns.db;

import android.content.Context;
import android.database.Cursor;

import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.entity.response.BaseData;
import cn.melsarel.sns.entity.response.GameListData;
import cn.melsarel.sns.util.L;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * Besides the GameListData fields, each row keeps _dataIndex and _updateTime, set in
 * doJsonAndSave, and getList orders on these two columns.
 */
public class GameDB extends SyncDB {
    /**
     * Tag returned by getTAG and passed to L along with log text.
     */
    private final String TAG = "GameDB";
    /**
     * 游戏
     */
    public static final String CREATE_GAME = " CREATE table IF NOT EXISTS "
            + "game"
            + " (  _id INTEGER PRIMARY KEY AUTOINCREMENT,   "
            + "id INTEGER ,  "
            + "title TEXT ,  "
            + "tag TEXT ,  "
            + "gameType INTEGER ,  "
            + "categoryType INTEGER ,  "
            + "pic TEXT ,  "
            + "picIcon TEXT ,  "
            + "maxAge INTEGER ,  "
            + "minAge INTEGER ,  "
            + "content TEXT ,  "
            + "preConditions TEXT ,  "
            + "comeFrom TEXT ,  "
            + "imageWidth INTEGER ,  "
            + "imageHeight INTEGER ,  "
            + "hasLike INTEGER ,  "
            + "likeNum INTEGER ,  "
            + "commentCount INTEGER ,  "
            + "submitTime NUMERIC  ,  "
            + "_dataIndex NUMERIC  ,  "
            + "_updateTime NUMERIC     "
            + ")";
    /**
     * Table and key column that every query here concatenates into its SQL.
     */
    private String tablename = "game";
    private String IdField = "id";


    /**
     * The context argument is neither stored nor used.
     */
    public GameDB(Context context) {

    }
    /**
     * Inserts without checking for an existing id and without touching _updateTime, so the
     * entity's own _dataIndex and _updateTime are stored as given. A repeated call adds a second
     * row with the same id.
     */
    public void save(GameListData entity) {

            db.execSQL(" insert into  " + tablename +
                    "( id , title , tag , gameType , categoryType , pic , picIcon , maxAge , minAge , content , "
                    +"preConditions , comeFrom , imageWidth , imageHeight , hasLike , likeNum , commentCount , "
                    +"submitTime , _dataIndex , _updateTime"
                    +") values(? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ?)" ,
                    new Object[]{
                            entity.id,
                            entity.title,
                            entity.tag,
                            entity.gameType,
                            entity.categoryType,
                            entity.pic,
                            entity.picIcon,
                            entity.maxAge,
                            entity.minAge,
                            entity.content,
                            entity.preConditions,
                            entity.comeFrom,
                            entity.imageWidth,
                            entity.imageHeight,
                            entity.hasLike,
                            entity.likeNum,
                            entity.commentCount,
                            entity.submitTime,
                            entity._dataIndex,
                            entity._updateTime
                    });

    }

    /**
     * Reads every row whose id equals entityId. Each row overwrites item, so the last cursor row
     * wins, and null is returned when there is none.
     */
    public GameListData get(int entityId) {
        GameListData item = null;
        Cursor c = db.rawQuery("  select  "
                +"id , title , tag , gameType , categoryType , pic , picIcon , maxAge , minAge , content , "
                +"preConditions , comeFrom , imageWidth , imageHeight , hasLike , likeNum , commentCount , "
                +"submitTime , _dataIndex , _updateTime"
                +" from "+tablename+"  where "+IdField+"="+entityId,null);
        while (c.moveToNext()) {
            int id = c.getInt(c.getColumnIndex("id")) ;
            String title = c.getString(c.getColumnIndex("title")) ;
            String tag = c.getString(c.getColumnIndex("tag")) ;
            int gameType = c.getInt(c.getColumnIndex("gameType")) ;
            int categoryType = c.getInt(c.getColumnIndex("categoryType")) ;
            String pic = c.getString(c.getColumnIndex("pic")) ;
            String picIcon = c.getString(c.getColumnIndex("picIcon")) ;
            int maxAge = c.getInt(c.getColumnIndex("maxAge")) ;
            int minAge = c.getInt(c.getColumnIndex("minAge")) ;
            String content = c.getString(c.getColumnIndex("content")) ;
            String preConditions = c.getString(c.getColumnIndex("preConditions")) ;
            String comeFrom = c.getString(c.getColumnIndex("comeFrom")) ;
            int imageWidth = c.getInt(c.getColumnIndex("imageWidth")) ;
            int imageHeight = c.getInt(c.getColumnIndex("imageHeight")) ;
            int hasLike = c.getInt(c.getColumnIndex("hasLike")) ;
            int likeNum = c.getInt(c.getColumnIndex("likeNum")) ;
            int commentCount = c.getInt(c.getColumnIndex("commentCount")) ;
            long submitTime = c.getLong(c.getColumnIndex("submitTime")) ;
            long _dataIndex = c.getLong(c.getColumnIndex("_dataIndex")) ;
            long _updateTime = c.getLong(c.getColumnIndex("_updateTime")) ;
                    item = new GameListData(
                            id ,
                            title ,
                            tag ,
                            gameType ,
                            categoryType ,
                            pic ,
                            picIcon ,
                            maxAge ,
                            minAge ,
                            content ,
                            preConditions ,
                            comeFrom ,
                            imageWidth ,
                            imageHeight ,
                            hasLike ,
                            likeNum ,
                            commentCount ,
                            submitTime ,
                            _dataIndex ,
                            _updateTime
                    ) ;
        }
        c.close() ;
        return item ;
    }

    /**
     * Removes all rows with that id.
     */
    public void delete(int entityId) {
        db.execSQL(" delete from   "+tablename+" where "+IdField+"="+entityId) ;
    }


    /**
     * Rewrites every row whose id equals entityId with all twenty values from entity, including id
     * itself, so the row ends up under entity.id even if that differs from entityId.
     */
    public void update(int entityId, GameListData entity ) {

        db.execSQL(" update " + tablename
                    + " set  id =?  , title =?  , tag =?  , gameType =?  , categoryType =?  , pic =?  , picIcon =?  , maxAge =?  , minAge =?  , content =?  , preConditions =?  , comeFrom =?  , imageWidth =?  , imageHeight =?  , hasLike =?  , likeNum =?  , commentCount =?  , submitTime =?  , _dataIndex =?  , _updateTime =?" +" where  "+IdField+"="+entityId
                    ,new Object[]{
                    entity.id ,
                    entity.title ,
                    entity.tag ,
                    entity.gameType ,
                    entity.categoryType ,
                    entity.pic ,
                    entity.picIcon ,
                    entity.maxAge ,
                    entity.minAge ,
                    entity.content ,
                    entity.preConditions ,
                    entity.comeFrom ,
                    entity.imageWidth ,
                    entity.imageHeight ,
                    entity.hasLike ,
                    entity.likeNum ,
                    entity.commentCount ,
                    entity.submitTime ,
                    entity._dataIndex ,
                    entity._updateTime
            });
    }

    /**
     * Changes only the content column of the rows with that id and leaves the sync stamps as they
     * were.
     */
    public void update(int entityId, String content) {
        db.execSQL(" update " + tablename
                        + " set  content =? "
                        +" where  "+IdField+"="+entityId
                , new Object[]{content});
    }

    /**
     * Upsert used by doJsonAndSave: the result of get decides between an insert and a full-row
     * update.
     */
    public void updateOrSave(int entityId, GameListData entity) {
        GameListData game = get(entityId);
        if (game == null) {
            save(entity);
        } else {
            update(entityId,entity);
        }

    }


    /**
     * Returns page pager (counting from 1) of the games whose gameType equals gameTypeFilter, 20
     * per page: pager 2 gives LIMIT 20 , 20. Rows with a later _updateTime come first, and rows
     * sharing one stamp follow their _dataIndex upward. A batch saved by doJsonAndSave therefore
     * comes back in the index order it was given. Past the last page, an empty list is returned.
     */
    public List<GameListData> getList(int gameTypeFilter,int pager) {
        List<GameListData> list = new LinkedList<GameListData>();

        int start = (pager - 1) * 20;
        int end = (pager) * 20;
        Cursor c = db
                .rawQuery("select id , title , tag , gameType , categoryType , pic , picIcon , maxAge , "
                                + "minAge , content , preConditions , comeFrom , imageWidth , imageHeight , "
                                + "hasLike , likeNum , commentCount , submitTime , _dataIndex , _updateTime"
                                + " from " + tablename
                                + " where gameType="+gameTypeFilter
                                + "   " + "ORDER BY _updateTime DESC"
                                + ", _dataIndex asc   "
                                + "   LIMIT " + start + " , " + (end - start)
                        , null);
        while (c.moveToNext()) {
            int id = c.getInt(c.getColumnIndex("id"));
            String title = c.getString(c.getColumnIndex("title"));
            String tag = c.getString(c.getColumnIndex("tag"));
            int gameType = c.getInt(c.getColumnIndex("gameType"));
            int categoryType = c.getInt(c.getColumnIndex("categoryType"));
            String pic = c.getString(c.getColumnIndex("pic"));
            String picIcon = c.getString(c.getColumnIndex("picIcon"));
            int maxAge = c.getInt(c.getColumnIndex("maxAge"));
            int minAge = c.getInt(c.getColumnIndex("minAge"));
            String content = c.getString(c.getColumnIndex("content"));
            String preConditions = c.getString(c.getColumnIndex("preConditions"));
            String comeFrom = c.getString(c.getColumnIndex("comeFrom"));
            int imageWidth = c.getInt(c.getColumnIndex("imageWidth"));
            int imageHeight = c.getInt(c.getColumnIndex("imageHeight"));
            int hasLike = c.getInt(c.getColumnIndex("hasLike"));
            int likeNum = c.getInt(c.getColumnIndex("likeNum"));
            int commentCount = c.getInt(c.getColumnIndex("commentCount"));
            long submitTime = c.getLong(c.getColumnIndex("submitTime"));
            long _dataIndex = c.getLong(c.getColumnIndex("_dataIndex"));
            long _updateTime = c.getLong(c.getColumnIndex("_updateTime"));
            GameListData item = new GameListData(
                    id,
                    title,
                    tag,
                    gameType,
                    categoryType,
                    pic,
                    picIcon,
                    maxAge,
                    minAge,
                    content,
                    preConditions,
                    comeFrom,
                    imageWidth,
                    imageHeight,
                    hasLike,
                    likeNum,
                    commentCount,
                    submitTime,
                    _dataIndex,
                    _updateTime
            );
            list.add(item);
        }
        c.close();
        return list;
    }
    @Override
    public String getTAG() {
        return TAG;
    }

    /**
     * tableName and defaultPageSize are ignored. The page address depends only on GetAllAge,
     * GameType and pageNumber, which are read at call time.
     */
    @Override
    public String getPager(String tableName,int pageNumber,int defaultPageSize) {
       return Href.getGameList(GetAllAge,GameType,pageNumber);
    }

    /**
     * Returns true only when obj parses into a GameListData with an id above zero, after upserting
     * it. A null obj returns false. A null parse result or an id of 0 or less is passed to L.e
     * with the raw object, and false is returned. tablename, _userId and pageNumber are not used:
     * the table is always game. The incoming updateTime replaces any _updateTime the parsed object
     * had.
     */
    @Override
    public boolean doJsonAndSave(String tablename,int _userId,Long updateTime, int pageNumber, int _dataIndex, JSONObject obj) {
        if (obj != null) {
            GameListData f = BaseData.get(obj, GameListData.class);
            if (f != null && f.id > 0) {
                // These stamps must be set before updateOrSave, since getList orders on them.
                f._dataIndex=_dataIndex;
                f._updateTime=updateTime;
                updateOrSave(f.id, f);
                return true;
            }else{
                L.e(TAG,"存储失败："+obj);
            }
        }
        return false;
    }

    /**
     * Does nothing for games.
     */
    @Override
    public void doWhenLastPager(int _userId,int pageNumber,Long time) {

    }

    /**
     * Does nothing for games.
     */
    @Override
    public void doSyncLong(int sucessNum,int sum, int pageSize) {

    }

    /**
     * Game type passed to Href.getGameList by getPager; it stays 0 until setGameType is called.
     */
    int GameType=0;
    /**
     * Returns this so calls can be chained, for example setGameType(t).setGetAllAge(true).
     */
    public GameDB setGameType(int gameType){
        GameType=gameType;
        return  this;
    }
    /**
     * Flag passed to Href.getGameList by getPager; it stays false until setGetAllAge is called.
     */
    boolean GetAllAge=false;
    /**
     * Also sends the new value to L.d, and returns this for chaining.
     */
    public GameDB setGetAllAge(boolean getAllAge){
        L.d(TAG,"getAllAge:"+getAllAge);
        GetAllAge=getAllAge;
        return  this;
    }
}
