/*
 * Fetches a server list page by page on a background thread, hands each JSON item to a subclass to
 * store, and reports progress to an Android Handler. startSyncByThread checks the network and the
 * page range, claims the per-instance running flag under a lock and starts a thread. startSync
 * then fetches one page, saves its items through doJsonAndSave and calls itself for the next page,
 * until the server's last page, the requested end page, an empty page or an error ends the run.
 * Subclasses supply the URL through getPager and react through the first-page, last-page and
 * end-of-sync hooks.
 */
package cn.melsarel.sns.db;

import android.os.Handler;

import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.util.time.TimeUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SyncDB extends BaseDB {

    public SyncDB() {
    }

    /**
     * 获取此插件的tag
     *
     * @return
     */
    public abstract String getTAG();

    /**
     * 默认请求页数
     */
    public final int DefaultPageCount = 9999999;

    /**
     * 是否存入本地数据库
     */
    public boolean isSaveToLocal = true;

    /**
     * 此插件是否正在运行同步线程
     */
    private volatile boolean isRunningForSyncThread = false;

    /**
     * 同步开始页
     */
    private int sync_db_startPage = 0;
    /**
     * 同步结束页
     */
    private int sync_db_endPage = 0;
    /**
     * 当天时间记录
     */
    private Long todayTimeLong = null;

    /**
     * 起始第一页面时调用此方法
     *
     * @param _userId
     * @param sucessNum
     */
    public void doWhenFirstPagerBeforeLoadData(int _userId, Long updatetime, int sucessNum) {
    }

    /**
     * 当加载到最后一页时调用
     *
     * @param _userId
     * @param pageNumber
     * @param updatetime
     */
    public abstract void doWhenLastPager(int _userId, int pageNumber, Long updatetime);

    /**
     * 获取A-D排序字段，本方法实现是为了保存json进数据库方便读取的顺序而设置
     * 计算时，order = pageNumber * 1000 + index;
     * 即：按照每页数据不会超出1000的规则来设置
     *
     * @param pageNumber 页码
     * @param index      遍历字段
     * @return
     */
    public int getDataOrderIndex(int pageNumber, int index) {
        // For example, page 2 with running index 21 gives 2021. startSync starts the index at 1
        // and does not reset it between pages, so 20 items on page 1 get 1001 to 1020 and page 2
        // begins at 2021.
        return pageNumber * 1000 + index;
    }

    public boolean isRunningForSyncThread() {
        // Read without the lock; the field is volatile, so a clear made on the worker thread is
        // seen here.
        return isRunningForSyncThread;
    }

    /**
     * 在线程中异步同步数据
     *
     * @param tablename  表名
     * @param _userId    用户id
     * @param handler    处理线程主线程消息
     * @param start_page 开始获取数据页线
     */
    public void startSyncByThread(final String tablename, final int _userId,
                                  final Handler handler, int start_page) {
        startSyncByThread(tablename, _userId, handler, start_page, Constant.SyncMaxPage);
    }

    /**
     * 在线程中异步同步数据
     *
     * @param tablename  表名
     * @param _userId    用户id
     * @param handler    处理线程主线程消息
     * @param start_page 开始获取数据页线
     * @param final_page 结束获取数据时页线
     */
    public void startSyncByThread(final String tablename, final int _userId,
                                  final Handler handler, int start_page, int final_page) {
        // When offline, or when the page range checked below is invalid, the call returns without
        // sending any Handler message.
        if (!SysApplication.getInstance().isNetworkConnected()) {
            L.e(getTAG(), "网络异常，取消同步");
            return;
        }

        // Pages start at 1: a start of 0 or less becomes 1, so (0, 5) syncs pages 1 to 5, while
        // (6, 5) is rejected.
        if (start_page <= 0)
            start_page = 1;
        if (start_page > final_page) {
            L.e(getTAG(),
                    "开始页面，大约结束页面，参数设置出错，取消运行");
            return;
        }

        L.d(getTAG(), "同步分页，请求最终参数：sync_db_startPage："
                + start_page + ";sync_db_endPage:" + final_page);

        boolean canStart;
        // Testing and setting the flag under one lock lets only one concurrent caller on this
        // instance start a run; the others get message 3003. The page bounds are stored in the
        // same step for the worker thread to read.
        synchronized (this) {
            canStart = !isRunningForSyncThread;
            if (canStart) {
                isRunningForSyncThread = true;
                sync_db_startPage = start_page;
                sync_db_endPage = final_page;
            }
        }
        if (canStart) {
            // Taken on the first start only and reused by every later run of this instance; it
            // reaches the hooks and SyncResult as the update time.
            if (todayTimeLong == null)
                todayTimeLong = TimeUtils
                        .getLongFromToday();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    startSync(tablename, _userId, todayTimeLong, handler,
                            sync_db_startPage, sync_db_endPage, 1, 0);
                }
            }).start();
        } else {
            if (handler != null) {
                handler.sendEmptyMessage(3003);
            }
            L.d(getTAG(), "不符合条件，不用同步！");
        }
    }

    private void startSync(final String tablename, final int _userId,
                           final Long udpateTimeForState,
                           final Handler handler, int startPage, final int endPage,
                           int _dataIndex, final int sucessNum) {
        L.d(getTAG(), "startSync" + startPage + "-" + endPage);
        // Set here on the worker thread. The caller checks and sets it before starting the thread.
        isRunningForSyncThread = true;

        int res_errcode;

        // Requests the URL built by getPager with Constant.SyncPageSize and sends postDate with
        // it; a null response ends the run with 3001.
        String res = SysApplication.httpHelper
                .getHtml(getPager(tablename, startPage, Constant.SyncPageSize), postDate, true,
                        "utf-8");

        if (res != null) {
            L.d(getTAG(), "返回数据：" + res);
            // 认证用户，判断用户登录数据是否错误
            res_errcode = JSONUtils.getInt(res, "errcode", -11111111);
            // A missing errcode reads as -11111111 and counts as an error (3002). A missing
            // pageNumber falls back to the requested page, and a missing pageCount falls back to
            // DefaultPageCount, so the last-page test below then holds only from page 9999999 on.
            int pageNumber = JSONUtils.getInt(res, "pageNumber", startPage);
            int pageCount = JSONUtils.getInt(res, "pageCount", DefaultPageCount);
            if (res_errcode == 0) {
                // A missing list ends the run with 3004; an empty list is taken as the end of the
                // data and reported as 3007.
                JSONArray list = JSONUtils.getJSONArray(res, "list", null);
                if (list != null) {
                    if (list.length() > 0) {
                        // Counts every item received in this run, including items whose save
                        // threw.
                        final int totalNum = sucessNum + list.length();
                        // On server page 1 the first-page hook runs before any item of that page
                        // is stored.
                        if (pageNumber == 1) {
                            doWhenFirstPagerBeforeLoadData(_userId, udpateTimeForState, totalNum);
                        }
                        // 保存到数据库
                        if (isSaveToLocal) {
                            // Items are saved only while isSaveToLocal is true; otherwise the page
                            // is still fetched, reported and followed by the next one.
                            JSONObject obj;
                            try {
                                L.d(getTAG(), "开始存储到表中，数据个数：" + list.length());
                                long time = System.currentTimeMillis();
                                // Each item has its own try, so one failing item does not stop the
                                // rest, and the running index still advances for it. A
                                // JSONException while reading the array skips the rest of this
                                // page, but paging goes on.
                                for (int index = 0; index < list.length(); index++) {
                                    obj = (JSONObject) list.get(index);
                                    try {
                                        doJsonAndSave(tablename, _userId,
                                                udpateTimeForState,
                                                pageNumber, getDataOrderIndex(pageNumber, _dataIndex),
                                                obj);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    _dataIndex++;
                                }
                                L.e(getTAG()
                                        ,
                                        "存储数据到表中所消耗的时间:"
                                                + (System.currentTimeMillis() - time));
                            } catch (JSONException e) {
                                L.e(getTAG(), e.getMessage());
                                e.printStackTrace();
                            }
                        }

                        // The checks run in this order: the server's last page (3007 and the
                        // last-page hook), the requested end page (3006), and otherwise the next
                        // page (3005). For example, with start 1 and end 3: if pageCount is 10,
                        // pages 1 and 2 send 3005 and page 3 sends 3006; if pageCount is 2, page 2
                        // sends 3007.
                        if (pageNumber >= pageCount) {
                            L.d(getTAG(), "最后一页：真实数据，时间标识符："
                                    + udpateTimeForState);
                            // The flag is cleared before the message is posted, so a receiver can
                            // start another run at once.
                            isRunningForSyncThread = false;
                            if (handler != null) {
                                SyncResult result = new SyncResult(
                                        udpateTimeForState,
                                        pageNumber, pageCount,
                                        endPage, list);
                                handler.obtainMessage(3007, result).sendToTarget();
                            }
                            // 在最后一页时调用这个方法
                            doWhenLastPager(_userId, pageNumber, udpateTimeForState);
                            // doSyncLong gets the run's total, its first page and the last page
                            // requested.
                            if (totalNum > 0)
                                doSyncLong(totalNum, sync_db_startPage, startPage);
                        } else if (startPage >= endPage) {
                            L.d(getTAG(), "到底目的页，时间标识符："
                                    + udpateTimeForState);
                            isRunningForSyncThread = false;
                            SyncResult result = new SyncResult(
                                    udpateTimeForState,
                                    pageNumber, pageCount,
                                    endPage, list);
                            if (handler != null) {
                                handler.obtainMessage(3006, result).sendToTarget();
                            }
                            if (totalNum > 0)
                                doSyncLong(totalNum, sync_db_startPage, startPage);
                        } else {
                            L.d(getTAG(), "继续同步下一页("
                                    + (pageNumber + 1) + ")！pageCount:" + pageCount
                                    + "");
                            // Progress is posted before the recursive call fetches startPage + 1,
                            // carrying the running index and total; each page adds one stack frame
                            // on the worker thread.
                            if (handler != null) {
                                SyncResult result = new SyncResult(
                                        udpateTimeForState,
                                        pageNumber, pageCount,
                                        endPage, list);
                                handler.obtainMessage(3005, result).sendToTarget();
                            }
                            // 没到底就继续同步下一页
                            startSync(tablename, _userId, udpateTimeForState,
                                    handler, startPage + 1, endPage, _dataIndex, totalNum);
                        }
                    } else {
                        // 这一页没有数据
                        isRunningForSyncThread = false;
                        if (handler != null) {
                            SyncResult result = new SyncResult(
                                    udpateTimeForState,
                                    pageNumber, pageCount,
                                    endPage, list);
                            handler.obtainMessage(3007, result)
                                    .sendToTarget();
                        }
                        // sucessNum covers earlier pages only. Here doSyncLong runs before the
                        // last-page hook, the reverse of the branch above, and an empty page 1
                        // still gets the first-page hook with a count of 0.
                        if (sucessNum > 0)
                            doSyncLong(sucessNum, sync_db_startPage, startPage);
                        doWhenLastPager(_userId, pageNumber, udpateTimeForState);
                        if (pageNumber == 1) {
                            doWhenFirstPagerBeforeLoadData(_userId, udpateTimeForState, 0);
                        }
                    }

                } else {
                    isRunningForSyncThread = false;
                    if (handler != null) {
                        handler.sendEmptyMessage(3004);
                    }
                    if (sucessNum > 0)
                        doSyncLong(sucessNum, sync_db_startPage, startPage);
                }

            } else {
                // 获取数据错误
                isRunningForSyncThread = false;
                // Error endings skip the last-page hook; doSyncLong still reports what earlier
                // pages received.
                if (handler != null) {
                    handler.sendEmptyMessage(3002);
                }
                if (sucessNum > 0)
                    doSyncLong(sucessNum, sync_db_startPage, startPage);
            }
        } else {
            // 获取数据错误
            isRunningForSyncThread = false;
            if (handler != null) {
                handler.sendEmptyMessage(3001);
            }
            if (sucessNum > 0)
                doSyncLong(sucessNum, sync_db_startPage, startPage);
        }
    }

    /**
     * 同步结束，成功存储总条数
     */
    public abstract void doSyncLong(int sucessNum, int startPage, int endPage);

    /**
     * 存储前处理json数据
     *
     * @param tablename  表名
     * @param _userId    用户id
     * @param udpateTime 当前更新时间
     * @param pageNumber 请求页码
     * @param _dataIndex 数据索引
     * @param obj
     */
    public abstract boolean doJsonAndSave(String tablename, int _userId,
                                          Long udpateTime, int pageNumber, int _dataIndex, JSONObject obj);

    public abstract String getPager(String tableName, int pageNumber, int defaultPageSize);

    /**
     * Sent with every page request of a run and read on the worker thread.
     */
    public Map<String, String> postDate;

    /**
     * Payload of messages 3005, 3006 and 3007; jsonList holds the JSONArray of the page just
     * handled, and maxPage holds the run's end page.
     */
    public static class SyncResult {
        /**
         * 数据更新时间
         */
        public Long updateTime;
        /**
         * 当前页码
         */
        public int pageNumber;
        /**
         * 总页码
         */
        public int pageCount;
        /**
         * 当前请求页码目的页码
         */
        public int maxPage;
        /**
         * 每页数据列表
         */
        public Object jsonList;

        public SyncResult(Long updateTime, int pageNumber,
                          int pageCount, int maxPage, Object list) {
            this.updateTime = updateTime;
            this.pageNumber = pageNumber;
            this.pageCount = pageCount;
            this.maxPage = maxPage;
            this.jsonList = list;
        }

        /**
         * 获取当前结束页
         *
         * @return
         */
        public int getLimitMaxPage() {
            // The smaller of the end page and the server's page count: an end page of 50 with a
            // pageCount of 12 gives 12.
            return maxPage > pageCount ? pageCount : maxPage;
        }
    }

}
