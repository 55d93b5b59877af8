/*
 * Stores users' push messages in the pushMessage table through the inherited db handle and reads
 * them back as PushMessage objects. save binds its values as arguments, while lookups, deletions
 * and counts concatenate theirs into the SQL, turning an int[] of message types into an IN list.
 * The list readers share getList, which filters by uid and optional types, limits the rows and
 * reverses them; the min and max helpers take one row from it.
 */
package cn.melsarel.sns.db;

import android.database.Cursor;

import cn.melsarel.sns.entity.db.PushMessage;
import cn.melsarel.sns.util.L;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PushMessageDB extends BaseDB {


    // 表
    public static final String CREATE_PUSH_MESSAGE = " CREATE table IF NOT EXISTS pushMessage ("
            + "  _id INTEGER PRIMARY KEY AUTOINCREMENT" + ", "
            + "  addTime NUMERIC  " + "," // 添加时间
            + "  msgType INTEGER " + "," // 消息类别
            + "  content TEXT " + ","// 消息内容
            + "  param TEXT " + "," // 参数
            + "  uid INTEGER" // 表UserDB的uid字段的参照
            + "  " + "  )";
    private String tablename = "pushMessage";

    public PushMessageDB() {

    }

    /**
     * 保存用户消息
     *
     * @param entity
     */
    public void save(PushMessage entity) {
        // Values bind in the order of the column list, so the array must follow that order; _id is
        // assigned by SQLite.
        db.execSQL(" insert into  "
                        + tablename
                        + "( addTime , msgType , content , param , uid) values(? , ? , ? , ? , ?)",
                new Object[]{entity.addTime, entity.msgType, entity.content, entity.param, entity.uid});
    }

    /**
     * 获取指定添加时间的消息内容
     *
     * @param argAddTime
     * @return
     */
    public PushMessage get(Long argAddTime) {
        // Each matching row replaces item, so with duplicate addTime values the last row read
        // wins. No match, or a null argument (which becomes addTime =null in the SQL), returns
        // null.
        PushMessage item = null;
        Cursor c = db.rawQuery("  select  addTime , msgType , content , param , uid from " + tablename + "  where addTime =" + argAddTime, null);
        while (c.moveToNext()) {
            long addTime = c.getLong(c.getColumnIndex("addTime"));
            int msgType = c.getInt(c.getColumnIndex("msgType"));
            String content = c.getString(c.getColumnIndex("content"));
            String param = c.getString(c.getColumnIndex("param"));
            int uid = c.getInt(c.getColumnIndex("uid"));
            item = new PushMessage(addTime, msgType, content, param, uid);
        }
        c.close();
        return item;

    }

    /**
     * 删除指定消息类型，且比指定消息时间小的
     *
     * @param addTime  指定添加时间
     * @param msgTypes 指定的类型
     */
    public void deleteByLessAddTime(Long addTime, int[] msgTypes) {

        if (msgTypes != null && msgTypes.length > 0) {
            // Arrays.toString turns {2, 5} into "[2, 5]", and subSequence(1, length - 1) strips
            // the brackets to leave "2, 5" for the IN list; a null or empty array deletes nothing.
            String ins = Arrays.toString(msgTypes);
            db.execSQL(" delete from   " + tablename + " where msgType in ( " + ins.subSequence(1, ins.length() - 1) + ") and addTime < " + addTime);
        }
    }

    /**
     * 删除指定类型的消息
     *
     * @param msgTypes
     */
    public void delete(int[] msgTypes) {
        if (msgTypes != null && msgTypes.length > 0) {
            String ins = Arrays.toString(msgTypes);
            // Deletes every row of the listed types for all users, because uid is not part of the
            // condition.
            db.execSQL(" delete from   " + tablename + " where msgType in ( " + ins.subSequence(1, ins.length() - 1) + ") ");
        }
    }

    /**
     * 删除信息
     *
     * @param addTime
     */
    public void delete(Long addTime) {
        db.execSQL(" delete from   " + tablename + " where  addTime  = " + addTime);
    }

    /**
     * 更新或保存消息
     *
     * @param entity
     */
    public void updateOrSave(PushMessage entity) {
        // Inserts only when no row has this addTime; an existing row is left unchanged, so a
        // message arriving twice is stored once.
        PushMessage old = get(entity.addTime);
        if (old == null) {
            save(entity);
        }
    }

    /**
     * 本地最小时间
     *
     * @return
     */
    public PushMessage getItemForMinAddTime(int userId, int[] msgTypes) {
        // With a page size of 1 the reversal in getList changes nothing. The result is the user's
        // row with the smallest addTime among the types, or null; the max helper below works the
        // same way with the largest.
        List<PushMessage> list = getListByAsc(userId, 1, msgTypes);
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * 本地最大时间
     *
     * @return
     */
    public PushMessage getItemForMaxAddTime(int userId, int[] msgTypes) {
        List<PushMessage> list = getListByDesc(userId, 1, msgTypes);
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * 获取数据 从小到大排序
     *
     * @param userId
     * @param pagerSize
     * @param msgTypes
     * @return
     */
    public List<PushMessage> getListByDesc(int userId, int pagerSize, int[] msgTypes) {
        return getList(userId, pagerSize, msgTypes, "desc");
    }

    /**
     * 获取数据 从小到大排序
     *
     * @param userId
     * @param pagerSize
     * @param msgTypes
     * @return
     */
    public List<PushMessage> getListByAsc(int userId, int pagerSize, int[] msgTypes) {
        return getList(userId, pagerSize, msgTypes, "asc");
    }

    private List<PushMessage> getList(int userId, int pagerSize, int[] msgTypes, String orderby) {
        String ins = "";
        if (msgTypes != null && msgTypes.length > 0) {
            String _ins = Arrays.toString(msgTypes);
            // For example, user 8 with {1, 3} gives where msgType in ( 1, 3 ) and uid=8; a null or
            // empty array filters on uid only.
            ins = " where msgType in ( " + _ins.subSequence(1, _ins.length() - 1) + " ) and uid=" + userId;
        } else {
            ins = " where uid=" + userId;
        }
        List<PushMessage> list = new LinkedList<PushMessage>();
        // The offset is always 0, so only the first pagerSize rows in the chosen order are read.
        int start = 0;
        String sql = "select addTime , msgType , content , param , uid  from " + tablename + " " + ins + " ORDER BY addTime " + orderby + " LIMIT " + start + " , " + pagerSize;
        L.d("sql:" + sql);
        Cursor c = db.rawQuery(sql, null);
        while (c.moveToNext()) {
            long addTime = c.getLong(c.getColumnIndex("addTime"));
            int msgType = c.getInt(c.getColumnIndex("msgType"));
            String content = c.getString(c.getColumnIndex("content"));
            String param = c.getString(c.getColumnIndex("param"));
            int uid = c.getInt(c.getColumnIndex("uid"));
            PushMessage item = new PushMessage(addTime, msgType, content, param, uid);
            list.add(item);
        }
        c.close();
        // Because the list is reversed after the read, getListByDesc returns the newest rows
        // oldest first and getListByAsc returns the oldest rows newest first. For example,
        // addTimes 10, 20, 30 with desc and size 2 are read as 30, 20 and returned as 20, 30.
        Collections.reverse(list);
        return list;
    }

    /**
     * 获取此用户指定类型的信息条数
     *
     * @param userId
     * @param msgTypes
     * @return
     */
    public int getSize(int userId, int[] msgTypes) {
        String ins = "";
        if (msgTypes != null && msgTypes.length > 0) {
            String _ins = Arrays.toString(msgTypes);
            ins = " where msgType in ( " + _ins.subSequence(1, _ins.length() - 1) + " ) and uid=" + userId;
        } else {
            ins = " where uid=" + userId;
        }
        // count(1) is aliased c so the cursor can look it up by name; the aggregate always yields
        // one row, so the loop reads a single value.
        String sql = "select count(1) c  from " + tablename + " " + ins;
        L.d("sql:" + sql);
        Cursor c = db.rawQuery(sql, null);
        int count = 0;
        while (c.moveToNext()) {
            count = c.getInt(c.getColumnIndex("c"));
        }
        c.close();
        return count;
    }

    /**
     * 关闭数据库
     */
    public void close() {
        // Closes the handle that every method here uses, so this call must come last.
        if (db != null) {
            db.close();
        }
    }
}
