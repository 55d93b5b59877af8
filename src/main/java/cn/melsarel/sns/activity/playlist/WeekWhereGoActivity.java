/*
 * Shows a pull-to-refresh list of places near the device, fetched from the server in pages of 20,
 * with a header banner about nearby parent-child activities. onCreate builds the list and starts
 * location. The location callback stores the coordinates and then calls getDataFromHttp, which
 * requests page curPage + 1. The reply arrives in MyHandler with what 1010; it replaces or appends
 * dataList, advances curPage and redraws the banner. Pull-down resets paging and restarts
 * location, while pull-up fetches the next page. curPage, curPageIsLastPage, latitude, longitude
 * and activitiesCount are shared by the listeners, the callback and the handler.
 */
package cn.melsarel.sns.activity.playlist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionInitHeadMenu;
import cn.melsarel.sns.action.ActionLoadding;
import cn.melsarel.sns.action.ActionLocationGaoDe;
import cn.melsarel.sns.activity.BaseActivity;
import cn.melsarel.sns.activity.gamedetail2.GameDetailActivity2;
import cn.melsarel.sns.activity.login.LoginActivity;
import cn.melsarel.sns.activity.organize.OrganizeListActivity;
import cn.melsarel.sns.activity.organizePublish.OrganizeThemeActivity;
import cn.melsarel.sns.activity.search.SearchWhereTipActivity;
import cn.melsarel.sns.activity.tab.MainActivityTab;
import cn.melsarel.sns.activity.toy.ActionCommontListPullToRfresh;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.db.SyncDB;
import cn.melsarel.sns.entity.vo.GameTutorialsData;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.view.pullrefresh.PullToRefreshBase;
import cn.melsarel.sns.view.pullrefresh.PullToRefreshListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class WeekWhereGoActivity extends BaseActivity {
    private PullToRefreshListView pullToRefreshListView;
    private ActionCommontListPullToRfresh actionCommontListPullToRfresh;

    private ArrayList<GameTutorialsData> dataList = new ArrayList<GameTutorialsData>();
    /**
     * Number of pages already loaded. The next request asks for page curPage + 1, and 0 means the
     * next reply replaces the list instead of appending.
     */
    private int curPage = 0;
    /**
     * Set once a reply holds fewer than 20 items; pull-up loads are skipped until a pull-down
     * resets it.
     */
    private boolean curPageIsLastPage = false;
    private boolean isLoaddingMoreData = false;

    private WeekWhereGoAdapter weekWhereGoAdapter;
    private MyHandler myHandler;
    private final String TAG = "WeekWhereGoActivity";
    private ActionLocationGaoDe actionLocationGaoDe;
    /**
     * Stays -1 until the first reply; a reply without the field sets it to 0.
     */
    private int activitiesCount = -1;
    private View activityBanner;

    /**
     * Both stay 0 until a location arrives; any value <= 0 is treated as "no location" by the
     * banner and its click handler.
     */
    private double latitude, longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_common_list_data_view);

        new ActionInitHeadMenu(this, "宝贝去哪玩")
                .setMentuLeftDefault()
                .setMentuRight(R.drawable.search_icon, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent it = new Intent(WeekWhereGoActivity.this, SearchWhereTipActivity.class);
                        startActivity(it);
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                });

        actionCommontListPullToRfresh = new ActionCommontListPullToRfresh(this, getWindow().getDecorView(), onRefreshListener, onItemClickListener);
        pullToRefreshListView = actionCommontListPullToRfresh.getRefreshListView();
        weekWhereGoAdapter = new WeekWhereGoAdapter(this, dataList);
        actionCommontListPullToRfresh.getListView().setAdapter(weekWhereGoAdapter);
        actionCommontListPullToRfresh.getListView().setPadding(0, 0, 0, 0);
        // The first data request is made from the location callback, not here, so the list stays
        // empty until a location result (or a failed one) comes back.
        startLocation();
    }

    ActionLoadding actionLoadding;

    /**
     * The popup is created lazily and reused. A null msg keeps the current text, and show() is
     * skipped while it is already visible.
     */
    public void showLoadding(String msg) {
        if (actionLoadding == null) {
            actionLoadding = new ActionLoadding(this);
        }
        if (msg != null) {
            actionLoadding.alterMsg(msg);
        }
        if (!actionLoadding.isShowing()) {
            actionLoadding.show();
        }
    }

    public void hideLoadding() {
        if (actionLoadding != null) {
            actionLoadding.hidePopupWindow();
        }
    }

    /**
     * Ensures the loading popup is shown on the first focus gain only, and only with a network. It
     * also decides whether the location callback updates the popup's message.
     */
    boolean actionLoaddingHasCreatedOnWindowFocusChanged = false;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !actionLoaddingHasCreatedOnWindowFocusChanged && SysApplication.getInstance().isNetworkConnected()) {
            actionLoaddingHasCreatedOnWindowFocusChanged = true;
            showLoadding(null);
        }
    }

    /**
     * One locator is kept; every call restarts it, so each pull-down leads to a new location
     * result and then a fetch.
     */
    public void startLocation() {
        if (actionLocationGaoDe == null) {
            actionLocationGaoDe = new ActionLocationGaoDe(this);
            actionLocationGaoDe.setGetLocalListener(getLocalListener);
        }
        actionLocationGaoDe.start();
    }

    ActionLocationGaoDe.GetLocalListener getLocalListener = new ActionLocationGaoDe.GetLocalListener() {

        @Override
        public void getLocalAfter(AMapLocation location, double latitude, double longitude, int dataType) {
            if (location != null) {
                LatLng latLng = ActionLocationGaoDe.gcj02ToWgs84(location.getLatitude(), location.getLongitude());
                WeekWhereGoActivity.this.longitude = latLng.longitude;
                WeekWhereGoActivity.this.latitude = latLng.latitude;
                MainActivityTab.currentTime = System.currentTimeMillis();
            } else {
                if (latitude > 0 && longitude > 0) {
                    LatLng latLng = ActionLocationGaoDe.gcj02ToWgs84(latitude, longitude);
                    WeekWhereGoActivity.this.longitude = latLng.longitude;
                    WeekWhereGoActivity.this.latitude = latLng.latitude;
                    MainActivityTab.currentTime = System.currentTimeMillis();
                } else {
                    L.d(TAG, "定位信息为空");
                }
            }

            if (actionLoaddingHasCreatedOnWindowFocusChanged) {
                showLoadding("获取宝贝去哪玩");
            }
            // Runs whatever the location outcome, so the list loads even without a position.
            getDataFromHttp();
        }
    };

    public void getDataFromHttp() {
        L.d(TAG, "getDataFromHttp,curPageIsLastPage:" + curPageIsLastPage);
        if (SysApplication.getInstance().isNetworkConnected()) {
            // Pages are 1-based: curPage 0 requests page 1 with 20 items. The 20 must match the
            // last-page check in MyHandler.
            String url = Href.getWeekendList(curPage + 1, 20, longitude, latitude);
            SysApplication.getInstance().httpHelper.getHtmlByThread(url, null,
                    true, "utf-8", getMyHandler(), 1010);
        } else {
            // Without a network, no reply will come, so the popup and both refresh indicators are
            // closed here.
            hideLoadding();
            pullToRefreshListView.onPullDownRefreshComplete();
            pullToRefreshListView.onPullUpRefreshComplete();
            SysApplication.getInstance().showTip("请检查网络是否正常");
        }
    }

    /**
     * The no-argument Handler constructor binds to the calling thread's Looper, so the first call
     * decides which thread runs handleMessage. synchronized keeps concurrent first callers from
     * creating two handlers.
     */
    public synchronized MyHandler getMyHandler() {
        if (myHandler == null) {
            myHandler = new MyHandler();
        }
        return myHandler;
    }

    public class MyHandler extends Handler {

        public MyHandler() {
        }

        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // A null obj is treated as a failed request and handled in the else branch.
            if (msg.obj != null) {
                String res = (String) msg.obj;
                L.d(TAG, res);
                switch (msg.what) {

                    case 1010:
                        hideLoadding();
                        // curPage 0 means this reply answers an initial or pull-down load, so the
                        // pull-down indicator is closed; otherwise it was a pull-up.
                        if (curPage == 0) {
                            pullToRefreshListView.onPullDownRefreshComplete();
                            actionCommontListPullToRfresh.hiddeLoaddingView(context);
                        } else {
                            pullToRefreshListView.onPullUpRefreshComplete();
                        }

                        // A missing errcode yields the sentinel and counts as failure. The banner
                        // is still updated first, using activitiesCount from the same reply.
                        int errcode = JSONUtils.getInt(res, "errcode", -11111111);

                        activitiesCount = JSONUtils.getInt(res, "activitiesCount", 0);
                        doActivityBanner();
                        if (errcode == 0) {

                            JSONArray jsonList = JSONUtils.getJSONArray(res, "list", null);

                            if (jsonList != null && jsonList.length() > 0) {

                                List<GameTutorialsData> list = GameTutorialsData.getGameTutorialsDataList(jsonList);

                                // The first page replaces old rows so a pull-down does not
                                // duplicate them; later pages append.
                                if (curPage == 0) {
                                    dataList.clear();
                                }
                                dataList.addAll(list);
                                weekWhereGoAdapter.notifyDataSetChanged();
                                if (list.size() > 0) {
                                    curPage++;
                                }
                                L.d(TAG, "weekWhereGoAdapter加载");
                            }

                            // Fewer than a full page means there is nothing more to load
                            if (jsonList == null || jsonList.length() < 20) {
                                // For example, a page of 20 leaves more to load, a page of 7 ends
                                // paging, and a null list with errcode 0 also ends it.
                                curPageIsLastPage = true;
                                pullToRefreshListView.setHasMoreData(false);
                            }
                        }

                        break;
                }
            } else {
                // If connected, the server is reported unreachable, and the screen closes when
                // curPage is 0. This includes a failed pull-down, because pull-down resets curPage
                // to 0.
                hideLoadding();
                pullToRefreshListView.onPullDownRefreshComplete();
                pullToRefreshListView.onPullUpRefreshComplete();
                if (SysApplication.getInstance().isNetworkConnected()) {
                    SysApplication.getInstance().showTip("连接服务器失败");
                    if (curPage == 0)
                        finish();
                } else {
                    SysApplication.getInstance().showTip("请检查网络是否正常");
                }
            }
        }
    }

    PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            L.d(TAG, "onPullDownToRefresh,curPageIsLastPage:" + curPageIsLastPage);
            // Paging restarts at page 1 and load-more is re-enabled. The actual fetch happens
            // after the new location arrives.
            curPage = 0;
            curPageIsLastPage = false;
            actionCommontListPullToRfresh.getRefreshListView().setHasMoreData(true);
            startLocation();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            L.d(TAG, "onPullUpToRefresh,curPageIsLastPage:" + curPageIsLastPage);
            // On the last page, no request is sent.
            if (!curPageIsLastPage) {
                pullToRefreshListView.setOnBottomMsg("加载中");
                getDataFromHttp();
            }
        }
    };

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            if (parent.getAdapter().getItem(position) != null) {
                // The full item and its id are both passed to the detail screen; isAnim is sent as
                // false.
                GameTutorialsData data = (GameTutorialsData) parent.getAdapter().getItem(position);
                Intent it = new Intent();

                it.putExtra("isAnim", false);
                it.putExtra("gameTutorialsId", data.id);
                it.putExtra("data", data);
                it.setClass(WeekWhereGoActivity.this, GameDetailActivity2.class);
                startActivity(it);
                overridePendingTransition(R.anim.anim_activity_in, -1);
            }
        }
    };

    /**
     * Banner tap: ignored without a location. A count of 0 opens organizing, which requires login
     * first (request code 1020). A positive count opens the activity list, and -1 does nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (latitude <= 0 || longitude <= 0) {
                return;
            }
            if (activitiesCount == 0) {
                if (SysApplication.getInstance().getMy(false) == null) {
                    Intent its = new Intent();
                    its.setClass(WeekWhereGoActivity.this, LoginActivity.class);
                    startActivityForResult(its, 1020);
                } else {
                    startActivity(new Intent(WeekWhereGoActivity.this, OrganizeThemeActivity.class));
                }
            } else if (activitiesCount > 0) {
                startActivity(new Intent(WeekWhereGoActivity.this, OrganizeListActivity.class));
            }
        }
    };

    /**
     * The header is inflated and attached on the first call only; later calls just rewrite its
     * texts. The missing-location case wins over the count. A negative count with a location
     * leaves the previous texts unchanged.
     */
    public void doActivityBanner() {
        L.d(TAG, "doActivityBanner");
        if (activityBanner == null) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            activityBanner = getLayout(R.layout.week_where_go_list_head_view);
            actionCommontListPullToRfresh.setListHeadView(activityBanner, clickListener, layoutParams);
        }


        TextView activityBannerTitle = (TextView) activityBanner.findViewById(R.id.week_where_go_list_head_title);
        TextView activityBannerContent = (TextView) activityBanner.findViewById(R.id.week_where_go_list_head_content);
        if (latitude <= 0 || longitude <= 0) {
            L.d(TAG, "doActivityBanner：经纬度为空");
            activityBannerTitle.setVisibility(View.VISIBLE);
            activityBannerContent.setVisibility(View.VISIBLE);
            activityBannerTitle.setText("未能获取您的地理位置");
            activityBannerContent.setText("没法帮您推荐附近的好去处！世界这么大，您就先看看吧：");
        } else if (activitiesCount == 0) {//活动数为0
            L.d(TAG, "doActivityBanner：活动数为");
            activityBannerTitle.setVisibility(View.VISIBLE);
            activityBannerContent.setVisibility(View.VISIBLE);
            activityBannerTitle.setText("亲子活动");
            activityBannerContent.setText("附近有0个亲子活动，快来组织活动和小伙伴们一起玩哦！");
        } else if (activitiesCount > 0) {
            L.d(TAG, "doActivityBanner：活动数为" + activitiesCount);
            activityBannerTitle.setVisibility(View.VISIBLE);
            activityBannerContent.setVisibility(View.VISIBLE);
            activityBannerTitle.setText("亲子活动");
            activityBannerContent.setText(Html.fromHtml("附近有<font  > " + activitiesCount + " </font>个亲子活动，快来和小伙伴们一起玩哦！"));
        }
    }

    /**
     * Fills the list from a sync result only while curPage is 0. A non-empty result advances
     * curPage, so the next network request asks for page 2.
     */
    public void loadSyncResultToView(SyncDB.SyncResult syncResult) {
        if (syncResult != null) {
            actionCommontListPullToRfresh.showBottomMsg("加载中", null);
            List<GameTutorialsData> myList = GameTutorialsData.getGameTutorialsDataList((JSONArray) syncResult.jsonList);

            if (curPage == 0) {
                dataList.clear();
                dataList.addAll(myList);
            }
            weekWhereGoAdapter.notifyDataSetChanged();

            if (myList.size() > 0) {
                curPage++;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Closes the popup and stops the locator before the default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            hideLoadding();
            if (actionLocationGaoDe != null)
                actionLocationGaoDe.stopLocation();
        }
        return super.onKeyDown(keyCode, event);
    }
}
